/*
 * Immutable message record whose read flag starts false unless given; ownerId may be null.
 */
package com.fentalin.jiazheng.data

data class Message(
    val id: String,
    val ownerId: String?,
    val type: String,
    val title: String,
    val body: String,
    val at: Long,
    val read: Boolean = false
)
