/*
 * Walks the survey, lottery wheel and lottery records through the running UI with Walk, then
 * checks both the screen text and the repository. fixed() makes every Random draw the same number
 * so the prize is known in advance. The wheel test calls spinWheel directly under a fake frame
 * clock, so the animation runs to its end without real time passing.
 */
package com.fentalin.jiazheng

import androidx.compose.animation.core.Animatable
import androidx.compose.runtime.MonotonicFrameClock
import com.fentalin.jiazheng.data.LotteryWin
import com.fentalin.jiazheng.screens.spinWheel
import java.util.Random
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 16 to 18: the survey and its reward, the lottery and its records. */
class SurveyLotteryTest : AppTest() {
    /** A Random whose every draw is n, so the weighted pick is known. */
    private fun fixed(n: Int) = object : Random() { override fun nextInt(bound: Int) = n }

    @Test fun surveyInTwoStepsGivesTheRewardCouponAndALotteryChance() {
        lineHome()
        w.tap("🎁 幸運大抽選"); w.tap("回答する")
        w.tap("次へ")
        // Pressing next with nothing answered stays on step 1 of 3 and shows the required notice.
        assertTrue(w.has("1/3") && w.has("必須の質問に回答してください"))
        w.tap("マンション"); w.tap("2人"); w.tap("30〜60㎡"); w.tap("次へ")
        w.tap("キッチン"); w.tap("浴室"); w.tap("送信して受け取る")
        assertTrue(w.has("ご回答ありがとうございました") && w.has("キッチン、浴室"))
        w.tap("クーポンを見る")
        assertTrue(w.has("おうち丸ごと清掃 100元クーポン"))
        // Sign-in and the survey each count toward the two chances.
        assertEquals(2, w.repo.lotteryAvailable())
        // A second submission adds no submission and no second reward coupon.
        w.repo.submitSurvey(mapOf("x" to "y"))
        assertEquals(1, w.repo.data.submissions.size)
        assertEquals(1, w.repo.couponsAvailable().count { it.couponId == "cp_survey100" })
    }

    @Test fun spinShowsThePrizeWonAndRules() {
        lineHome()
        w.tap("🎁 幸運大抽選"); w.tap("ルール")
        assertTrue(w.has("【抽選ルール】"))
        w.tap("OK"); w.tap("抽選 1回")
        // Moves the main clock far enough for the spin animation to finish.
        w.step("wait 10000")
        val win = w.repo.lotteryWins().single()
        assertTrue(w.has("おめでとうございます！") && w.has(win.title))
        assertEquals(0, w.repo.lotteryAvailable())
        assertTrue(w.has("抽選チャンスがありません"))
    }

    /**
     * Each frame moves the clock 16 ms, so the animation completes inside runBlocking.
     */
    @Test fun wheelStopsWithTheWonSliceUnderThePointer() = runBlocking(object : MonotonicFrameClock {
        var t = 0L
        override suspend fun <R> withFrameNanos(onFrame: (Long) -> R): R { t += 16_000_000; return onFrame(t) }
    }) {
        val anim = Animatable(45f)
        var shown: LotteryWin? = null
        var stopped = false
        // prizeNo 3 is slice 2, centred at -30; a rotation of 300, which is -60, brings it to the
        // pointer at -90.
        val win = LotteryWin("w", "u", 3, "t", "r", "COUPON", 0L, null)
        spinWheel(win, anim, { stopped = true }, { shown = it })
        // Slice i (prize i + 1) is centred at -90 + 30i; the pointer is at -90.
        assertEquals(300f, ((anim.value % 360f) + 360f) % 360f, 0.01f)
        // The wheel turns more than five full turns from its start of 45.
        assertTrue(anim.value - 45f > 5 * 360f)
        assertTrue(stopped && shown === win)
    }

    @Test fun recordsShowDetailAndBookTheWonService() {
        lineHome()
        // A draw of 99 gives prize No.9, a free bath cleaning.
        w.repo.drawLottery(fixed(99))
        w.tap("👤 マイページ"); w.tap("抽選記録")
        assertTrue(w.has("浴室クリーニング 無料") && w.has("予約待ち"))
        w.tap("明細")
        assertTrue(w.has("抽選番号：No.9"))
        w.tap("OK"); w.tap("予約へ")
        // The win shows as a 9,900 discount, so the order total is 0.
        assertTrue(w.has("浴室クリーニング") && w.has("-9,900円"))
        w.tap("予約を確定")
        assertEquals(0, w.repo.orders().single().total)
    }

    @Test fun recordsUseACouponPrize() {
        lineHome()
        w.repo.drawLottery(fixed(0))
        w.tap("👤 マイページ"); w.tap("抽選記録"); w.tap("使う")
        // Tapping use makes the prize's coupon the pending one.
        assertEquals(w.repo.winCoupon(w.repo.lotteryWins().single())?.id, w.repo.pendingCouponId)
        assertTrue(w.has("すべてのサービス"))
    }
}
