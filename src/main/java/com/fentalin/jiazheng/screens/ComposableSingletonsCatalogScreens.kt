/*
 * Holds fixed composable lambdas for the catalog screens, each kept in a field so the same
 * instance is reused. emptyResultItem is meant for a lazy list and wraps emptyResultContent in a
 * CardBox with 24dp padding. serviceBadgesRow is a column-scoped card body used on its own.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fentalin.jiazheng.ui.CardBox
import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.primary
import com.fentalin.jiazheng.ui.tagBlue
import com.fentalin.jiazheng.ui.tagGreen
import com.fentalin.jiazheng.ui.textSub
import com.fentalin.jiazheng.ui.textWeak

// Card contents shared by the catalog screens.
object ComposableSingletonsCatalogScreens {
    // List item shown when no service matches the search.
    internal val emptyResultItem: @Composable LazyItemScope.() -> Unit = {
        CardBox(padding = 24.dp, content = emptyResultContent)
    }

    /**
     * emptyResultItem refers to this field, but it reads it only when its lambda runs, after the
     * object is fully initialized. Declaring this field later therefore does not give that lambda
     * a null value.
     */
    internal val emptyResultContent: @Composable ColumnScope.() -> Unit = {
        T("該当するサービスがありません", Modifier.fillMaxWidth(), textSub, 13.sp)
        Spacer(Modifier.height(6.dp))
        T("別のキーワードやカテゴリでお試しください", color = textWeak, fontSize = 11.sp)
    }

    /**
     * SpaceBetween places the first badge at the left edge and the last at the right, with equal
     * gaps around the middle one.
     */
    internal val serviceBadgesRow: @Composable ColumnScope.() -> Unit = {
        Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceBetween) {
            // Each of the three badges uses its own tag color at the same small 10sp size.
            T("✔ 認証済みスタッフ", color = tagBlue, fontSize = 10.sp)
            T("✔ 道具持参", color = tagGreen, fontSize = 10.sp)
            T("✔ 遅刻補償", color = primary, fontSize = 10.sp)
        }
    }
}
