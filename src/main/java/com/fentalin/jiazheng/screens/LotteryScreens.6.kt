/*
 * Provides small pieces for lottery screens: a composable that shows a bold value over a smaller
 * grey label, setters that put a chosen lottery win into a shared MutableState, and a helper that
 * passes a service id and a coupon id to a callback. The two select helpers both go through
 * setRecordsWin and differ only in name. Writing the state lets Compose readers of it recompose.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalin.jiazheng.data.LotteryPrize
import com.fentalin.jiazheng.data.LotteryWin
import com.fentalin.jiazheng.data.UserCoupon
import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.textMain
import com.fentalin.jiazheng.ui.textSub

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
