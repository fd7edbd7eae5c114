/*
 * Empty-state content for a list with no lottery records, as a column-scoped composable lambda.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.textSub

/**
 * Two T calls in order: a 13sp line in textSub, then an 11sp lighter-gray hint with 4dp top
 * padding to space it below.
 */
internal val emptyLotteryHistoryContent: @Composable (androidx.compose.foundation.layout.ColumnScope.() -> Unit) = { T("まだ抽選記録がありません", color = textSub, fontSize = 13.sp); T("ホームの「幸運大抽選」から抽選できます", color = Color(0xFFA6AFBA), fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp)) }
