/*
 * Records one search query entered by an owner, with its timestamp.
 */
package com.fentalin.jiazheng.data

data class SearchItem(val ownerId: String, val query: String, val at: Long)
