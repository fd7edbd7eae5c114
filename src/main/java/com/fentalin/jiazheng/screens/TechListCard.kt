/*
 * Draws a technician summary: an avatar beside a column holding the name with tag chips, a stats
 * line, a one-line skill list, and a price row ending in a booking button. Called with the
 * enclosing ColumnScope, which it does not use; the
 * button reports tech.id through onOpenTech.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalin.jiazheng.data.Tech
import com.fentalin.jiazheng.ui.Avatar
import com.fentalin.jiazheng.ui.PriceText
import com.fentalin.jiazheng.ui.SmallButton
import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.TagChip
import com.fentalin.jiazheng.ui.textMain
import com.fentalin.jiazheng.ui.textSub

class TechListCard(
    private val tech: Tech,
    private val onOpenTech: (String) -> Unit,
) : @Composable ((ColumnScope) -> Unit) {

    @Composable
    override fun invoke(columnScope: ColumnScope) {
        Row {
            Avatar(tech.initial, Color(tech.cFrom), Color(tech.cTo), 56.dp, 20.sp)
            Spacer(Modifier.width(10.dp))
            // weight(1f) lets this column take the width left after the avatar and spacer, so the
            // price row can stretch to the right edge.
            Column(Modifier.weight(1f)) {
                Row(
                    horizontalArrangement = Arrangement.spacedBy(5.dp),
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    T(
                        tech.name,
                        color = textMain,
                        fontSize = 15.sp,
                        fontWeight = FontWeight.ExtraBold
                    )

                    tech.tags.forEach { t -> TagChip(t.text, t.kind) }
                }
                // 评分 經 年数 距離
                T(
                    text = "⭐"+tech.rating+" · "+tech.orders+"件"+" · "+
                            "経験"+tech.years+"年"+" · "+tech.distance+"km",
                    color = textSub, fontSize = 10.sp, modifier = Modifier.padding(top = 3.dp)
                )
                // kỹ năng
                T(
                    tech.skills.joinToString(" / "),
                    color = textSub, fontSize = 10.sp,
                    modifier = Modifier.padding(top = 4.dp),
                    maxLines = 1
                )
                Row(
                    Modifier.fillMaxWidth().padding(top = 6.dp), verticalAlignment = Alignment.CenterVertically
                ) {
                    // Price and minutes come only from the first service, and first() throws if
                    // services is empty, so each Tech shown needs at least one.
                    PriceText(tech.services.first().price, 16.sp)
                    T("/"+tech.services.first().minutes + "分",
                        color = textSub, fontSize = 10.sp)
                    // The weighted spacer pushes the booking button to the row's right end.
                    Spacer(Modifier.weight(1f))
                    SmallButton("予約", { onOpenTech(tech.id) })
                }
            }
        }
    }
}
