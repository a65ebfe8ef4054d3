/*
 * UI tests for the wrong book, favourites and study records. seed() passes the splash, answers the
 * first question of subjects 1 and 4 wrongly, and collects the second question of subject 1, all
 * through TopicService. listsOnly then checks that the given questions appear and the other seeded
 * ones do not.
 */
package com.rensania.adapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.performClick
import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.service.TopicService
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.time.LocalDate

/** 错题本、我的收藏与学习记录；作答和收藏由答题页产生，这里直接调用 TopicService 代替。 */
@RunWith(RobolectricTestRunner::class)
class WrongBookTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * These are lazy, so the bank is first read inside seed() after the splash has been passed.
     */
    private val wrong1 by lazy { TopicService.getTopics(1)[0] }
    private val wrong4 by lazy { TopicService.getTopics(4)[0] }
    private val kept by lazy { TopicService.getTopics(1)[1] }

    /** 两道题答错（科目一、科目四各一），另收藏一道。 */
    private fun seed() {
        rule.passSplash()
        // Uses the same wrong-letter choice as the other tests: B if the answer is A, otherwise A.
        listOf(wrong1, wrong4).forEach { TopicService.answer(it, PracticeMode.ORDER, if (it.answer == "A") "B" else "A", 30) }
        TopicService.setCollected(kept, true)
    }

    private fun listsOnly(vararg shown: String) {
        shown.forEach { rule.shows(it) }
        // Only the seeded questions that are not expected are checked for absence.
        listOf(wrong1, wrong4, kept).map { it.question }.filter { it !in shown }.forEach { rule.onAllNodesWithText(it).assertCountEquals(0) }
    }

    @Test
    fun wrongTabAndMineWrongBookListTheTwoWrongOnes() {
        seed()
        rule.tab("错题")
        listsOnly(wrong1.question, wrong4.question)
        rule.tab("我的")
        // Waits for a single node that has both 错题本 and 2, so the entry counts both wrong answers
        // across the two subjects.
        rule.waitUntil(5_000) { rule.onAllNodes(hasText("错题本") and hasText("2")).fetchSemanticsNodes().isNotEmpty() }
        rule.click("错题本")
        listsOnly(wrong1.question, wrong4.question)
    }

    @Test
    fun mineFavoritesListsTheCollectedOneOnly() {
        seed()
        rule.tab("我的")
        rule.click("我的收藏")
        listsOnly(kept.question)
    }

    @Test
    fun practiseFromWrongBookOpensWrongQuestions() {
        seed()
        rule.tab("错题")
        // Taps the first 练习 button. Wrong-question practice must open on subject 1's wrong
        // question, a set of one.
        rule.onAllNodesWithText("练习").onFirst().performClick()
        rule.shows("错题练习")
        rule.shows(wrong1.question)
        rule.shows("1 / 1")
    }

    @Test
    fun studyRecordsShowTodayWithAnsweredCount() {
        seed()
        rule.tab("我的")
        rule.click("学习记录")
        // Today's date is matched in the ISO form that LocalDate.toString() gives, together with
        // the two seeded answers.
        rule.shows(LocalDate.now().toString())
        rule.shows("做题 2 道")
    }

    @Test
    fun emptyWrongBookSaysSo() {
        rule.passSplash()
        rule.tab("错题")
        // With nothing answered, the wrong tab shows its empty message.
        rule.shows("暂无错题")
    }
}
