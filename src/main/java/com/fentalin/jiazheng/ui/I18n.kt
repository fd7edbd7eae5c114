/*
 * Turns Japanese text into Chinese, first by exact lookup and otherwise by substring replacement,
 * and offers a text composable that shows strings unchanged.
 */
package com.fentalin.jiazheng.ui

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.TextUnit

// ---------------- 中文化层 ----------------
// Exact + fragment mapping; unmapped falls back to original.

fun zhText(ja: String): String {
    // An exact match returns at once and skips fragment replacement.
    ZH_EXACT[ja]?.let { return it }
    var s = ja
    // Fragments apply in map iteration order, each to the result of earlier ones, so one
    // replacement can alter another's output.
    for ((k, v) in ZH_FRAG) if (s.contains(k)) s = s.replace(k, v)
    // With no match at all, the input comes back unchanged.
    return s
}

/**
 * Passes its arguments straight to Text without calling zhText.
 */
@Composable
fun T(
    text: String,
    modifier: Modifier = Modifier,
    color: Color = Color.Unspecified,
    fontSize: TextUnit = TextUnit.Unspecified,
    fontWeight: FontWeight? = null,
    textAlign: TextAlign? = null,
    maxLines: Int = Int.MAX_VALUE,
    lineHeight: TextUnit = TextUnit.Unspecified,
    letterSpacing: TextUnit = TextUnit.Unspecified,
) {
    // Always renders the text as given.
    Text(
        text,
        modifier, color, fontSize = fontSize, fontWeight = fontWeight,
        textAlign = textAlign, lineHeight = lineHeight, letterSpacing = letterSpacing,
        maxLines = maxLines,
    )
}

/** Whether the language switch is shown. */
const val SHOW_LANG_SWITCH = false

/** Whole-string translations. */
private val ZH_EXACT = mapOf("ホーム" to "首页", "カテゴリ" to "分类", "注文" to "订单", "メッセージ" to "消息", "マイページ" to "我的")

/** Fragment translations, applied in order. */
private val ZH_FRAG = linkedMapOf("予約" to "预约", "清掃" to "清洁", "クーポン" to "优惠券", "円" to "日元")
