package com.fentalin.jiazheng.data

/**
 * 一份问卷的提交快照。
 *  - [answers] : (题文, 答复) 列表。
 */
data class SurveySubmission(
    val id: String,
    val ownerId: String,
    val answers: List<Pair<String, String>>,
    val createdAt: Long
)
