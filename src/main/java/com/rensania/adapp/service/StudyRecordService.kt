/*
 * Keeps per-day totals of answered questions and seconds in the study_day table, through the DAO's
 * database. From those rows it derives the day list, total minutes and the streak. record
 * accumulates, so repeated calls on the same day add up.
 */
package com.rensania.adapp.service

import com.rensania.adapp.data.db.StudyTotals
import java.time.LocalDate

data class StudyDay(val day: LocalDate, val answered: Int, val minutes: Int)

/** 按天的学习记录：做题数与用时，存在题库数据库的 study_day 表。 */
object StudyRecordService {
    /**
     * Resolved on each use, so TopicService.init must have run first.
     */
    private val db get() = TopicService.getTopicDao().db

    fun record(answered: Int, seconds: Long, day: LocalDate = LocalDate.now()) {
        // Creates a zero row for the day if it is missing, so the UPDATE that follows always finds
        // a row.
        db.execSQL("INSERT OR IGNORE INTO study_day VALUES(?, 0, 0)", arrayOf(day.toString()))
        db.execSQL(
            "UPDATE study_day SET answered = answered + ?, seconds = seconds + ? WHERE day = ?",
            arrayOf(answered, seconds, day.toString())
        )
    }

    /** 已有作答却还没有任何学习记录时，把这些作答记到今天。 */
    fun ensureSeeded(totals: StudyTotals) {
        if (totals.answered > 0 && studyDays() == 0) record(totals.answered, 0)
    }

    /** 每天的记录，新的在前。 */
    fun days(): List<StudyDay> = db.rawQuery("SELECT day, answered, seconds FROM study_day ORDER BY day DESC", null).use { c ->
        generateSequence { if (c.moveToNext()) StudyDay(LocalDate.parse(c.getString(0)), c.getInt(1), c.getInt(2) / 60) else null }.toList()
    }

    fun studyDays() = days().size

    /**
     * Minutes are floored, for example 150 seconds gives 2.
     */
    fun totalMinutes(): Int = db.rawQuery("SELECT SUM(seconds) FROM study_day", null).use { it.moveToFirst(); it.getInt(0) / 60 }

    /** 连续学习天数：从今天（今天还没学则从昨天）往前数，到第一个没学的日子为止。 */
    fun streak(today: LocalDate = LocalDate.now()): Int {
        val days = days().map { it.day }.toSet()
        // Example: with records for yesterday and the day before but none today, counting starts
        // at yesterday and returns 2.
        var day = if (today in days) today else today.minusDays(1)
        var count = 0
        while (day in days) {
            count++
            day = day.minusDays(1)
        }
        return count
    }
}
