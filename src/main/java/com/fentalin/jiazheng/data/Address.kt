/*
 * An immutable address record, linked to a user by ownerId; isDefault starts false.
 */
package com.fentalin.jiazheng.data

data class Address(val id: String, val ownerId: String, val name: String, val phone: String, val tag: String, val detail: String, val isDefault: Boolean = false)
