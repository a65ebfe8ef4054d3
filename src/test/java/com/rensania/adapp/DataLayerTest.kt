/*
 * Tests the data layer directly, without UI; TopicService.init runs on the Robolectric application
 * before each test. The tests check question counts by type, chapter and paper, how answers and
 * favourites feed totals and the wrong book, and how StudyRecordService counts days, minutes and
 * streaks. The zero-count assertions expect each test to start with no earlier answers.
 */
package com.rensania.adapp

import com.rensania.adapp.data.db.StudyTotals
import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.service.StudyRecordService
import com.rensania.adapp.service.TopicService
import com.rensania.adapp.viewmodel.SubjectViewModel
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.time.LocalDate

/** 题库导入后的计数、作答统计与学习记录的规则。 */
@RunWith(RobolectricTestRunner::class)
class DataLayerTest {
    @Before
    fun openBank() = TopicService.init(RuntimeEnvironment.getApplication())

    @Test
    fun countsByTypeChapterAndPaperCoverEachSubject() {
        // Only subjects 1 and 4 are checked. Each must split its questions across types 1 to 3
        // with none empty, across exactly five chapters, and across papers 1 to PAPERS with
        // nothing missing or counted twice.
        for (subject in listOf(1, 4)) {
            val all = TopicService.getTopics(subject)
            assert(all.all { it.subject == subject })
            assertEquals(all.size, (1..3).sumOf { TopicService.countTopicsByType(subject, it) })
            assert((1..3).all { TopicService.countTopicsByType(subject, it) > 0 })
            val chapters = TopicService.getChaptersWithCount(subject)
            assertEquals(5, chapters.size)
            assertEquals(all.size, chapters.sumOf { it.second })
            // Each chapter's listed count must equal the number of questions fetched for that
            // chapter.
            chapters.forEach { (chapter, n) -> assertEquals(n, TopicService.getTopicsByChapter(subject, chapter).size) }
            assertEquals(all.size, (1..TopicService.PAPERS).sumOf { TopicService.countTopics(subject, "paper", "$it") })
        }
    }

    @Test
    fun answersGiveTotalsWrongBookAndPracticeStatsPerMode() {
        // Destructures the first two questions of subject 1, so that subject must have at least
        // two.
        val (first, second) = TopicService.getTopics(1)
        TopicService.answer(first, PracticeMode.ORDER, first.answer, 30)
        // Picks a letter that differs from the stored answer: B when the answer is A, otherwise A.
        TopicService.answer(second, PracticeMode.ORDER, if (second.answer == "A") "B" else "A", 30)
        TopicService.setCollected(first, true)

        assertEquals(StudyTotals(2, 50), TopicService.getTopicDao().getStudyTotals())
        val dao = TopicService.getTopicDao()
        // Passing null, subject 1 and subject 4 gives 1, 1 and 0 wrong questions.
        assertEquals(listOf(1, 1, 0), listOf(null, 1, 4).map { dao.getWrongQuestionStats(it).totalWrongQuestions })
        // Only the wrongly answered question is in the "wrong" set; the correctly answered one is
        // not.
        assertEquals(listOf(second.id), TopicService.getTopics(1, "wrong").map { it.id })
        assertEquals(listOf(first.id), TopicService.getAllCollectedTopics().map { it.id })
        assertEquals(2, SubjectViewModel.getPracticeStats(1, "order").answeredCount)
        // Stats are kept per mode, so answers given in ORDER do not count for "category".
        assertEquals(0, SubjectViewModel.getPracticeStats(1, "category").answeredCount)
        assertEquals(0, SubjectViewModel.getPracticeStats(4, "order").answeredCount)
        // Two answers of 30 seconds each add up to 1 minute in total.
        assertEquals(1, StudyRecordService.totalMinutes())
    }

    @Test
    fun studyDaysAndStreakCountBackFromTodayOrYesterday() {
        val today = LocalDate.now()
        // Records 1, 2 and 4 days before today, skipping 3 days ago. Each day has 3 answers and
        // 600 seconds, which is 10 minutes each and 30 in total.
        listOf(1L, 2L, 4L).forEach { StudyRecordService.record(3, 600, today.minusDays(it)) }
        assertEquals(3, StudyRecordService.studyDays())
        assertEquals(30, StudyRecordService.totalMinutes())
        // With no record today, the streak counts back from yesterday. Days 1 and 2 are
        // consecutive and the gap at day 3 stops the count, giving 2.
        assertEquals(2, StudyRecordService.streak(today))
        StudyRecordService.record(1, 60, today)
        // A record for today extends that same run to 3.
        assertEquals(3, StudyRecordService.streak(today))
        // days() lists the newest day first.
        assertEquals(listOf(today, today.minusDays(1)), StudyRecordService.days().take(2).map { it.day })
    }

    @Test
    fun seedingRecordsEarlierAnswersOnlyOnce() {
        // Seeding with zero answers records no day at all.
        StudyRecordService.ensureSeeded(StudyTotals(0, 0))
        assertEquals(0, StudyRecordService.studyDays())
        // Seeding twice with the same totals still leaves a single day of 5 answers, so seeding
        // takes effect only once.
        StudyRecordService.ensureSeeded(StudyTotals(5, 80))
        StudyRecordService.ensureSeeded(StudyTotals(5, 80))
        assertEquals(5, StudyRecordService.days().single().answered)
    }
}
