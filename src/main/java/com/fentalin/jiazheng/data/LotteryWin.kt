package com.fentalin.jiazheng.data

/**
 * 用户中奖记录。
 */
data class LotteryWin(
    val id: String,
    val ownerId: String,
    val prizeNo: Int,
    val title: String,
    val reward: String,
    val kind: String,
    val at: Long,
    val couponId: String? = null,
)
