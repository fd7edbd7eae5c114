package com.fentalin.jiazheng.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.primary
import com.fentalin.jiazheng.ui.textMain
import com.fentalin.jiazheng.ui.textSub

// Card contents used by the home screen's card boxes.
internal object ComposableSingletonsHomeScreens {

    // Promotional banner: headline and subtitle on the left, coupon badge and claim link on the right.
    val promoBanner: @Composable ColumnScope.() -> Unit = {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) comes from the enclosing Row, which sizes the unweighted right column
            // first and gives this column all the width left over. A long headline therefore wraps
            // here and never squeezes the badge.
            Column(Modifier.weight(1f)) {
                T(
                    "\u81ea\u5b85\u3067\u30b5\u30fc\u30d3\u30b9\u3092\u3001\u3082\u3063\u3068\u624b\u8efd\u306b",
                    color = Color(0xFF6B1A12),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.ExtraBold
                )
                T(
                    "\u5730\u57df\u306e\u30d7\u30ed\u3068\u76f4\u63a5\u4e88\u7d04 \u00b7 \u5168\u30b5\u30fc\u30d3\u30b9\u4fdd\u8a3c",
                    Modifier.padding(top = 2.dp),
                    Color(0xFF9A4438),
                    11.5.sp
                )
            }
            // Centering horizontally keeps the badge and the link below it on one vertical axis,
            // even when their widths differ.
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // Modifier order matters here. Clip runs before background, so the fill gets
                // rounded corners, and padding comes last, so the 9dp side and 5dp top and bottom
                // insets sit inside the coloured pill.
                Box(
                    Modifier
                        .clip(RoundedCornerShape(14.dp))
                        .background(primary)
                        .padding(horizontal = 9.dp, vertical = 5.dp)
                ) {
                    T(
                        "100\u5143\u5206 \u304a\u3046\u3061\u4e38\u3054\u3068\u6e05\u6383",
                        color = Color.White,
                        fontSize = 11.sp,
                        fontWeight = FontWeight.Bold
                    )
                }
                // The 4dp top padding separates the link from the badge. Its colour matches the
                // banner subtitle, so both secondary lines read alike.
                T(
                    "\u4eca\u3059\u3050\u53d7\u53d6 \u203a",
                    Modifier.padding(top = 4.dp),
                    Color(0xFF9A4438),
                    10.sp
                )
            }
        }
    }

    // Tile grout repair service card.
    val tileRepairCard: @Composable ColumnScope.() -> Unit = {
        T(
            "\u30bf\u30a4\u30eb\u76ee\u5730\u88dc\u4fee",
            color = textMain,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        T(
            "\u5168\u9762\u30ea\u30d5\u30a9\u30fc\u30e0\u30fb\u00a51,800/m\u301c",
            Modifier.padding(top = 3.dp),
            textSub,
            10.sp
        )
    }

    // Refrigerator deodorizing and cleaning service card.
    val fridgeCleaningCard: @Composable ColumnScope.() -> Unit = {
        T(
            "\u51b7\u8535\u5eab\u306e\u6d88\u81ed\u6d17\u6d44",
            color = textMain,
            fontSize = 12.sp,
            fontWeight = FontWeight.Bold
        )
        T(
            "\u00a57,900/\u53f0\u301c",
            Modifier.padding(top = 3.dp),
            textSub,
            10.sp
        )
    }
}
