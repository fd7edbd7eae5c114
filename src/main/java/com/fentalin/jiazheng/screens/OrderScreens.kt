/*
 * Fixed pieces of order-screen content, each a column-scoped composable lambda that a screen can
 * drop into a column. The lambdas take no parameters and read no state, so their text and colours
 * never change. Two are empty or not-found messages that share one layout, and two are notices.
 */
package com.fentalin.jiazheng.screens

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.fentalin.jiazheng.ui.T
import com.fentalin.jiazheng.ui.tagGreen
import com.fentalin.jiazheng.ui.textSub

/**
 * The layout matches the other empty states: a 13sp textSub line, then an 11sp gray hint padded
 * 4dp below it.
 */
internal val serviceNotFoundContent: @Composable (androidx.compose.foundation.layout.ColumnScope.() -> Unit) = { T("サービスが見つかりません", color = textSub, fontSize = 13.sp); T("前の画面に戻って、もう一度お試しください。", color = Color(0xFFA6AFBA), fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp)) }
/**
 * A small 11sp textSub label, followed by green 12sp guarantee text padded 3dp below it.
 */
internal val guaranteeContent: @Composable (androidx.compose.foundation.layout.ColumnScope.() -> Unit) = { T("保証", color = textSub, fontSize = 11.sp); T("✔ 遅刻補償 · 過剰請求返金", color = tagGreen, fontSize = 12.sp, modifier = Modifier.padding(top = 3.dp)) }
/**
 * A Row keeps the phone icon beside the message, with an 8dp gap between them, centred vertically;
 * the 16sp lineHeight spaces the message if it wraps.
 */
internal val callNoticeContent: @Composable (androidx.compose.foundation.layout.ColumnScope.() -> Unit) = { Row(verticalAlignment = Alignment.CenterVertically) { T("📞", fontSize = 18.sp); Spacer(Modifier.width(8.dp)); T("プロから訪問30分前にご連絡します。電話に出られるようお願いします。", color = Color(0xFF9A4438), fontSize = 11.sp, lineHeight = 16.sp) } }
/**
 * Shown when the order list is empty; its sizes and padding match serviceNotFoundContent.
 */
internal val emptyOrdersContent: @Composable (androidx.compose.foundation.layout.ColumnScope.() -> Unit) = { T("ご注文はまだありません", color = textSub, fontSize = 13.sp); T("ホームからサービスを探して予約しましょう", color = Color(0xFFA6AFBA), fontSize = 11.sp, modifier = Modifier.padding(top = 4.dp)) }
