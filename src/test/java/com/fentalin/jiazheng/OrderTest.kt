/*
 * Covers booking through to confirmation, carrying a pending coupon into a booking, order progress
 * by tab, cancel and reorder, and the single review of a finished order. bookedAgo creates orders
 * directly through the repository and back-dates them. The tests use ages of 0, 4 and 7 minutes
 * and expect each one to land in a different stage after 進捗を更新.
 */
package com.fentalin.jiazheng

import androidx.compose.runtime.MutableState
import com.fentalin.jiazheng.data.AppData
import com.fentalin.jiazheng.data.AppRepository
import com.fentalin.jiazheng.data.Catalog
import com.fentalin.jiazheng.data.Order
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** Jobs 8 to 11 and 15: booking, order list and progress, order detail, review, coupons. */
class OrderTest : AppTest() {
    /** Books a service through the repository, as the confirm page does, created minutes ago. */
    private fun bookedAgo(minutes: Long, serviceId: String = "svc_aircon"): Order {
        val r = w.repo
        // Uses a fixed date label and slot with no note. A default address must already exist,
        // because !! throws otherwise.
        val o = r.createOrder(Catalog.services.first { it.id == serviceId }, null, r.defaultAddress()!!, "12/27(日)", "09:00-11:00", "", null)
        @Suppress("UNCHECKED_CAST")
        val state = AppRepository::class.java.getDeclaredField("data\$delegate").apply { isAccessible = true }.get(r) as MutableState<AppData>
        // Only the new order is rewritten, with createdAt moved back by minutes × 60000 ms: 4
        // minutes gives 240000 ms.
        state.value = state.value.copy(orders = state.value.orders.map { if (it.id == o.id) it.copy(createdAt = it.createdAt - minutes * 60000) else it })
        return o
    }

    @Test fun bookingWithDateSlotNoteAndCouponEndsOnReserveDone() {
        lineHome()
        w.tap("🏠 おうち清掃"); w.tap("おうち丸ごと清掃"); w.tap("予約する")
        w.tap("変更"); w.tap("住所を追加")
        w.type("氏名", "佐藤花子"); w.type("電話番号", "08011112222"); w.type("住所", "大阪府大阪市北区1-1")
        w.tap("保存"); w.tap("デフォルトに設定"); w.back()
        assertTrue(w.has("大阪府大阪市北区1-1"))
        // The date two days ahead, formatted as M/d(E) in the Japanese locale, the same shape as
        // "12/27(日)" above.
        val day = java.text.SimpleDateFormat("M/d(E)", java.util.Locale.JAPAN).format(java.util.Date(System.currentTimeMillis() + 2 * 86400000L))
        w.tap(day); w.tap("15:00-17:00"); w.type("備考", "猫がいます")
        w.tap("新規特典 5,000円クーポン（-5000円）")
        // 7,800円 is the total after the 5,000円 coupon, grouped the way PriceText formats prices.
        assertTrue(w.has("7,800円"))
        w.tap("予約を確定")
        assertTrue(w.has("ご予約が完了しました"))
        val o = w.repo.orders().single()
        assertTrue(w.has(o.id))
        assertEquals(listOf(day, "15:00-17:00", "猫がいます", 7800, "佐藤花子"), listOf(o.dateLabel, o.slot, o.note, o.total, o.addressName))
        // The coupon used for the booking must no longer be available.
        assertTrue(w.repo.couponsAvailable().isEmpty())
    }

    @Test fun couponUseCarriesAPendingCouponIntoBooking() {
        lineHome()
        w.tap("👤 マイページ"); w.tap("クーポンを確認する"); w.tap("使う")
        w.tap("おうち丸ごと清掃"); w.tap("予約する")
        assertTrue(w.has("-5,000円"))
        w.tap("予約を確定")
        assertEquals(5000, w.repo.orders().single().discount)
        // The pending coupon is cleared by booking, so it cannot carry into a later order.
        assertNull(w.repo.pendingCouponId)
        w.tap("ホームへ戻る"); w.tap("👤 マイページ"); w.tap("クーポンを確認する"); w.tap("使用済み")
        assertTrue(w.has("新規特典 5,000円クーポン"))
        w.tap("期限切れ")
        assertTrue(w.has("クーポンはありません"))
    }

    @Test fun orderListFollowsProgressByTab() {
        lineHome()
        val o = bookedAgo(4)
        w.tap("📋 注文"); w.tap("訪問待ち")
        assertTrue(w.has("No.${o.id}"))
        w.tap("進捗を更新"); w.tap("サービス中")
        assertTrue(w.has("No.${o.id}"))
        // Each status change is expected to append one log entry, in order.
        assertEquals(listOf("WAITING", "ACCEPTED", "IN_SERVICE"), w.repo.order(o.id)!!.logs.map { it.status })
        w.tap("訪問待ち")
        // Once in service, the order must have left the 訪問待ち tab.
        assertFalse(w.has("No.${o.id}"))
    }

    @Test fun orderDetailCancelThenReorder() {
        lineHome()
        val o = bookedAgo(0)
        w.tap("📋 注文"); w.tap("No.${o.id}"); w.tap("予約をキャンセル")
        assertEquals("CANCELLED", w.repo.order(o.id)!!.status)
        // The cancel button must disappear once the order is cancelled.
        assertFalse(w.has("予約をキャンセル"))
        w.tap("もう一度予約")
        assertTrue(w.has("予約内容の確認") && w.has("エアコンクリーニング"))
    }

    @Test fun completedOrderIsReviewedOnce() {
        lineHome()
        val o = bookedAgo(7)
        // A 7-minute-old order is expected to reach 評価待ち after the progress update.
        w.tap("📋 注文"); w.tap("進捗を更新"); w.tap("評価待ち"); w.tap("評価する")
        w.type("評価コメント", "丁寧でした"); w.tap("評価を投稿")
        assertTrue(w.repo.order(o.id)!!.reviewed)
        assertEquals("丁寧でした", w.repo.reviewOfOrder(o.id)?.text)
        // After posting, 評価する must be gone, and the service must hold exactly one review.
        assertFalse(w.has("評価する"))
        assertEquals(1, w.repo.reviewsForService("svc_aircon").size)
    }
}
