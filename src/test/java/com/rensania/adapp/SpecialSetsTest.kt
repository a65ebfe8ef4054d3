package com.rensania.adapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import com.rensania.adapp.service.TopicService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 精选 500、考前密卷、难题：每组题打开答题页时带着自己的 catType / catValue。 */
@RunWith(RobolectricTestRunner::class)
class SpecialSetsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun opens(row: String, catType: String, catValue: String) {
        rule.click(row)
        val nav = rule.appNavController()
        val args = nav.currentBackStackEntry!!.arguments!!
        assertEquals(listOf("category", catType, catValue), listOf("practiceType", "catType", "catValue").map { args.getString(it) })
        rule.runOnUiThread { nav.popBackStack() }
        rule.waitForIdle()
    }

    @Test
    fun choice500SetsOpenTheirQuestions() {
        rule.passSplash()
        rule.tab("题库")
        rule.click("精选 500 题")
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
        rule.openRoute("hard_question/1")
        val (hard, other) = TopicService.getTopics(1).partition { it.hard }
        hard.forEach { rule.onNodeWithText(it.question).assertExists() }
        other.forEach { rule.onNodeWithText(it.question).assertDoesNotExist() }
        opens("开始练习", "hard", "")
    }
}
