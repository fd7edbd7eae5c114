/*
 * Empty-state content for a list with no lottery records, as a column-scoped composable lambda.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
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
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalin.jiazheng.data.AppRepository
import com.fentalin.jiazheng.data.Catalog
import com.fentalin.jiazheng.data.LotteryPrize
import com.fentalin.jiazheng.data.LotteryWin
import com.fentalin.jiazheng.data.UserCoupon
import com.fentalin.jiazheng.ui.*
import com.fentalin.jiazheng.ui.CardBox
import com.fentalin.jiazheng.ui.NoticeDialog
import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.TopBar
import com.fentalin.jiazheng.ui.bgGray
import com.fentalin.jiazheng.ui.primary
import com.fentalin.jiazheng.ui.textMain
import com.fentalin.jiazheng.ui.textSub
import com.fentalin.jiazheng.ui.textWeak
import kotlin.math.cos
import kotlin.math.sin
import kotlinx.coroutines.launch

/**
 * Two T calls in order: a 13sp line in textSub, then an 11sp lighter-gray hint with 4dp top
 * padding to space it below.
 */
internal val emptyLotteryHistoryContent: @Composable (androidx.compose.foundation.layout.ColumnScope.() -> Unit) = { T("まだ抽選記録がありません", color = textSub, fontSize = 13.sp); T("ホームの「幸運大抽選」から抽選できます", color = Color(0xFFA6AFBA), fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp)) }

/*
 * Draws a twelve-slice prize wheel and labels each slice from Catalog.lotteryPrizes, turning the
 * whole drawing by a caller-supplied angle in degrees. The wheel is laid out in a 300-unit design
 * space scaled to the canvas, so radii and text size follow the 280dp box. A center hub shows
 * whether a draw is running or allowed. A helper maps prize numbers to emoji.
 */
