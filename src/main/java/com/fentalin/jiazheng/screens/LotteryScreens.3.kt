/*
 * Renders the lottery page: a chance counter, a tappable wheel, the two tasks that earn chances, a
 * prize grid and a result overlay. The chance count and the login and survey status are read from
 * the repository on every composition. The wheel angle, the spin flag, the drawn result and the
 * rules-dialog flag live in remembered state. A tap asks the repository for a draw first, then
 * animates the wheel toward that prize, and only then stores the result, which brings up the
 * overlay. Closing the overlay either clears the result for another spin or routes to records or
 * home through the supplied callbacks.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.EaseOutCubic
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fentalin.jiazheng.data.AppRepository
import com.fentalin.jiazheng.data.Catalog
import com.fentalin.jiazheng.data.LotteryWin
import com.fentalin.jiazheng.ui.*

import kotlinx.coroutines.launch

@Composable
fun LotteryScreen(repo: AppRepository, onBack: () -> Unit, onHome: () -> Unit, onLogin: () -> Unit, onSurvey: () -> Unit, onRecords: () -> Unit) {
    // Read during composition and used for the counter, the tap gating and the empty message;
    // startSpin does not trust this value and asks the repository again.
    val available = repo.lotteryAvailable()
    val loggedIn = repo.isLoggedIn()
    val surveyDone = repo.hasSubmittedSurvey()
    // A non-null value shows the result overlay; it is set only after the spin animation has
    // finished.
    var win by remember { mutableStateOf<LotteryWin?>(null) }
    var rules by remember { mutableStateOf(false) }
    var spinning by remember { mutableStateOf(false) }
    // Wheel rotation in degrees; LuckyWheel reads angle.value, so every animation frame recomposes
    // the wheel.
    val angle = remember { Animatable(0f) }
    val scope = rememberCoroutineScope()
    // Remembered so one lambda survives recompositions; spinning and win are read and written
    // through their state delegates, so the lambda sees current values without being keyed on
    // them.
    val startSpin: () -> Unit = remember(repo, scope, angle) {
        {
            // Repeats the click modifier's gating with a fresh count rather than the composed
            // `available`, so a second tap during a spin, or with zero chances, does nothing.
            if (!spinning && repo.lotteryAvailable() > 0) {
                // The draw happens before any animation, so the chance is spent and the prize
                // fixed at tap time; a null result leaves spinning false and the wheel still.
                val drawn = repo.drawLottery()
                if (drawn != null) {
                    spinning = true
                    scope.launch {
                        // Six full turns, plus 45 degrees per step between the prize number and 7,
                        // plus 0 to 35 degrees of jitter; for no 5 that gives 2160 + 90 + r = 2250
                        // to 2285, and for no 9 it gives 2160 - 90 + r = 2070 to 2105.
                        val target = 360f * 6 + (7 - drawn.no) * 45f + (0..35).random()
                        // Resetting to 0 gives every spin the same reference; without it the
                        // animation would start at the previous target and could turn only
                        // slightly, or even backwards.
                        angle.snapTo(0f)
                        // animateTo suspends until the 4200 ms ease-out ends, so the flag reset
                        // and the result below follow the wheel stopping.
                        angle.animateTo(target, animationSpec = tween(4200, easing = EaseOutCubic))
                        spinning = false
                        win = drawn
                    }
                }
            }
        }
    }
    Box(Modifier.fillMaxSize().background(bgGray)) {
        Column(Modifier.fillMaxSize()) {
            // The top-bar action only sets the flag that shows the rules dialog at the bottom of
            // this function.
            TopBar("幸運大抽選", onBack, { T("ルール", Modifier.clickable { rules = true }, Color(0xFF5A6472), 12.sp) })
            Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 12.dp).padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
                CardBox(color = Color(0xFFFFF3EE), padding = 10.dp) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        T("🎰", fontSize = 24.sp)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            T("抽選チャンス", color = textMain, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                            T("登録完了・アンケート回答で各 +1 回", Modifier.padding(top = 2.dp), color = textSub, fontSize = 10.sp)
                        }
                        T("$available", color = primary, fontSize = 22.sp, fontWeight = FontWeight.ExtraBold)
                        T(" 回", color = primary, fontSize = 10.sp, fontWeight = FontWeight.Bold)
                    }
                }
                Box(Modifier.fillMaxWidth().padding(top = 4.dp), contentAlignment = Alignment.TopCenter) {
                    Column(horizontalAlignment = Alignment.CenterHorizontally) {
                        T("▼", Modifier.offset(y = 4.dp).padding(0.dp), color = primary, fontSize = 20.sp)
                        // The click is disabled while spinning or when the composed count is zero;
                        // startSpin checks both again in case the state changed.
                        Box(Modifier.clickable(enabled = !spinning && available > 0) { startSpin() }, contentAlignment = Alignment.Center) {
                            LuckyWheel(angle.value, spinning, available > 0)
                        }
                    }
                }
                // Shown only when the composed count is zero or less, replacing nothing else; the
                // wheel stays visible but inert.
                if (available <= 0) T("抽選チャンスがありません。新規登録・アンケート回答でチャンスを獲得しましょう。", Modifier.fillMaxWidth(), color = textSub, fontSize = 10.5.sp, textAlign = TextAlign.Center)
                CardBox(padding = 10.dp) {
                    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        // Login status picks the check mark, and below it either the achieved chip
                        // with +1 or a button that hands off to onLogin.
                        T(if (loggedIn) "✅" else "○", fontSize = 12.sp)
                        Spacer(Modifier.width(8.dp)); T("新規登録完了", Modifier.weight(1f), color = textMain, fontSize = 12.sp)
                        if (loggedIn) { TagChip("達成済", true); Spacer(Modifier.width(6.dp)); T("+1回", color = primary, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold) } else SmallButton("登録する", onLogin)
                    }
                    VerticalDividerSpacer(); Spacer(Modifier.height(4.dp))
                    Row(Modifier.fillMaxWidth().padding(vertical = 2.dp), verticalAlignment = Alignment.CenterVertically) {
                        // The same pattern for the survey, with onSurvey as the hand-off.
                        T(if (surveyDone) "✅" else "○", fontSize = 12.sp)
                        Spacer(Modifier.width(8.dp)); T("アンケート回答完了", Modifier.weight(1f), color = textMain, fontSize = 12.sp)
                        if (surveyDone) { TagChip("達成済", true); Spacer(Modifier.width(6.dp)); T("+1回", color = primary, fontSize = 10.sp, fontWeight = FontWeight.ExtraBold) } else SmallButton("回答する", onSurvey)
                    }
                }
                SectionHeader("賞品一覧（12）", "当選対象：5〜9番")
                // chunked(2) lays prizes out two per row; an odd number of prizes leaves a final
                // row with a single item.
                Catalog.lotteryPrizes.chunked(2).forEach { row ->
                    Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.spacedBy(6.dp), verticalAlignment = Alignment.Top) {
                        row.forEach { prize ->
                            val target = prize.no in 5..9
                            val won = prize.weight > 0
                            CardBox(Modifier.weight(1f), padding = 8.dp) {
                                Row(verticalAlignment = Alignment.CenterVertically) {
                                    Box(Modifier.size(18.dp).clip(CircleShape).background(if (target) Color(0xFFFFB020) else Color(0xFFC5CCD6)), contentAlignment = Alignment.Center) { T(prize.no.toString(), color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
                                    Spacer(Modifier.width(6.dp)); Column(Modifier.weight(1f)) { T(prize.title, color = if (won) textMain else textWeak, fontSize = 11.sp, fontWeight = FontWeight.Bold, maxLines = 1); T(if (won) prize.reward else "対象外", color = if (won) textSub else textWeak, fontSize = 10.sp, maxLines = 1) }
                                }
                            }
                        }
                        // The spacer takes the empty half so a lone last card keeps the same width
                        // as cards in full rows.
                        if (row.size == 1) Spacer(Modifier.weight(1f))
                    }
                }
                T("※ 抽選1回につきチャンスを1回消費します。当選した賞品は「マイページ → 抽選記録」に追加されます。", Modifier.padding(horizontal = 2.dp), color = textSub, fontSize = 10.sp, lineHeight = 14.sp)
            }
        }
        // Drawn as later children of the outer Box, so the backdrop and card sit above the whole
        // page.
        win?.let { w ->
            // dimmed backdrop behind the result card
            Box(Modifier.fillMaxSize().background(Color(0x990F0F19)))
            Column(Modifier.align(Alignment.Center).padding(horizontal = 22.dp).fillMaxWidth().clip(RoundedCornerShape(22.dp)).background(Color.White)) {
                Column(Modifier.fillMaxWidth().background(Brush.linearGradient(listOf(primaryStart, primaryEnd))).padding(horizontal = 16.dp, vertical = 16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    T("🎉", fontSize = 30.sp)
                    T("おめでとうございます！", Modifier.padding(top = 4.dp), color = Color.White, fontSize = 13.sp, fontWeight = FontWeight.ExtraBold)
                    T(w.reward, Modifier.padding(top = 6.dp), color = Color.White, fontSize = 24.sp, fontWeight = FontWeight.ExtraBold)
                    T(w.title, Modifier.padding(top = 3.dp), color = Color.White.copy(alpha = 0.92f), fontSize = 11.5.sp)
                }
                Column(Modifier.fillMaxWidth().padding(horizontal = 16.dp, vertical = 14.dp), horizontalAlignment = Alignment.CenterHorizontally) {
                    T("当選内容は「マイページ → 抽選記録」に追加されました。\nクーポンは注文確認画面で利用できます。", color = textSub, fontSize = 11.sp, textAlign = TextAlign.Center, lineHeight = 16.sp)
                    // Read after the draw, so it already reflects the chance just used.
                    val left = repo.lotteryAvailable()
                    // With chances left, clearing win only closes the overlay and the user taps
                    // the wheel again; with none left it also navigates to records.
                    PrimaryButton(if (left > 0) "続けて抽選する（残り${left}回）" else "抽選記録を見る", { win = null; if (left <= 0) onRecords() }, Modifier.padding(top = 12.dp), height = 42.dp, fontSize = 14.sp)
                    // Clears the result before leaving, so the overlay is not shown again if this
                    // screen is composed anew with the same state.
                    GhostButton("ホームへ戻る", { win = null; onHome() }, Modifier.padding(top = 8.dp), 42.dp, 14.sp)
                }
            }
        }
    }
    // Placed outside the Box, so the dialog appears above the page and overlay; its dismiss
    // callback clears the flag.
    if (rules) NoticeDialog("【抽選ルール】\n1. 新規登録完了で +1回、アンケート回答完了で +1回（各1回限り）\n2. 抽選1回につきチャンスを1回消費します\n3. 当選対象は 5〜9番の賞品です（その他の賞品は表示のみ・当選対象外）\n4. クーポンは注文確認画面で利用できます。現物賞品は1営業日以内にご連絡します") { rules = false }
}
