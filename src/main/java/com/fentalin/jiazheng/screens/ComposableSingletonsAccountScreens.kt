/*
 * Holds fixed composable lambdas that account screens pass as card content. Each one is created
 * once and kept in a field, so every caller reuses the same instance. Each runs in a ColumnScope,
 * so it fits into a column-based card body. The two empty-state texts share the sub text color at
 * 12sp.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.textMain
import com.fentalin.jiazheng.ui.textSub

// Card contents shared by the account screens.
object ComposableSingletonsAccountScreens {
    /**
     * This text takes the place of the coupon list when there are none, and the notices text below
     * uses the same style.
     */
    internal val noCouponsText: @Composable ColumnScope.() -> Unit = {
        T("クーポンはありません", color = textSub, fontSize = 12.sp)
    }

    internal val noNoticesText: @Composable ColumnScope.() -> Unit = {
        T("お知らせはありません", color = textSub, fontSize = 12.sp)
    }

    // Row leading to the coupon list: icon, label and chevron.
    internal val couponEntryRow: @Composable ColumnScope.() -> Unit = {
        Row(Modifier.fillMaxWidth(), verticalAlignment = Alignment.CenterVertically) {
            T("\ud83c\udf9f\ufe0f", fontSize = 18.sp)
            Spacer(Modifier.width(8.dp))
            // weight(1f) gives the label all width left after the icon and spacer, which pushes
            // the trailing mark to the row's right edge.
            T("クーポンを確認する", Modifier.weight(1f), textMain, 13.sp, FontWeight.Bold)
            T("\u203a", color = textSub, fontSize = 18.sp)
        }
    }
}
