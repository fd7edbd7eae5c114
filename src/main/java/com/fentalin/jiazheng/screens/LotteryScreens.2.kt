/*
 * Draws a twelve-slice prize wheel and labels each slice from Catalog.lotteryPrizes, turning the
 * whole drawing by a caller-supplied angle in degrees. The wheel is laid out in a 300-unit design
 * space scaled to the canvas, so radii and text size follow the 280dp box. A center hub shows
 * whether a draw is running or allowed. A helper maps prize numbers to emoji.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.withTransform
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalin.jiazheng.data.Catalog
import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.primary
import com.fentalin.jiazheng.ui.textWeak
import kotlin.math.cos
import kotlin.math.sin

@Composable
private fun LuckyWheel(rotation: Float, spinning: Boolean, enabled: Boolean) {
    Box(contentAlignment = Alignment.Center) {
        Canvas(Modifier.size(280.dp)) {
            // Converts design units to pixels: at 3x density the canvas is 840px wide, so s = 2.8
            // and r = 138 × 2.8 = 386.4px.
            val s = size.width / 300f // design coord scale
            val c = Offset(size.width / 2, size.height / 2)
            val r = 138f * s
            // 12 slices, 30° each. Slice i spans (-105..-75)+30i, centered at -90+30i.
            // The whole wheel, labels included, is rotated by `rotation` degrees.
            withTransform({ rotate(rotation, c) }) {
                for (i in 0 until 12) {
                    val startA = -90f + 30f * i - 15f // slice from (-105..-75)+30i
                    // Colors alternate by index parity. Because 12 is even, slices 11 and 0 also
                    // differ, so no two neighbours ever share a color.
                    val color = if (i % 2 == 0) Color(0xFFFFF1E9) else Color(0xFFF5503E)
                    drawArc(color, startAngle = startA, sweepAngle = 30f, useCenter = true, topLeft = Offset(c.x - r, c.y - r), size = Size(2 * r, 2 * r))
                }
                // divider lines
                for (i in 0 until 12) {
                    // Works out to -105 + 30i, the start edge of slice i (the same as startA).
                    // Each line therefore lies on a boundary between two slices; for i = 0 that is
                    // -105°.
                    val a = Math.toRadians(((-95 + 30 * i) - 10).toDouble())
                    val p = Offset(c.x + (r * cos(a)).toFloat(), c.y + (r * sin(a)).toFloat())
                    drawLine(Color.White, c, p, strokeWidth = 1.5f.dp.toPx())
                }
                // outer gold ring
                drawCircle(Color(0xFFFFD36B), radius = r + 2.dp.toPx(), style = Stroke(3.dp.toPx() * 2))
                // Labels turn with their slices.
                val paint = android.graphics.Paint(android.graphics.Paint.ANTI_ALIAS_FLAG).apply {
                    textSize = 15f * s
                    typeface = android.graphics.Typeface.DEFAULT_BOLD
                    textAlign = android.graphics.Paint.Align.LEFT
                }
                val nc = drawContext.canvas.nativeCanvas
                for (i in 0 until 12) {
                    // Slice i is centered at (-90 + 30i); place its label there.
                    val labelDeg = (-90f + 30f * i)
                    paint.color = if (i % 2 == 0) android.graphics.Color.parseColor("#A3281C") else android.graphics.Color.WHITE
                    // Each label's rotation is wrapped in save/restore. Without it, the rotations
                    // would pile up from one label to the next.
                    nc.save()
                    // Rotating by the slice's center angle lets the label be drawn flat along the
                    // +x axis. It starts 58 design units from the center and 5 units below the
                    // radius line, so the text sits over the middle of the slice.
                    nc.rotate(labelDeg, c.x, c.y)
                    // Index i must exist in lotteryPrizes for every i in 0..11. Slice i always
                    // shows prize i.
                    nc.drawText(Catalog.lotteryPrizes[i].wheelLabel, c.x + 58f * s, c.y + 5f * s, paint)
                    nc.restore()
                }
            }
        }
        // Center hub
        Box(Modifier.size(84.dp).clip(CircleShape).background(if (enabled || spinning) Color.White else Color(0xFFF1F3F6)).border(4.dp, if (enabled || spinning) primary else Color(0xFFD5DAE1), CircleShape), contentAlignment = Alignment.Center) {
            Column(verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                // While spinning, the hub keeps its active colors even if enabled is false, and it
                // swaps to a smaller in-progress caption.
                T(if (spinning) "抽選中…" else "抽選", size = (if (spinning) 13 else 19).sp, color = if (enabled || spinning) primary else textWeak, weight = FontWeight.ExtraBold)
                if (!spinning) T("1回", size = 11.sp, color = if (enabled) primary else textWeak, weight = FontWeight.Bold)
            }
        }
    }
}

/**
 * Numbers 1–4 share one emoji and 5–6 share another. Any other value, including 0 or a negative,
 * falls through to the gift.
 */
private fun prizeEmoji(no: Int) = when (no) { 1, 2, 3, 4 -> "💰"; 5, 6 -> "🎟️"; 7 -> "🏠"; 8 -> "❄️"; 9 -> "🛁"; else -> "🎁" }
