package com.fentalin.jiazheng.ui

/** タブ定義 */
data class TabDef(val id: String, val icon: String, val label: String)
