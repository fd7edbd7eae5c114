package com.fentalin.jiazheng.data

// ==================== 用户 ====================
data class User(
    val id: String,
    val account: String,
    val pass: String,
    val name: String,
    val isLine: Boolean = false
)
