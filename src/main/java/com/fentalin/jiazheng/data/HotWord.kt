package com.fentalin.jiazheng.data

/** 热搜词 */
data class HotWord(val word: String, val tag: String)
