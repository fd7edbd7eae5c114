/*
 * Small helpers that open the phone dialer for a number and format epoch milliseconds as time
 * text.
 */
package com.fentalin.jiazheng.screens

import android.content.Context
import android.content.Intent
import android.net.Uri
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