@Composable
private fun LuckyWheel(rotation: Float, spinning: Boolean, enabled: Boolean) {
    Box(contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(280.dp)) {
            // Converts design units to pixels: at 3x density the canvas is 840px wide, so s = 2.8
            // and r = 138 × 2.8 = 386.4px.
            val s = size.width / 300f // design coord scale
            val c = Offset(size.width / 2, size.height / 2)
            val r = 138f * s
            // 12 slices, 30° each. Slice i spans (-105..-75)+30i, centered at -90+30i.
            // The whole wheel, labels included, is rotated by `rotation` degrees.
            withTransform({ rotate(rotation, c) }) {
                for (i in 0 until 12) {
                    val startA = -90f + 30f * i - 15f // slice from (-105..-75)+30i
                    // Colors alternate by index parity. Because 12 is even, slices 11 and 0 also
                    // differ, so no two neighbours ever share a color.
                    val color = if (i % 2 == 0) Color(0xFFFFF1E9) else Color(0xFFF5503E)
                    drawArc(color, startAngle = startA, sweepAngle = 30f, useCenter = true, topLeft = Offset(c.x - r, c.y - r), size = Size(2 * r, 2 * r))
                }
                // divider lines
                for (i in 0 until 12) {
                    // Works out to -105 + 30i, the start edge of slice i (the same as startA).
                    // Each line therefore lies on a boundary between two slices; for i = 0 that is
                    // -105°.
                    val a = Math.toRadians(((-95 + 30 * i) - 10).toDouble())
                    val p = Offset(c.x + (r * cos(a)).toFloat(), c.y + (r * sin(a)).toFloat())
                    drawLine(Color.White, c, p, strokeWidth = 1.5f.dp.toPx())
                }
                // outer gold ring
                drawCircle(Color(0xFFFFD36B), radius = r + 2.dp.toPx(), style = Stroke(3.dp.toPx() * 2))
                // Labels turn with their slices.
                val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                    textSize = 15f * s
                    typeface = android.graphics.Typeface.DEFAULT_BOLD
                    textAlign = android.graphics.Paint.Align.LEFT
                }
                val nc = drawContext.canvas.nativeCanvas
                for (i in 0 until 12) {
                    // Slice i is centered at (-90 + 30i); place its label there.
                    val labelDeg = (-90f + 30f * i)
                    paint.color = if (i % 2 == 0) android.graphics.Color.parseColor("#A3281C") else android.graphics.Color.WHITE
                    // Each label's rotation is wrapped in save/restore. Without it, the rotations
                    // would pile up from one label to the next.
                    nc.save()
                    // Rotating by the slice's center angle lets the label be drawn flat along the
                    // +x axis. It starts 58 design units from the center and 5 units below the
                    // radius line, so the text sits over the middle of the slice.
                    nc.rotate(labelDeg, c.x, c.y)
                    // Index i must exist in lotteryPrizes for every i in 0..11. Slice i always
                    // shows prize i.
                    nc.drawText(Catalog.lotteryPrizes[i].wheelLabel, c.x + 58f * s, c.y + 5f * s, paint)
                    nc.restore()
                }
            }
        }
        // Center hub
        Box(Modifier.size(84.dp).clip(CircleShape).background(if (enabled || spinning) Color.White else Color(0xFFF1F3F6)).border(4.dp, if (enabled || spinning) primary else Color(0xFFD5DAE1), CircleShape), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // While spinning, the hub keeps its active colors even if enabled is false, and it
                // swaps to a smaller in-progress caption.
                T(if (spinning) "抽選中…" else "抽選", fontSize = (if (spinning) 13 else 19).sp, color = if (enabled || spinning) primary else textWeak, fontWeight = FontWeight.ExtraBold)
                if (!spinning) T("1回", fontSize = 11.sp, color = if (enabled) primary else textWeak, fontWeight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Numbers 1–4 share one emoji and 5–6 share another. Any other value, including 0 or a negative,
 * falls through to the gift.
 */
private fun prizeEmoji(no: Int) = when (no) { 1, 2, 3, 4 -> "💰"; 5, 6 -> "🎟️"; 7 -> "🏠"; 8 -> "❄️"; 9 -> "🛁"; else -> "🎁" }

/*
 * Renders the lottery page: a chance counter, a tappable wheel, the two tasks that earn chances, a
 * prize grid and a result overlay. The chance count and the login and survey status are read from
 * the repository on every composition. The wheel angle, the spin flag, the drawn result and the
 * rules-dialog flag live in remembered state. A tap asks the repository for a draw first, then
 * animates the wheel toward that prize, and only then stores the result, which brings up the
 * overlay. Closing the overlay either clears the result for another spin or routes to records or
 * home through the supplied callbacks.
 */
@Composable
fun LotteryScreen(repo: AppRepository, onBack: () -> Unit, onHome: () -> Unit, onLogin: () -> Unit, onSurvey: () -> Unit, onRecords: () -> Unit) {
    // Read during composition and used for the counter, the tap gating and the empty message;
    // startSpin does not trust this value and asks the repository again.
    val available = repo.lotteryAvailable()
    val loggedIn = repo.isLoggedIn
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
                        // spinWheel turns the wheel forward onto the drawn prize's slice, then
                        // resets the flag and shows the result.
                        spinWheel(drawn, angle, { spinning = false }, { win = it })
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

/*
 * Builds a Compose screen that lists the user's lottery wins from AppRepository, with a stats
 * card, one card per win and a detail dialog. The repository is queried directly during
 * composition: lotteryWins for the list, and lotteryUsed, lotteryUnusedWins and couponsAvailable
 * for the counts. The only local state is the selected win, which a card's detail button sets and
 * the dialog's dismiss callback clears. All navigation goes through the caller's callbacks, so the
 * screen itself never changes screens.
 */
// Lottery records: summary stats, one card per win and a detail dialog for the selected win.
@Composable
fun LotteryRecordsScreen(
    repo: AppRepository,
    onBack: () -> Unit,
    onMine: () -> Unit,
    onUse: (UserCoupon) -> Unit,
    onReserve: (String, String) -> Unit
) {
    // Read straight from the repository on each composition rather than remembered, so the list
    // reflects whatever the repository returns at that moment.
    val records = repo.lotteryWins()
    // Null means no dialog is shown; holding the whole LotteryWin lets the dialog render that win
    // without another lookup.
    var selected by remember { mutableStateOf<LotteryWin?>(null) }
    Column(Modifier.fillMaxSize().background(bgGray)) {
        // The top bar's trailing text is the only entry point to the coupon list, through
        // onMine.
        TopBar("抽選記録", onBack) { T("保有クーポン", Modifier.clickable { onMine() }, color = Color(0xFF5A6472), fontSize = 11.sp) }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 12.dp).padding(bottom = 16.dp), verticalArrangement = Arrangement.spacedBy(10.dp)) {
            CardBox {
                Row(Modifier.fillMaxWidth()) {
                    RecordStat(repo.lotteryUsed().toString(), "抽選回数", Modifier.weight(1f))
                    // The win count is the size of the whole record list, so every kind counts,
                    // whether used or not.
                    RecordStat(records.size.toString(), "当選", Modifier.weight(1f), primary)
                    RecordStat(repo.lotteryUnusedWins().toString(), "未使用", Modifier.weight(1f))
                    RecordStat(repo.couponsAvailable().size.toString(), "保有クーポン", Modifier.weight(1f))
                }
            }
            // The placeholder appears only when there are no records; the stats card above still
            // renders.
            if (records.isEmpty()) CardBox(elevation = 22.dp) {
                Text("当選履歴はありません", modifier = Modifier.fillMaxWidth().padding(vertical = 24.dp), textAlign = TextAlign.Center, color = textSub, fontSize = 13.sp)
            }
            records.forEach { win ->
                val coupon = repo.winCoupon(win)
                // Coupon and service wins count as used once their coupon is redeemed or missing
                val used = (win.kind == "COUPON" || win.kind == "SERVICE") && (coupon?.used ?: true)
                // Used wins take precedence over kind. For example, a SERVICE win whose coupon is
                // missing is used and shows 使用済み, while one with an unredeemed coupon shows 予約待ち.
                // Kinds other than COUPON and SERVICE are never treated as used, so they always
                // show 当選.
                val label = if (used) "使用済み" else if (win.kind == "SERVICE") "予約待ち" else if (win.kind == "COUPON") "未使用" else "当選"
                CardBox {
                    Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        Column(Modifier.weight(1f)) {
                            Text(win.title, maxLines = 3, overflow = TextOverflow.Ellipsis, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            Text("プレゼント抽選 ・ No.${win.prizeNo}", color = textSub, fontSize = 10.5.sp)
                        }
                        // Only the 未使用 and 使用済み labels get a highlight style; 予約待ち and 当選 get
                        // neither.
                        StatusChip(label, danger = label == "未使用", success = label == "使用済み")
                    }
                    Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                        T("${formatDateTime(win.at)}　当選", color = textSub, fontSize = 10.8.sp, modifier = Modifier.weight(1f))
                        TapButton(onClick = { selected = win }, content = "明細", color = Color(0xFF9A3412), fontSize = 10.5.sp, minHeight = 24.dp, shape = RoundedCornerShape(6.dp), modifier = Modifier.width(60.dp))
                        // The booking button appears only for unredeemed service wins and passes
                        // the prize's service id and the win's coupon id to the caller.
                        if (win.kind == "SERVICE" && coupon != null && !coupon.used) {
                            TapButton({ useCouponService(onReserve, Catalog.lotteryPrize(win.prizeNo), coupon) }, background = primary, content = "予約へ", fontSize = 10.5.sp, minHeight = 24.dp, shape = RoundedCornerShape(6.dp), modifier = Modifier.width(58.dp))
                        }
                        // The non-null check lets the local coupon smart-cast, so onUse
                        // always receives an actual unredeemed coupon.
                        if (win.kind == "COUPON" && coupon != null && !coupon.used) {
                            TapButton({ onUse(coupon) }, background = primary, content = "使う", fontSize = 10.5.sp, minHeight = 24.dp, shape = RoundedCornerShape(6.dp), modifier = Modifier.width(56.dp))
                        }
                    }
                }
            }
            T("当選したクーポンは「クーポン」画面にも表示され、注文確認画面で自動的に適用されます。現物賞品は当選から1営業日以内にご連絡します。", color = textSub, fontSize = 10.5.sp, lineHeight = 15.sp, modifier = Modifier.padding(horizontal = 2.dp))
        }
    }
    // The dialog is composed after the main Column so it draws over it. The payload text is chosen
    // by kind, and any unrecognised kind falls through to the gift wording.
    selected?.let { win ->
        val payload = when (win.kind) {
            "COUPON" -> "割引券：${win.reward}（有効期限 2027-01-31）"
            "SERVICE" -> "無料サービス券：${win.reward}（マイページのクーポンからも利用できます）"
            "CASH" -> "現金報酬：${win.reward}（受取方法はサポートよりご案内します）"
            else -> "ギフト賞品：${win.reward}（当選から1営業日以内にご連絡します）"
        }
        // Dismissing clears selected, which removes the dialog on the next recomposition.
        NoticeDialog("賞品：${win.title}\n$payload\n当選日時：${formatDateTime(win.at)}\n抽選番号：No.${win.prizeNo}") { selected = null }
    }
}

