/*
 * App theme and the small UI kit the screens share: colours, cards, buttons, chips, the top bar,
 * the bottom tab bar and the notice dialog.
 */
package com.fentalin.jiazheng.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.TextButton
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Colours are ARGB hex with full alpha. primary serves as a solid fill, and at reduced alpha as
 * the chip and selected-option background.
 */
val primary = Color(0xFFFF5A36)
val primaryStart = Color(0xFFFF8A3D)
val primaryEnd = Color(0xFFFF4D4F)
val bgGray = Color(0xFFF4F5F7)
val textMain = Color(0xFF1F2329)
val textSub = Color(0xFF646A73)
val textWeak = Color(0xFF9AA0A8)
val tagGreen = Color(0xFF12A150)
val tagBlue = Color(0xFF2F6FEB)

/**
 * Only the primary and background roles of the light scheme are set; every other Material role
 * keeps its default.
 */
@Composable
fun YxTheme(content: @Composable () -> Unit) =
    MaterialTheme(colorScheme = lightColorScheme(primary = primary, background = bgGray), content = content)

/** White rounded card; clickable when onClick is given. */
@Composable
fun CardBox(
    modifier: Modifier = Modifier, color: Color = Color.White, padding: Dp = 12.dp, elevation: Dp = 0.dp,
    onClick: (() -> Unit)? = null, content: @Composable ColumnScope.() -> Unit,
) {
    val shape = RoundedCornerShape(12.dp)
    // The order matters. shadow comes before clip so the shadow falls outside the rounded shape.
    // clip comes before background and clickable so the fill and ripple keep the 12 dp corners.
    // padding comes last, so content is inset while the whole card stays tappable. At the default
    // elevation of 0, no shadow shows.
    Column(
        modifier.fillMaxWidth().shadow(elevation, shape).clip(shape).background(color)
            .then(if (onClick != null) Modifier.clickable(onClick = onClick) else Modifier).padding(padding),
        content = content,
    )
}

/** Top bar with a back arrow (when onBack is given), a centred title and an optional action. */
@Composable
fun TopBar(title: String, onBack: (() -> Unit)? = null, action: @Composable () -> Unit = {}) {
    // The bar is a fixed 48 dp high, and its three children are aligned inside one Box, so they
    // overlap instead of sharing width.
    Box(Modifier.fillMaxWidth().background(Color.White).height(48.dp).padding(horizontal = 12.dp)) {
        // The back link is drawn only when onBack is non-null; SurveyDoneScreen passes none.
        if (onBack != null) T("‹ 戻る", Modifier.align(Alignment.CenterStart).clickable(onClick = onBack), textMain, 15.sp)
        T(title, Modifier.align(Alignment.Center), textMain, 16.sp, FontWeight.Bold)
        Box(Modifier.align(Alignment.CenterEnd)) { action() }
    }
}

/** Bottom tab bar of the five main tabs; the current one is drawn in the primary colour. */
val tabs = listOf(
    TabDef("home", "🏠", "ホーム"), TabDef("category", "🗂️", "カテゴリ"), TabDef("orders", "📋", "注文"),
    TabDef("messages", "💬", "メッセージ"), TabDef("mine", "👤", "マイページ"),
)

@Composable
fun TabBar(current: String, onGoTab: (String) -> Unit) {
    Row(Modifier.fillMaxWidth().background(Color.White).padding(vertical = 6.dp)) {
        tabs.forEach { t ->
            Column(Modifier.weight(1f).clickable { if (t.id != current) onGoTab(t.id) }, horizontalAlignment = Alignment.CenterHorizontally) {
                T(t.icon, fontSize = 18.sp)
                // Only the label takes the primary colour; icons keep their own look.
                T(t.label, color = if (t.id == current) primary else textSub, fontSize = 10.sp)
            }
        }
    }
}

@Composable
fun SectionHeader(title: String, sub: String = "") {
    Row(Modifier.fillMaxWidth().padding(top = 4.dp), verticalAlignment = Alignment.Bottom) {
        T(title, color = textMain, fontSize = 15.sp, fontWeight = FontWeight.Bold)
        // The subtitle is skipped for the default empty string.
        if (sub.isNotEmpty()) T(sub, Modifier.padding(start = 8.dp), textWeak, 11.sp)
    }
}

