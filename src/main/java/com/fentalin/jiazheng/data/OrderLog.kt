/*
 * Pairs a status string with a Long timestamp, forming one entry of Order.logs.
 */
package com.fentalin.jiazheng.data

data class OrderLog(
    val status: String,
    val at: Long
)
