/*
 * Describes one bookable service within a category as an immutable value. Because most fields have
 * defaults, callers must pass only id, categoryId, title, price, emoji, gFrom, gTo, rating,
 * soldText and sold.
 */
package com.fentalin.jiazheng.data

/**
 * originalPrice defaults to 0, and the satisfaction, privileges, review author, text and count
 * fields default to fixed values.
 */
data class Service(
    val id: String,
    val categoryId: String,
    val title: String,
    val price: Int,
    val originalPrice: Int = 0,
    val emoji: String,
    val gFrom: Long, val gTo: Long,
    val rating: Double,
    val soldText: String,
    val sold: Int,
    val satisfaction: String = "98%",
    val tags: List<TagInfo> = emptyList(),
    val desc: String = "",
    val steps: List<String> = emptyList(),
    val privileges: List<String> = listOf("✔ 認証済みスタッフ","✔ 道具持参","✔ 遅刻補償"),
    val techIds: List<String> = emptyList(),
    val distanceKm: Double = 1.0,
    val reviewAuthor: String = "陳**",
    val reviewText: String = "細やかで丁寧、窓もピカピカ。時間通りに来てくれました。",
    val reviewCount: Int = 1286
)
