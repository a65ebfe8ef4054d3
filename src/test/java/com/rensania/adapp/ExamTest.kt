/*
 * Drives the mock exam through the real activity. The question on screen is found by matching
 * visible text against the subject's bank, answers are tapped by option letter, and the result
 * screen is checked for score and counts. ExamRuleTest checks the pure scoring functions without
 * UI.
 */
package com.rensania.adapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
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

    /** 从首页 Tab 的入口进入模拟考试。 */
    private fun openExam(subject: String) {
        rule.passSplash()
        rule.click(subject)
        rule.click("模拟考试")
    }

    @Test
    fun twoRightOneWrongHandedInFails() {
        openExam("科目一")
        listOf(true, true, false).forEach { right ->
            val t = shown(1)
            (if (right) t.answer else if (t.answer == "A") "B" else "A").forEach { rule.click("$it") }
            if (t.type == 3) rule.click("确认")
        }
        press("交卷")
        press("确认交卷")
        rule.shows("不合格")
        // With 2 right and 1 wrong out of 20, the result shows examScore(2, 20), which
        // ExamRuleTest fixes at 10. It also shows 2, 1 and 17, the unanswered remainder.
        listOf("${examScore(2, 20)}", "2", "1", "17").forEach { rule.onNodeWithText(it).assertExists() }
        assertEquals(1, TopicService.getTopicDao().getWrongQuestionStats(1).totalWrongQuestions)
        press("返回首页")
        rule.shows("理论刷题")
    }

    @Test
    fun timeUpHandsIn() {
        openExam("科目一")
        rule.mainClock.autoAdvance = false
        // Freezes the clock and jumps one second past 45 minutes so the timer runs out and hands
        // in on its own. autoAdvance is then restored so later waits can make progress.
        rule.mainClock.advanceTimeBy(45 * 60 * 1000L + 1000)
        rule.mainClock.autoAdvance = true
        rule.shows("不合格")
        listOf("20", "45").forEach { rule.onNodeWithText(it).assertExists() }
    }

    @Test
    fun subjectFourDrawsSubjectFourQuestions() {
        openExam("科目四")
        // Walks through 20 questions, pressing next on all but the last. It then checks that the
        // set seen equals subject 4's whole bank, so the exam draws only subject-4 questions and
        // covers all of them.
        val seen = (1..20).map { shown(4).also { _ -> if (it < 20) press("下一题") } }
        assertEquals(TopicService.getTopics(4).map { it.id }.toSet(), seen.map { it.id }.toSet())
    }
}

class ExamRuleTest {
    @Test
    fun scoreIsPercentOfCorrectAndPassMarkIs90() {
        // The score is a whole-number percentage of correct answers: 2 of 20 gives 10 and 1 of 3
        // gives 33. 0 of 0 gives 0 instead of failing on division.
        assertEquals(10, examScore(2, 20))
        assertEquals(33, examScore(1, 3))
        assertEquals(0, examScore(0, 0))
        // 45 of 50 scores 90 and passes, while 89 fails, so 90 is the lowest passing score.
        assertTrue(examPassed(examScore(45, 50)))
        assertFalse(examPassed(89))
    }
}
