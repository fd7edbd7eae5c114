/*
 * One review: author, time kept as a String, Int stars, and text.
 */
package com.fentalin.jiazheng.data

data class TechReview(val author: String, val time: String, val stars: Int, val text: String)
