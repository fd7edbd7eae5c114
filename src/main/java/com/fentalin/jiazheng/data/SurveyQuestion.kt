package com.fentalin.jiazheng.data

/**
 * 一道题。
 *  - [multi]    : 是否多选。
 *  - [required] : 是否必答。
 *  - [options]  : 选项文本列表。
 *  - [cols]     : 选项列数(默认 2)。
 */
data class SurveyQuestion(
    val id: String,
    val title: String,
    val hint: String,
    val multi: Boolean,
    val required: Boolean,
    val options: List<String>,
    val cols: Int = 2
)
