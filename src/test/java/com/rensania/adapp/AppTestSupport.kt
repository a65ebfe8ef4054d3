/*
 * Extension helpers on the Compose test rule that the UI tests chain together to drive the app.
 * They wait out the splash, tap bottom tabs by content description, click text after scrolling to
 * it, and wait until text appears.
 */
package com.rensania.adapp

import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo

typealias AppRule = AndroidComposeTestRule<*, MainActivity>

/** 等启动页跳到首页（底部栏出现）。 */
fun AppRule.passSplash() {
    // The bottom bar's 我的 label appearing marks the home screen. The wait allows up to 10 seconds.
    waitUntil(10_000) { onAllNodesWithText("我的").fetchSemanticsNodes().isNotEmpty() }
}

fun AppRule.tab(label: String) = onNodeWithContentDescription(label).performClick()

/** 点一个文字（先滚动到可见），并等界面稳定。 */
fun AppRule.click(text: String, substring: Boolean = false) {
    // performScrollTo needs a scrollable ancestor, so tests use their own press helpers for text
    // in top and bottom bars.
    onNodeWithText(text, substring).performScrollTo().performClick()
    waitForIdle()
}

/**
 * Waits up to 5 seconds. On timeout waitUntil throws, which fails the test.
 */
fun AppRule.shows(text: String, substring: Boolean = false) =
    waitUntil(5_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
