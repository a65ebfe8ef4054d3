/*
 * UI tests for the practice flows, with expected answers read from TopicService instead of written
 * into the test. The helpers turn a question's answer letters into option text, either a right
 * option or the first wrong one.
 */
package com.rensania.adapp

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.data.model.Topic
import com.rensania.adapp.service.TopicService
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** 练习：答题、答题卡、练习结果、章节与专项练习。答案都从题库读。 */
@RunWith(RobolectricTestRunner::class)
class PracticeTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Maps the first answer letter to an option index, so answer "C" gives options[2]. For a
     * multi-answer question this is only one of the right options.
     */
    private fun right(t: Topic) = t.options[t.answer[0] - 'A']
    /**
     * Returns the first option whose letter is not in the answer. first{} throws if every option
     * belongs to the answer.
     */
    private fun wrongIndex(t: Topic) = t.options.indices.first { 'A' + it !in t.answer }

    /** 点不在滚动区里的字（顶栏、底栏）。 */
    private fun press(text: String) {
        rule.onNodeWithText(text).performClick()
        rule.waitForIdle()
    }

    private fun openBank(card: String) {
        rule.passSplash()
        rule.tab("题库")
        rule.click(card)
    }

    @Test
    fun orderPracticeShowsVerdictsThenBankAndMineCountThem() {
        val t = TopicService.getTopics(1)
        // ▶ is the start button for order practice on the bank tab.
        openBank("▶")
        rule.click(right(t[0]))
        rule.shows("回答正确")
        rule.shows(t[0].explain)
        press("下一题")
        rule.click(t[1].options[wrongIndex(t[1])])
        rule.shows("回答错误")
        rule.shows(t[1].explain)
        // After one right and one wrong answer, the bank shows 2 answered and a chapter at 2/4. 我的
        // then shows 2 answered, 50% accuracy and 1 wrong question.
        press("‹")
        rule.shows("已练 2 / 20", true)
        rule.shows("2/4")
        rule.tab("我的")
        rule.shows("2")
        rule.shows("50%")
        rule.shows("1 题")
    }

    @Test
    fun singleChoiceCardOpensOnlySingleChoice() {
        // Type "2" is single choice. Its card must open that set alone, starting at 1 of its size.
        val single = TopicService.getTopics(1, "type", "2")
        openBank("单选题")
        rule.shows(single[0].question)
        rule.shows("1 / ${single.size}")
    }

    @Test
    fun answerSheetMarksAnsweredAndJumpsToTapped() {
        val t = TopicService.getTopics(1)
        // Seeds one right and one wrong answer with 0 seconds each. The answer sheet must then
        // count 1 right, 1 wrong and 18 unanswered out of 20.
        TopicService.answer(t[0], PracticeMode.ORDER, t[0].answer, 0)
        TopicService.answer(t[1], PracticeMode.ORDER, "${'A' + wrongIndex(t[1])}", 0)
        openBank("▶")
        press("答题卡")
        rule.shows("答对 1 · 答错 1 · 未答 18")
        // Tapping number 5 jumps to the fifth question, t[4].
        rule.click("5")
        rule.shows(t[4].question)
        rule.shows("5 / 20")
    }

    /** 多选：未选确认不算作答，少选算错，选全算对；完成后结果页是这组的真实计数。 */
    @Test
    fun multiChoiceRulesThenFinishOpensResultWithRealCounts() {
        val m = TopicService.getTopics(1, "type", "3")
        openBank("多选题")
        // Confirming with nothing selected must show no verdict and store no CATEGORY answer for
        // the first multi-choice question.
        rule.click("确认答案")
        rule.onAllNodesWithText("回答", true).assertCountEquals(0)
        assertEquals("", TopicService.getTopics(1, "type", "3")[0].getAnswer(PracticeMode.CATEGORY))
        // Selecting only one of the right options of a multi-choice question is judged wrong.
        rule.click(right(m[0]))
        rule.click("确认答案")
        rule.shows("回答错误")
        press("下一题")
        // Selecting the option for every answer letter is judged right.
        m[1].answer.forEach { rule.click(m[1].options[it - 'A']) }
        rule.click("确认答案")
        rule.shows("回答正确")
        press("完成")
        // The result counts only the two questions done in this group: 1 right and 1 wrong, which
        // is 50%.
        rule.shows("共 2 题 · 答对 1 · 答错 1 · 未答 0")
        rule.shows("50%")
    }

    @Test
    fun chapterPracticeMovesChapterDone() {
        // Uses the second chapter. Answering its first question right moves that chapter's
        // progress to 1 over its size.
        val chapter = TopicService.getChaptersWithCount(1)[1].first
        val t = TopicService.getTopics(1, "chapter", chapter)
        openBank(chapter)
        rule.click(right(t[0]))
        rule.shows("回答正确")
        press("‹")
        rule.shows("1/${t.size}")
    }

    @Test
    fun categoryPracticeOpensItsGroup() {
        // In subject 4 the judgement questions are type "1". The category page must show their
        // count and the first chapter.
        val judge = TopicService.getTopics(4, "type", "1")
        rule.passSplash()
        rule.click("科目四")
        rule.click("专项练习")
        rule.shows("${judge.size} 题")
        rule.shows(TopicService.getChaptersWithCount(4)[0].first)
        rule.click("判断题")
        rule.shows(judge[0].question)
        rule.shows("1 / ${judge.size}")
    }
}
