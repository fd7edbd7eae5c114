/*
 * Shows the user's lottery wins in two tabs, unused and used, with the newest first. Each win
 * becomes a card. The win's linked coupon, looked up by its id, decides whether the card is styled
 * as expired and which action button it offers. The use and booking actions go to caller-supplied
 * callbacks, while the details button only stores the chosen win in local state.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalin.jiazheng.data.Catalog
import com.fentalin.jiazheng.data.LotteryPrize
import com.fentalin.jiazheng.data.LotteryWin
import com.fentalin.jiazheng.data.UserCoupon
import com.fentalin.jiazheng.ui.EmojiTile
import com.fentalin.jiazheng.ui.SmallButton
import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.TagChip
import com.fentalin.jiazheng.ui.primary
import com.fentalin.jiazheng.ui.textMain
import com.fentalin.jiazheng.ui.textSub
import com.fentalin.jiazheng.ui.textWeak

@Composable
fun LotteryRecordsScreen(
    onLotteryUse: (UserCoupon) -> Unit,
    onLotteryBook: (LotteryPrize, UserCoupon) -> Unit,
    ) {
    // Tab index: 0 lists wins with used false, 1 lists wins with used true; rememberSaveable keeps
    // the choice across configuration changes.
    var tab by rememberSaveable { mutableIntStateOf(0) }
    // Holds the win whose details button was last pressed; plain remember, so it resets when the
    // screen is recreated.
    val state = remember { mutableStateOf<LotteryWin?>(null) }
    // Recomputed on every recomposition from a toList copy of UserData.prizeWins, filtered by tab
    // and sorted by at descending, so wins at 200 and 100 show as 200 then 100.
    val wins = UserData.prizeWins.toList()
        .filter { if (tab == 0) !it.used else it.used }
        .sortedByDescending { it.at }
    Column(
        Modifier.fillMaxSize().background(bgMap),
    ) {
        HeaderBar("抽选履历")
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(horizontal = 12.dp)) {
            // The callback writes the tapped index into tab, which recomposes the screen and
            // refilters wins.
            TabBar(listOf("未使用" to false, "使用済み" to false), tab) { tab = it }
            Spacer(Modifier.height(10.dp))

            if (wins.isEmpty()) {
                // The empty message follows the tab, so each tab has its own wording.
                PlaceholderStrip(if (tab == 0) "未使用の抽选がありません" else "使用済みの抽选がありません")
            } else wins.forEach { win ->
                val coupon = win.couponId?.let { UserData.couponById(it) }
                // A win counts as expired only on tab 0, and only when its coupon exists and is in
                // the EXPIRED state; wins on tab 1 are never marked expired.
                val expired = tab == 0 && coupon != null && coupon.state == CouponState.EXPIRED
                val statusLabel = "未使用"
                // One record card: emoji tile, title and reward, date line, status tag and actions
                CardBox {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        EmojiTile(prizeEmoji(win.prizeNo), size = 44.dp, fontSize = 22.sp)
                        Spacer(Modifier.width(10.dp))
                        Column(Modifier.weight(1f)) {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                T(win.title, color = textMain, fontSize = 13.5.sp, fontWeight = FontWeight.ExtraBold)
                                Spacer(Modifier.width(4.dp))
                                T(win.reward,
                                    color = if (expired) textWeak else primary,
                                    fontSize = 12.sp, fontWeight = FontWeight.Bold)
                            }
                            T("${formatDateTime(win.at)} 当選 · No.${win.prizeNo}",
                                modifier = Modifier.padding(top = 2.dp), color = textSub, fontSize = 10.sp)
                        }
                        // Expired wins get a default-kind chip; all others get the statusLabel
                        // chip with kind 1.
                        if (expired) TagChip("使用済み") else TagChip(statusLabel, kind = 1)
                    }
                    // Non-expired cards get details plus an optional action button; expired cards
                    // get only the details button.
                    if (!expired) {
                        Spacer(Modifier.height(8.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End, verticalAlignment = Alignment.CenterVertically) {
                            SmallButton("詳細", onClick = { state.value = win }, primary = false)
                            Spacer(Modifier.width(8.dp))
                            // The action button needs both a matching kind and a non-null coupon;
                            // any other kind shows the details button alone.
                            if (win.kind == "COUPON" && coupon != null) {
                                SmallButton("使う", onClick = { onLotteryUse(coupon) })
                            } else if (win.kind == "SERVICE" && coupon != null) {
                                // The prize is looked up in Catalog by prizeNo during composition,
                                // then passed with the coupon to onLotteryBook.
                                val prize = Catalog.lotteryPrize(win.prizeNo)
                                SmallButton("予約する", onClick = { onLotteryBook(prize, coupon) })
                            }
                        }
                    } else {
                        Spacer(Modifier.height(6.dp))
                        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.End) {
                            SmallButton("詳細", onClick = { state.value = win }, primary = false)
                        }
                    }
                }
            }
            // Leaves 120dp of empty space after the last card at the end of the scroll.
            Spacer(Modifier.height(120.dp))
        }
    }
}
