/*
 * Bundles app state into one value of read-only fields: lists of users, addresses, coupons,
 * orders, reviews and other records, alongside session and settings values.
 */
package com.fentalin.jiazheng.data

/**
 * Every field has a default, so AppData() gives a starting state: empty lists, no session user,
 * 860 points, orderSeq 1 and lang "ja".
 */
data class AppData(
    val anonId: String = "",
    val users: List<User> = emptyList(),
    val sessionUserId: String? = null,
    val addresses: List<Address> = emptyList(),
    val userCoupons: List<UserCoupon> = emptyList(),
    val orders: List<Order> = emptyList(),
    val reviews: List<Review> = emptyList(),
    val favorites: List<Favorite> = emptyList(),
    val messages: List<Message> = emptyList(),
    val searches: List<SearchItem> = emptyList(),
    val submissions: List<SurveySubmission> = emptyList(),
    val points: Int = 860,
    val city: String = "東京・新宿",
    val orderSeq: Int = 1,
    val lang: String = "ja",
    val lotteryWins: List<LotteryWin> = emptyList(),
)
