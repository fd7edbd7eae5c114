/*
 * Immutable order record carrying the service, technician, address, note, money amounts as Ints
 * and a status string; the status history in logs starts empty and reviewed starts false. techId
 * and couponId may be null.
 */
package com.fentalin.jiazheng.data

data class Order(
    val id: String,
    val ownerId: String,
    val serviceId: String,
    val serviceTitle: String,
    val emoji: String,
    val techId: String?,
    val techName: String,
    val dateLabel: String,
    val slot: String,
    val addressName: String,
    val addressPhone: String,
    val addressDetail: String,
    val note: String,
    val subtotal: Int,
    val discount: Int,
    val total: Int,
    val couponId: String?,
    val status: String,
    val createdAt: Long,
    val logs: List<OrderLog> = emptyList(),
    val reviewed: Boolean = false
)
