/*
 * Holds one customer review of an order as an immutable value, tied to its owner, order, service
 * and technician. Images default to an empty list.
 */
package com.fentalin.jiazheng.data

data class Review(
    val id: String,
    val ownerId: String,
    val orderId: String,
    val serviceId: String,
    val serviceTitle: String,
    val techName: String,
    val rating: Int,
    val tags: List<String>,
    val text: String,
    val anonymous: Boolean,
    val images: List<String> = emptyList(),
    val createdAt: Long
)
