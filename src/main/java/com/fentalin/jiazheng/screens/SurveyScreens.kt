/*
 * The three survey pages: two question steps whose answers live in repo.surveyDraft, and the
 * done page showing the submission and the coupon it granted.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fentalin.jiazheng.data.AppRepository
import com.fentalin.jiazheng.data.Catalog
import com.fentalin.jiazheng.data.SurveyQuestion
import com.fentalin.jiazheng.ui.*

/** Draft keys are question titles, so the submission holds (question text, answer) pairs. */
private fun answered(repo: AppRepository, qs: List<SurveyQuestion>) =
    qs.all { !it.required || !repo.surveyDraft[it.title].isNullOrEmpty() }

/** One question card; multi-choice answers are joined with "、". */
@Composable
private fun QuestionCard(repo: AppRepository, q: SurveyQuestion) {
    // orEmpty makes an unanswered question read as "".
    val cur = repo.surveyDraft[q.title].orEmpty()
    // The empty-string filter matters because splitting "" yields [""]. So an unanswered question
    // gives [], and "A、B" gives two picks.
    val picked = cur.split("、").filter { it.isNotEmpty() }
    CardBox(padding = 10.dp) {
        Row {
            T(q.title, color = textMain, fontSize = 13.5.sp, fontWeight = FontWeight.Bold)
            T(q.hint + if (q.required) "・必須" else "", Modifier.padding(start = 6.dp), textWeak, 11.sp)
        }
        // chunked(q.cols) lays the options out in rows of cols: 5 options with cols 2 give rows of
        // 2, 2 and 1. cols must be positive, because chunked throws otherwise.
        q.options.chunked(q.cols).forEach { row ->
            Row(Modifier.fillMaxWidth().padding(top = 6.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
                row.forEach { opt ->
                    val on = opt in picked
                    TapButton({
                        // Single choice replaces the answer and never clears it. Multi choice
                        // drops a picked option, or adds one by filtering q.options, so the stored
                        // order follows the option list, not the tap order. With options A, B, C
                        // and C picked, tapping A stores "A、C". Dropping the last pick stores "".
                        repo.surveyDraft[q.title] = if (!q.multi) opt
                            else (if (on) picked - opt else q.options.filter { it in picked || it == opt }).joinToString("、")
                    }, opt, Modifier.weight(1f), if (on) primary else textMain, if (on) primary.copy(alpha = 0.12f) else bgGray)
                }
                // The short last row is padded with cols − size spacers of equal weight, so its
                // buttons keep the width of the full rows: with cols 2 and one option left, that
                // is 2 − 1 = 1 spacer.
                repeat(q.cols - row.size) { Spacer(Modifier.weight(1f)) }
            }
        }
    }
}

/** A step's button: goes on only when every required question of qs is answered, else says so. */
@Composable
private fun StepButton(repo: AppRepository, qs: List<SurveyQuestion>, label: String, onOk: () -> Unit) {
    // Each StepButton keeps its own flag. The warning stays visible until the next tap checks
    // again.
    var missing by remember { mutableStateOf(false) }
    if (missing) T("必須の質問に回答してください", color = primary, fontSize = 12.sp)
    // answered is evaluated on every tap against the current draft, and onOk runs only when it
    // passes.
    PrimaryButton(label, { missing = !answered(repo, qs); if (!missing) onOk() })
}

@Composable
fun Survey1Screen(repo: AppRepository, onBack: () -> Unit, onNext: () -> Unit) {
    // take(3) here and drop(3) on step two split the same list at index 3, so the two steps cover
    // each question exactly once. With three or fewer questions, step two has no cards.
    val qs = Catalog.surveyQuestions.take(3)
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar("アンケート", onBack, ComposableSingletonsSurveyScreens.stepOneCounter)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Column(Modifier.fillMaxWidth().clip(RoundedCornerShape(12.dp))
                .background(Brush.horizontalGradient(listOf(primaryStart, primaryEnd))).padding(12.dp),
                content = ComposableSingletonsSurveyScreens.giftBanner)
            qs.forEach { QuestionCard(repo, it) }
            StepButton(repo, qs, "次へ", onNext)
        }
    }
}

@Composable
fun Survey2Screen(repo: AppRepository, onBack: () -> Unit, onGift: (String) -> Unit) {
    val qs = Catalog.surveyQuestions.drop(3)
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar("アンケート", onBack, ComposableSingletonsSurveyScreens.stepTwoCounter)
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            qs.forEach { QuestionCard(repo, it) }
            // The whole draft is submitted, including the step-one answers, and the new
            // submission's id is handed to onGift.
            StepButton(repo, qs, "送信して受け取る") { onGift(repo.submitSurvey(repo.surveyDraft).id) }
        }
    }
}

@Composable
fun SurveyDoneScreen(repo: AppRepository, sub: String, onHome: () -> Unit, onCoupons: () -> Unit) {
    // s is null for an unknown id, and then both the coupon card and the answer card are skipped.
    val s = repo.submission(sub)
    // The coupon is the first user coupon that belongs to the submitter and has the fixed id
    // "cp_survey100". If none is found, the coupon card is not drawn.
    val coupon = s?.let { x -> repo.data.userCoupons.firstOrNull { it.ownerId == x.ownerId && it.couponId == "cp_survey100" } }
    Column(Modifier.fillMaxSize().background(bgGray)) {
        TopBar("受取完了")
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(12.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
            T("🎉 ご回答ありがとうございました", Modifier.fillMaxWidth(), textMain, 16.sp, FontWeight.ExtraBold)
            CardBox(content = ComposableSingletonsSurveyScreens.offerSummary)
            if (coupon != null) CardBox {
                SectionHeader(coupon.title)
                InfoRow("金額", "${coupon.amount}元")
                InfoRow("対象", coupon.scopeText)
                InfoRow("有効期限", coupon.expireDate)
            }
            if (s != null) CardBox {
                SectionHeader("回答内容", formatDateTime(s.createdAt))
                // Answers are shown in catalogue question order. A title no longer in
                // Catalog.surveyQuestions gets index −1 and sorts first.
                s.answers.sortedBy { (q, _) -> Catalog.surveyQuestions.indexOfFirst { it.title == q } }.forEach { (q, a) -> InfoRow(q, a) }
            }
            CardBox(content = ComposableSingletonsSurveyScreens.contactNote)
            PrimaryButton("クーポンを見る", onCoupons)
            GhostButton("ホームへ戻る", onHome)
        }
    }
}
