/*
 * Test helper: drives the running app through the Compose test rule the way a person would
 * (tap a text, type into a labelled field, go back) and reads what the screen shows.
 */
package com.fentalin.jiazheng

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasClickAction
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isRoot
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.test.core.app.ApplicationProvider
import android.content.Context
import com.fentalin.jiazheng.data.AppRepository
import java.io.File
import org.junit.Rule
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts MainActivity on a fresh repository (no singleton, no data file) for each test. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    @get:Rule(order = 0) val fresh = object : ExternalResource() {
        override fun before() {
            AppRepository::class.java.getDeclaredField("inst").apply { isAccessible = true }.set(null, null)
            File(ApplicationProvider.getApplicationContext<Context>().filesDir, "fentalin_data.json").delete()
        }
    }
    @get:Rule(order = 1) val rule = createAndroidComposeRule<MainActivity>()
    val w by lazy { Walk(rule) }

    /** Past the splash and signed in with LINE, on the home page. */
    fun lineHome() { w.step("wait 2000"); w.tap("LINEでログイン") }
}

class Walk(val rule: AndroidComposeTestRule<*, MainActivity>) {
    val repo: AppRepository get() = AppRepository.get(rule.activity)

    /** Every text on screen (dialogs included), one per line, taps in [brackets], fields as «label: value». */
    fun screen(): String {
        rule.waitForIdle()
        val out = StringBuilder()
        fun visit(n: SemanticsNode) {
            val c = n.config
            val text = c.getOrNull(SemanticsProperties.Text)?.joinToString(" ")
            val edit = c.getOrNull(SemanticsProperties.EditableText)
            when {
                edit != null -> out.append("«${text ?: ""}: $edit»\n")
                text != null -> out.append(if (c.contains(androidx.compose.ui.semantics.SemanticsActions.OnClick)) "[$text]\n" else "$text\n")
            }
            n.children.forEach { visit(it) }
        }
        rule.onAllNodes(isRoot()).fetchSemanticsNodes().forEach { visit(it) }
        return out.toString()
    }

    fun has(text: String) = text in screen()

    /** Taps the first node showing text (exact, else part of its texts joined; tappable ones first), scrolling to it when needed. */
    fun tap(text: String) {
        rule.waitForIdle()
        fun shown(exact: Boolean) = SemanticsMatcher("shows $text") { n ->
            val t = n.config.getOrNull(SemanticsProperties.Text)?.joinToString(" ") ?: ""
            if (exact) t == text else text in t
        }
        // A tappable exact match first, then any exact match, then the same for a part of a text.
        val m = listOf(true, false).flatMap { listOf(shown(it) and hasClickAction(), shown(it)) }
            .firstOrNull { rule.onAllNodes(it).fetchSemanticsNodes().isNotEmpty() } ?: shown(false)
        if (rule.onAllNodes(m).fetchSemanticsNodes().isEmpty())
            rule.onAllNodes(hasScrollToNodeAction()).fetchSemanticsNodes().indices.forEach { i ->
                runCatching { rule.onAllNodes(hasScrollToNodeAction())[i].performScrollToNode(m) }
            }
        val node = rule.onAllNodes(m).onFirst()
        runCatching { node.performScrollTo() }
        node.performClick()
        rule.waitForIdle()
    }

    /** Replaces the text of the field whose label shows label. */
    fun type(label: String, text: String) {
        val node = rule.onAllNodes(hasSetTextAction() and hasText(label, substring = true)).onFirst()
        runCatching { node.performScrollTo() }
        node.performTextReplacement(text)
        rule.waitForIdle()
    }

    fun back() {
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /** One step of a walk: "tap TEXT", "type LABEL = TEXT", "back", "wait MS", "sleep MS" or "show". */
    fun step(line: String) {
        val cmd = line.substringBefore(' ').trim(); val arg = line.substringAfter(' ', "").trim()
        when (cmd) {
            "tap" -> tap(arg)
            "type" -> type(arg.substringBefore('=').trim(), arg.substringAfter('=').trim())
            "back" -> back()
            "wait" -> rule.mainClock.advanceTimeBy(arg.toLong())
            "sleep" -> Thread.sleep(arg.toLong())
            "show", "" -> {}
            else -> error("unknown step: $line")
        }
    }
}
