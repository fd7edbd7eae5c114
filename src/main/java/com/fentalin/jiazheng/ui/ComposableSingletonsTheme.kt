package com.fentalin.jiazheng.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.sp

// Label of the notice dialog's OK button
internal val okLambda: @Composable RowScope.() -> Unit = {
    T("OK", color = primary)
}

// Title of the notice dialog
internal val noticeLambda: @Composable () -> Unit = {
    T("お知らせ", fontSize = 16.sp, fontWeight = FontWeight.Bold)
}
