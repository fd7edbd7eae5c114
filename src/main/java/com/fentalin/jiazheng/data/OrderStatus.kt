/*
 * Defines the order status string constants and maps each one to Japanese display text. Order and
 * OrderLog store status as a plain String, so these constants are the values compared against it.
 */
package com.fentalin.jiazheng.data

object OrderStatus {
    const val WAITING = "WAITING"
    const val ACCEPTED = "ACCEPTED"
    const val IN_SERVICE = "IN_SERVICE"
    const val COMPLETED = "COMPLETED"
    const val CANCELLED = "CANCELLED"

    // Display label for a status; unknown values are returned unchanged
    fun label(status: String): String = when (status) {
        WAITING -> "訪問待ち"
        ACCEPTED -> "プロ受付"
        IN_SERVICE -> "サービス中"
        COMPLETED -> "完了"
        CANCELLED -> "キャンセル"
        else -> status
    }
}
