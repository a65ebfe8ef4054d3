package com.rensania.adapp

import androidx.compose.runtime.State
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.navigation.NavController
import com.rensania.adapp.service.TopicService
import com.rensania.adapp.ui.screens.examPassed
import com.rensania.adapp.ui.screens.examScore
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** AppNav 的 NavController：NavHost 的 BackHandler 登记在 Activity 上，它的回调里带着 navController。 */
fun AppRule.appNavController(): NavController {
    fun Any.field(name: String) = javaClass.getDeclaredField(name).apply { isAccessible = true }.get(this)
    return (activity.onBackPressedDispatcher.field("onBackPressedCallbacks") as Iterable<*>).firstNotNullOf {
        runCatching { (it!!.field("\$currentOnBack\$delegate") as State<*>).value!!.field("\$navController") as NavController }.getOrNull()
    }
}

/** 从首页打开路由（模拟考试、难题的入口在首页 Tab，属另一议题）。 */
fun AppRule.openRoute(route: String) {
    passSplash()
    runOnUiThread { appNavController().navigate(route) }
    waitForIdle()
}

/** 模拟考试与成绩页。 */
@RunWith(RobolectricTestRunner::class)
class ExamTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /** 屏上正显示的那道题（只在该科目里找）。 */
    private fun shown(subject: Int) =
        TopicService.getTopics(subject).single { rule.onAllNodesWithText(it.question).fetchSemanticsNodes().isNotEmpty() }

    private fun press(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    @Test
    fun twoRightOneWrongHandedInFails() {
        rule.openRoute("simulation_exam?subjectType=1")
        listOf(true, true, false).forEach { right ->
            val t = shown(1)
            (if (right) t.answer else if (t.answer == "A") "B" else "A").forEach { rule.click("$it") }
            if (t.type == 3) rule.click("确认")
        }
        press("交卷")
        press("确认交卷")
        rule.shows("不合格")
        listOf("${examScore(2, 20)}", "2", "1", "17").forEach { rule.onNodeWithText(it).assertExists() }
        assertEquals(1, TopicService.getTopicDao().getWrongQuestionStats(1).totalWrongQuestions)
        assertEquals("home", rule.appNavController().previousBackStackEntry?.destination?.route)
    }

    @Test
    fun timeUpHandsIn() {
        rule.openRoute("simulation_exam?subjectType=1")
        rule.mainClock.autoAdvance = false
        rule.mainClock.advanceTimeBy(45 * 60 * 1000L + 1000)
        rule.mainClock.autoAdvance = true
        rule.shows("不合格")
        listOf("20", "45").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun subjectFourDrawsSubjectFourQuestions() {
        rule.openRoute("simulation_exam?subjectType=4")
        val seen = (1..20).map { shown(4).also { _ -> if (it < 20) press("下一题") } }
        assertEquals(TopicService.getTopics(4).map { it.id }.toSet(), seen.map { it.id }.toSet())
    }
}

class ExamRuleTest {
    @Test
    fun scoreIsPercentOfCorrectAndPassMarkIs90() {
        assertEquals(10, examScore(2, 20))
        assertEquals(33, examScore(1, 3))
        assertEquals(0, examScore(0, 0))
        assertTrue(examPassed(examScore(45, 50)))
        assertFalse(examPassed(89))
    }
}
