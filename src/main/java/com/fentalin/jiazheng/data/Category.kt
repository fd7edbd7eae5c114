package com.fentalin.jiazheng.data

/** 大分类（含子项目） */
data class Category(val id: String, val name: String, val emoji: String, val subs: List<SubCategory>)