/*
 * Provides small pieces for lottery screens: a composable that shows a bold value over a smaller
 * grey label, setters that put a chosen lottery win into a shared MutableState, and a helper that
 * passes a service id and a coupon id to a callback. The two select helpers both go through
 * setRecordsWin and differ only in name. Writing the state lets Compose readers of it recompose.
 */
@Composable
private fun RecordStat(value: String, label: String, modifier: Modifier = Modifier, color: Color = textMain) {
    // Positional arguments are modifier, vertical arrangement, then horizontal alignment, so the
    // label sits centred under the value.
    Column(modifier, Arrangement.Top, Alignment.CenterHorizontally) {
        T(value, color = color, fontSize = 17.sp, fontWeight = FontWeight.ExtraBold)
        T(label, Modifier.padding(top = 2.dp), fontSize = 10.sp, color = textSub)
    }
}

/**
 * Passing null clears the selection.
 */
internal fun setLotteryScreenWin(state: MutableState<LotteryWin?>, win: LotteryWin?) {
    state.value = win
}

private fun setRecordsWin(state: MutableState<LotteryWin?>, win: LotteryWin?) {
    state.value = win
}

private fun selectRecordWin(win: LotteryWin?, state: MutableState<LotteryWin?>) {
    setRecordsWin(state, win)
}

private fun selectRecordWinDetail(win: LotteryWin?, state: MutableState<LotteryWin?>) {
    setRecordsWin(state, win)
}

// Falls back to the deep-clean service when the prize or its service is unknown.
private fun useCouponService(onUse: (String, String) -> Unit, prize: LotteryPrize?, coupon: UserCoupon) {
    // Service id goes first and coupon id second, so onUse must read its two strings in that
    // order.
    onUse(prize?.serviceId ?: "svc_clean_deep", coupon.id)
}

// Reads the current lottery win from its state holder.
private fun readLotteryWin(state: MutableState<LotteryWin>): LotteryWin = state.value
