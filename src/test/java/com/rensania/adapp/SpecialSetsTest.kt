/*
 * UI tests that each special set opens the practice screen on its own questions. opens() fetches
 * the expected subject-1 set by catType and catValue, taps the row, and checks the first question
 * and the 1 / n counter. It then goes back with the top bar arrow.
 */
package com.rensania.adapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensania.adapp.service.TopicService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 精选 500、考前密卷、难题：每组题打开答题页时带着自己的 catType / catValue。 */
@RunWith(RobolectricTestRunner::class)
class SpecialSetsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** 点开一组，答题页从这组的第一题开始，题数是这组的题数；再返回。 */
    private fun opens(row: String, catType: String, catValue: String) {
        val set = TopicService.getTopics(1, catType, catValue)
        rule.click(row)
        rule.shows(set[0].question)
        rule.shows("1 / ${set.size}")
        // The back arrow is clicked without scrolling because it sits in the top bar.
        rule.onNodeWithText("‹").performClick()
        rule.waitForIdle()
    }

    @Test
    fun choice500SetsOpenTheirQuestions() {
        rule.passSplash()
        rule.tab("题库")
        rule.click("精选 500 题")
        // Rows are matched to a catValue by position: 高频 is "1", 易错 "2" and 冲刺 "3". Each row's
        // count is checked before it is opened.
        listOf("高频", "易错", "冲刺").forEachIndexed { i, name ->
            rule.shows("共 ${TopicService.countTopics(1, "choice", "${i + 1}")} 题", true)
            opens(name, "choice", "${i + 1}")
        }
    }

    @Test
    fun secrecyPapersOpenTheirQuestions() {
        rule.passSplash()
        rule.tab("题库")
        rule.click("考前密卷")
        (1..TopicService.PAPERS).forEach { opens("第 $it 套", "paper", "$it") }
    }

    @Test
    fun hardListsOnlyHardQuestions() {
        rule.passSplash()
        rule.click("难题攻克")
        // Every hard question of subject 1 must be listed and no other. The hard set is opened
        // with an empty catValue.
        val (hard, other) = TopicService.getTopics(1).partition { it.hard }
        hard.forEach { rule.onNodeWithText(it.question).assertExists() }
        other.forEach { rule.onNodeWithText(it.question).assertDoesNotExist() }
        opens("开始练习", "hard", "")
    }
}
