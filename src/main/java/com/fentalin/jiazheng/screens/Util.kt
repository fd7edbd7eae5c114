/*
 * Small helpers that open the phone dialer for a number and format epoch milliseconds as time
 * text.
 */
package com.fentalin.jiazheng.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.primary
import com.fentalin.jiazheng.ui.tagGreen
import com.fentalin.jiazheng.ui.textMain
import com.fentalin.jiazheng.ui.textSub
import com.fentalin.jiazheng.ui.textWeak
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

fun dial(ctx: Context, number: String = "0300000000") {
    // Any failure to start the dialer, such as no activity handling it, is silently ignored.
    try { ctx.startActivity(Intent(Intent.ACTION_DIAL, Uri.parse("tel:$number"))) } catch (e: Exception) {}
}
/**
 * Uses the device's default time zone.
 */
fun formatTime(ms: Long): String = SimpleDateFormat("HH:mm", Locale.US).format(Date(ms))
fun formatDateTime(ms: Long): String = SimpleDateFormat("MM-dd HH:mm", Locale.US).format(Date(ms))

/** One label/value line inside a card. */
@Composable
fun InfoRow(label: String, value: String) {
    Row(Modifier.fillMaxWidth().padding(vertical = 4.dp)) {
        T(label, Modifier.weight(0.3f), textSub, 13.sp)
        T(value, Modifier.weight(0.7f), textMain, 13.sp, textAlign = TextAlign.End)
    }
}

/** Small status label: red when danger, green when success, grey otherwise. */
@Composable
fun StatusChip(label: String, danger: Boolean = false, success: Boolean = false) {
    val c = if (danger) primary else if (success) tagGreen else textWeak
    T(label, Modifier.clip(RoundedCornerShape(4.dp)).background(c.copy(alpha = 0.12f)).padding(horizontal = 6.dp, vertical = 2.dp), c, 10.5.sp)
}

/** Filled button with a text label. */
@Composable
fun TapButton(
    onClick: () -> Unit, content: String, modifier: Modifier = Modifier, color: Color = Color.White,
    background: Color = Color(0xFFFFEDD5), fontSize: TextUnit = 13.sp, minHeight: Dp = 32.dp,
    shape: Shape = RoundedCornerShape(8.dp),
) {
    Box(modifier.defaultMinSize(minHeight = minHeight).clip(shape).background(background).clickable(onClick = onClick), Alignment.Center) {
        T(content, color = color, fontSize = fontSize, fontWeight = FontWeight.Bold)
    }
}
