/*
 * Builds a Compose screen that lists the user's lottery wins from AppRepository, with a stats
 * card, one card per win and a detail dialog. The repository is queried directly during
 * composition: lotteryWins for the list, and lotteryUsed, lotteryUnusedWins and couponsAvailable
 * for the counts. The only local state is the selected win, which a card's detail button sets and
 * the dialog's dismiss callback clears. All navigation goes through the caller's callbacks, so the
 * screen itself never changes screens.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fentalin.jiazheng.data.AppRepository
import com.fentalin.jiazheng.data.LotteryWin
import com.fentalin.jiazheng.data.UserCoupon
import com.fentalin.jiazheng.ui.CardBox
import com.fentalin.jiazheng.ui.NoticeDialog
import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.TopBar
import com.fentalin.jiazheng.ui.bgGray
import com.fentalin.jiazheng.ui.primary
import com.fentalin.jiazheng.ui.textSub

// Lottery records: summary stats, one card per win and a detail dialog for the selected win.
@Composable
fun LotteryRecordsScreen(
    repo: AppRepository,
    onBack: () -> Unit,
    onCoupons: () -> Unit,
    onUseCoupon: (UserCoupon) -> Unit,
    onBookService: (String, String) -> Unit
) {
    // Read straight from the repository on each composition rather than remembered, so the list
    // reflects whatever the repository returns at that moment.
    val records = repo.lotteryWins()
    // Null means no dialog is shown; holding the whole LotteryWin lets the dialog render that win
    // without another lookup.
    var selected by remember { mutableStateOf<LotteryWin?>(null) }
    Column(Modifier.fillMaxSize().background(bgGray)) {
        // The top bar's trailing text is the only entry point to the coupon list, through
        // onCoupons.
        TopBar("抽選記録", onBack) { T("保有クーポン", Modifier.clickable { onCoupons() }, color = Color(0xFF5A6472), fontSize = 11.sp) }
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
                        // the win's couponCode and title to the caller.
                        if (win.kind == "SERVICE" && !used) {
                            TapButton({ onBookService(win.couponCode, win.title) }, background = primary, content = "予約へ", fontSize = 10.5.sp, minHeight = 24.dp, shape = RoundedCornerShape(6.dp), modifier = Modifier.width(58.dp))
                        }
                        // The non-null check lets the local coupon smart-cast, so onUseCoupon
                        // always receives an actual unredeemed coupon.
                        if (win.kind == "COUPON" && coupon != null && !coupon.used) {
                            TapButton({ onUseCoupon(coupon) }, background = primary, content = "使う", fontSize = 10.5.sp, minHeight = 24.dp, shape = RoundedCornerShape(6.dp), modifier = Modifier.width(56.dp))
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
