package com.fentalin.jiazheng.data

/**
 * 优惠券模板。
 * scope 表示可用分类，scopeText 是 UI 展示文案。
 */
data class CouponTpl(
    val id: String,
    val title: String,
    val amount: Int,           // 优惠金额
    val minSpend: Int,         // 使用门槛
    val scope: String,         // 分类 ID
    val scopeText: String,     // 可用范围展示文案
    val expire: String,        // 有效期文案
)
