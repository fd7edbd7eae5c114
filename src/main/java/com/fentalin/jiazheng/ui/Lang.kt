/*
 * Holds the display language code as Compose state that triggers recomposition when changed.
 */
package com.fentalin.jiazheng.ui

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue

/** 表示言語（既定は日本語 "ja"）。 */
object Lang {
    var current by mutableStateOf("ja")
}