/** Kind 0 is the primary colour, 1 green, 2 blue; any other kind is grey. */
@Composable
fun TagChip(text: String, kind: Int = 0) {
    val c = when (kind) { 0 -> primary; 1 -> tagGreen; 2 -> tagBlue; else -> textSub }
    // The background is the chip's own colour at 10 % alpha, and the text uses the same colour at
    // full strength.
    T(text, Modifier.clip(RoundedCornerShape(4.dp)).background(c.copy(alpha = 0.1f)).padding(horizontal = 5.dp, vertical = 1.dp), c, 10.sp)
}

/** A done chip is green, an open one uses the primary colour. */
@Composable
fun TagChip(text: String, done: Boolean) = TagChip(text, if (done) 1 else 0)

@Composable
fun SmallButton(text: String, onClick: () -> Unit, primary: Boolean = true) {
    val shape = RoundedCornerShape(14.dp)
    val base = Modifier.clip(shape).clickable(onClick = onClick)
    // The Boolean parameter primary shadows the top-level colour, so the colour is named by its
    // full path. When true, the button has a solid fill with white text; otherwise it has a
    // textWeak outline with textMain text.
    T(text, (if (primary) base.background(com.fentalin.jiazheng.ui.primary) else base.border(1.dp, textWeak, shape))
        .padding(horizontal = 12.dp, vertical = 5.dp), if (primary) Color.White else textMain, 12.sp, FontWeight.Bold)
}

@Composable
fun PrimaryButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, height: Dp = 46.dp, fontSize: TextUnit = 15.sp) {
    // A corner radius of height / 2 makes a pill at any height: the default 46 dp gives 23 dp
    // corners.
    Box(modifier.fillMaxWidth().height(height).clip(RoundedCornerShape(height / 2))
        .background(Brush.horizontalGradient(listOf(primaryStart, primaryEnd))).clickable(onClick = onClick), Alignment.Center) {
        T(text, color = Color.White, fontSize = fontSize, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun GhostButton(text: String, onClick: () -> Unit, modifier: Modifier = Modifier, height: Dp = 46.dp, fontSize: TextUnit = 15.sp) {
    val shape = RoundedCornerShape(height / 2)
    // Uses the same pill radius as PrimaryButton, but with a white fill and a primary outline and
    // text.
    Box(modifier.fillMaxWidth().height(height).clip(shape).border(1.dp, primary, shape).background(Color.White)
        .clickable(onClick = onClick), Alignment.Center) {
        T(text, color = primary, fontSize = fontSize, fontWeight = FontWeight.Bold)
    }
}

/** Round gradient badge with a person's initial. */
@Composable
fun Avatar(initial: String, from: Color, to: Color, size: Dp = 44.dp, fontSize: TextUnit = 16.sp) {
    // The box is sized before it is clipped, so the circle's diameter is exactly size. The
    // gradient runs diagonally from the from colour to the to colour.
    Box(Modifier.size(size).clip(CircleShape).background(Brush.linearGradient(listOf(from, to))), Alignment.Center) {
        T(initial, color = Color.White, fontSize = fontSize, fontWeight = FontWeight.Bold)
    }
}

@Composable
fun PriceText(price: Int, fontSize: TextUnit = 16.sp) =
    T("%,d円".format(price), color = primary, fontSize = fontSize, fontWeight = FontWeight.ExtraBold)

@Composable
fun EmojiTile(emoji: String, size: Dp = 56.dp, fontSize: TextUnit = 26.sp, bg: Color = Color(0xFFFFF1EA)) {
    Box(Modifier.size(size).clip(RoundedCornerShape(10.dp)).background(bg), Alignment.Center) {
        T(emoji, fontSize = fontSize, textAlign = TextAlign.Center)
    }
}

/** Thin rule that separates rows stacked in a card. */
@Composable
fun VerticalDividerSpacer() = HorizontalDivider(Modifier.padding(vertical = 6.dp), color = Color(0xFFEEF0F3))

/** Notice dialog with an OK button that dismisses it. */
@Composable
fun NoticeDialog(text: String, onDismiss: () -> Unit) {
    // An outside tap, back press and the OK button all call onDismiss. The dialog stays on screen
    // while it is composed, so the caller must stop composing it for the dialog to close.
    AlertDialog(
        onDismissRequest = onDismiss,
        confirmButton = { TextButton(onClick = onDismiss, content = okLambda) },
        title = noticeLambda,
        text = { T(text, color = textMain, fontSize = 13.sp, lineHeight = 20.sp) },
    )
}
