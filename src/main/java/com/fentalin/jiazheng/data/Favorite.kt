package com.fentalin.jiazheng.data

/** 收藏 */
data class Favorite(val ownerId: String, val targetId: String)
