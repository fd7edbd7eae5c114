package com.fentalin.jiazheng.data

/**
 * 技师信息(服务人员)。
 */
data class Tech(
    val id: String,
    val name: String,
    val initial: String,
    val category: String,
    val role: String,
    val rating: Double,
    val orders: Int,
    val years: Int,
    val distance: Double,
    val tags: List<TagInfo>,
    val skills: List<String>,
    val bio: String,
    val cFrom: Long,
    val cTo: Long,
    val services: List<TechService>,
    val defaultServiceId: String,
    val review: TechReview,
    val heroEmoji: String
)
