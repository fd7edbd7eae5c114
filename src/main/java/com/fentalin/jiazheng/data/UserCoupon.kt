package com.fentalin.jiazheng.data

// ==================== 用户已领取优惠券 ====================
data class UserCoupon(
    val id: String,
    val ownerId: String,            // 所属用户 id
    val couponId: String,           // 优惠券 id
    val title: String,
    val amount: Int,
    val minSpend: Int,
    val scope: String,
    val scopeText: String,
    val expireDate: String,         // 失效日期
    val used: Boolean = false       // 是否已使用
)
