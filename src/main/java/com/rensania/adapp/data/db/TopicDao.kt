/*
 * Runs the reads and writes on the topic and answer tables and builds Topic objects with their
 * per-mode answers attached. Callers pass WHERE fragments over topic columns plus positional
 * arguments, which are converted to strings and bound in order. Answers are saved per topic and
 * mode. A wrong answer also flags the topic row, and that flag feeds the wrong-question counts.
 */
package com.rensania.adapp.data.db

import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.data.model.Topic

/** answered：已作答次数（每题每种模式计一次）；accuracy：正确率，整数百分比。 */
data class StudyTotals(val answered: Int = 0, val accuracy: Int = 0)

data class WrongQuestionStats(val totalWrongQuestions: Int = 0)

/**
 * The db field is public so StudyRecordService can run its own SQL on the same connection.
 */
class TopicDao(val db: SQLiteDatabase) {

    /** where 只用 topic 表的列，参数按顺序绑定。 */
    fun topics(where: String, vararg args: Any): List<Topic> {
        // Every argument is bound as text, for example subject 1 becomes "1". SQLite applies the
        // integer column's affinity when comparing, so numeric filters still match.
        val bind = args.map { it.toString() }.toTypedArray()
        val answers = mutableMapOf<Int, MutableMap<PracticeMode, String>>()
        // Joins topic so the same WHERE fragment and bindings filter both queries. Answers are
        // grouped first by topic id, then by mode.
        db.rawQuery("SELECT topic_id, mode, choice FROM answer JOIN topic ON id = topic_id WHERE $where", bind).use { c ->
            while (c.moveToNext()) {
                answers.getOrPut(c.getInt(0)) { mutableMapOf() }[PracticeMode.valueOf(c.getString(1))] = c.getString(2)
            }
        }
        // Returns topics in id order. Each gets its own answers map, or an empty one when it has
        // no answers.
        return db.rawQuery("SELECT * FROM topic WHERE $where ORDER BY id", bind).use { c ->
            generateSequence { if (c.moveToNext()) c.toTopic(answers[c.int("id")].orEmpty()) else null }.toList()
        }
    }

    /**
     * COUNT(*) yields exactly one row, so moveToFirst is not checked.
     */
    fun count(where: String, vararg args: Any): Int =
        db.rawQuery("SELECT COUNT(*) FROM topic WHERE $where", args.map { it.toString() }.toTypedArray())
            .use { it.moveToFirst(); it.getInt(0) }

    /** 各章节及题数，按题目顺序。 */
    fun chapters(subject: Int): List<Pair<String, Int>> =
        db.rawQuery("SELECT chapter, COUNT(*) FROM topic WHERE subject = ? GROUP BY chapter ORDER BY MIN(id)", arrayOf("$subject"))
            .use { c -> generateSequence { if (c.moveToNext()) c.getString(0) to c.getInt(1) else null }.toList() }

    /** 记下该模式的作答；答错的题进入错题本。返回是否答对。 */
    fun saveAnswer(topic: Topic, mode: PracticeMode, choice: String): Boolean {
        // Correctness is judged before writing, so the stored flag matches the returned result.
        val correct = topic.isCorrect(choice)
        // INSERT OR REPLACE keeps only the latest choice per topic and mode, so answering again
        // overwrites the row instead of adding one.
        db.execSQL("INSERT OR REPLACE INTO answer VALUES(?, ?, ?, ?)", arrayOf(topic.id, mode.name, choice, if (correct) 1 else 0))
        // A right answer never clears the flag. Once a topic is answered wrong, it stays in the
        // wrong list.
        if (!correct) db.execSQL("UPDATE topic SET wrong = 1 WHERE id = ?", arrayOf(topic.id))
        return correct
    }

    fun setCollected(topicId: Int, collected: Boolean) =
        db.execSQL("UPDATE topic SET collected = ? WHERE id = ?", arrayOf(if (collected) 1 else 0, topicId))

    /**
     * Counts answer rows, so a topic answered in two modes counts twice.
     */
    fun getStudyTotals(): StudyTotals = db.rawQuery("SELECT COUNT(*), SUM(correct) FROM answer", null).use {
        it.moveToFirst()
        val answered = it.getInt(0)
        // Accuracy is a floored integer percentage, for example 7 correct of 9 gives 700 / 9 = 77.
        // The answered > 0 check avoids dividing by zero on an empty table.
        StudyTotals(answered, if (answered > 0) it.getInt(1) * 100 / answered else 0)
    }

    /** subject 为 null 时统计全部科目。 */
    fun getWrongQuestionStats(subject: Int?) = WrongQuestionStats(
        if (subject == null) count("wrong = 1") else count("wrong = 1 AND subject = ?", subject)
    )

    /**
     * Columns are looked up by name, so the column order of SELECT * does not matter.
     */
    private fun Cursor.int(column: String) = getInt(getColumnIndexOrThrow(column))
    private fun Cursor.text(column: String) = getString(getColumnIndexOrThrow(column))

    /**
     * Converts the 0/1 flags to booleans and splits the newline-joined options text back into a
     * list.
     */
    private fun Cursor.toTopic(answers: Map<PracticeMode, String>) = Topic(
        id = int("id"), subject = int("subject"), type = int("type"), chapter = text("chapter"),
        question = text("question"), options = text("options").split("\n"), answer = text("answer"),
        explain = text("explain"), hard = int("hard") == 1, wrong = int("wrong") == 1,
        collected = int("collected") == 1, answers = answers
    )
}
