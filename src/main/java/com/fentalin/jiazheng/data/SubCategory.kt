/*
 * Immutable value pairing a subcategory name and emoji with a Long bg.
 */
package com.fentalin.jiazheng.data

data class SubCategory(val name: String, val emoji: String, val bg: Long)
