package com.fentalin.jiazheng.data

/**
 * 首页金刚区标签项。
 * target 是跳转目标屏幕名。
 */
data class KingItem(val label: String, val emoji: String, val bg: Long, val target: String)
