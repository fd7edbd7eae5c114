/*
 * Checks the repository's rules by calling it directly rather than through screens: each test gets
 * a fresh repository from AppTest, signs in where the rule needs it, then asserts on returned
 * messages, coupon lists, order status, reviews and lottery counts. The book helper orders a
 * catalog service at the default address, optionally with a coupon picked by its id.
 */
package com.fentalin.jiazheng

import com.fentalin.jiazheng.data.Catalog
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/** The repository's rules that the jobs rest on: accounts, coupons, orders, reviews, lottery, guests. */
class RulesTest : AppTest() {
    /**
     * A getter, so each use reads w.repo again instead of keeping one instance.
     */
    private val r get() = w.repo
    /**
     * Throws if the service id is not in the catalog, there is no default address, or the coupon
     * id is not among the available coupons.
     */
    private fun book(serviceId: String, couponId: String? = null) = r.createOrder(Catalog.service(serviceId)!!, null, r.defaultAddress()!!,
        "d", "s", "", couponId?.let { id -> r.couponsAvailable().first { it.id == id } })

    @Test fun registerAndLoginRejectBadInput() {
        // " abc " is five characters with its spaces, so this message shows the account is trimmed
        // to three characters before the length check.
        assertEquals("アカウントは4〜20文字で入力してください", r.register(" abc ", "secret1", "secret1"))
        assertEquals("パスワードは6文字以上で入力してください", r.register("abcd", "12345", "12345"))
        assertNull(r.register("Abcd", "secret1", "secret1"))
        // A successful register signs in, and the new account starts with exactly this coupon.
        assertEquals(listOf("cp_new5000"), r.couponsAvailable().map { it.couponId })
        r.logout()
        // "abcd" clashes with the earlier "Abcd", so accounts are compared without regard to case.
        assertEquals("このアカウントは既に登録されています", r.register("abcd", "secret1", "secret1"))
        assertEquals("アカウントを入力してください", r.login(" ", "x"))
        assertEquals("パスワードを入力してください", r.login("abcd", ""))
        assertEquals("アカウントまたはパスワードが正しくありません", r.login("nobody", "secret1"))
        assertNull(r.login("ABCD", "secret1"))
    }

    @Test fun couponsFollowMinimumSpendAndScope() {
        r.lineLogin()
        // The stub returns 99 for every draw, so the prize won is fixed.
        r.drawLottery(object : java.util.Random() { override fun nextInt(bound: Int) = 99 })
        // At a spend of 9900 in appliance, only one coupon, of 9900, qualifies.
        assertEquals(listOf(9900), r.availableCouponsFor(9900, "appliance").map { it.amount })
        assertTrue(r.availableCouponsFor(20000, "repair").all { it.scope == "ALL" })
        assertTrue(r.availableCouponsFor(20000, null).none { it.scope == "CLEANING" })
        val new5000 = r.couponsAvailable().first { it.couponId == "cp_new5000" }.id
        // cp_new5000 does not apply here, so the order carries no discount or coupon and the
        // coupon stays available.
        val o = book("svc_aircon", new5000)
        assertEquals(0, o.discount)
        assertNull(o.couponId)
        assertTrue(r.couponsAvailable().any { it.id == new5000 })
    }

    @Test fun onlyWaitingOrAcceptedOrdersCancelAndTheCouponComesBack() {
        r.lineLogin()
        // A LINE sign-in starts with exactly one coupon; single() throws otherwise.
        val cid = r.couponsAvailable().single().id
        val o = book("svc_clean_deep", cid)
        assertTrue(r.couponsAvailable().isEmpty())
        r.cancelOrder(o.id)
        assertEquals("CANCELLED", r.order(o.id)!!.status)
        assertEquals(listOf(cid), r.couponsAvailable().map { it.id })
        val started = book("svc_bath")
        // Two advances take the order to IN_SERVICE, where cancelling leaves it unchanged.
        r.advanceOrder(started.id); r.advanceOrder(started.id)
        r.cancelOrder(started.id)
        assertEquals("IN_SERVICE", r.order(started.id)!!.status)
    }

    @Test fun reviewOnlyForACompletedOrderAndOnlyOnce() {
        r.lineLogin()
        val o = book("svc_bath")
        // The order is not yet completed, so this review is dropped.
        r.submitReview(o.id, 5, emptyList(), "早い", false, emptyList())
        assertNull(r.reviewOfOrder(o.id))
        // Three advances from a new order reach completion.
        repeat(3) { r.advanceOrder(o.id) }
        r.submitReview(o.id, 5, emptyList(), "早い", false, emptyList())
        // A second review for the same order is ignored.
        r.submitReview(o.id, 1, emptyList(), "二回目", false, emptyList())
        assertEquals(listOf("早い"), r.reviewsForService("svc_bath").map { it.text })
    }

    @Test fun lotteryNeedsAChance() {
        assertEquals(0, r.lotteryAvailable())
        assertNull(r.drawLottery())
        r.lineLogin()
        // A draw of 64 lands on prize 6, whose coupon is worth 500.
        val win = r.drawLottery(object : java.util.Random() { override fun nextInt(bound: Int) = 64 })!!
        assertEquals(6, win.prizeNo)
        assertEquals(500, r.winCoupon(win)?.amount)
        // The single chance from sign-in is now used up.
        assertNull(r.drawLottery())
    }

    @Test fun guestDataMovesToTheAccountAtSignIn() {
        r.toggleFavorite("svc_bath")
        r.addSearch("浴室")
        r.submitSurvey(mapOf("x" to "y"))
        r.drawLottery()
        r.lineLogin()
        // Guest actions, including the survey, are done before sign-in; afterwards the account has
        // one chance, and the favorite and search carry over.
        assertEquals(1, r.lotteryAvailable())
        assertTrue(r.isFavorite("svc_bath"))
        assertEquals(listOf("浴室"), r.searchHistory().map { it.query })
    }
}
