package com.fentalin.jiazheng.data

/**
 * 抽奖奖项定义。`weight` 是抽中权重。
 * `wheelLabel` 是写到轮盘上的文字。
 * `kind` 是奖项类型。
 */
data class LotteryPrize(
    val no: Int,
    val title: String,
    val reward: String,
    val wheelLabel: String,
    val weight: Int,
    val kind: String,
    val couponAmount: Int = 0,   // 券面值
    val scope: String = "ALL",   // 券可用分类
    val serviceId: String = "",  // 券绑定的具体服务 id
)
