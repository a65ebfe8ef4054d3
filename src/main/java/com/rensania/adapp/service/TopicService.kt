/*
 * Serves as the screens' single entry point to the question bank. init opens the database and
 * builds the DAO, and the other calls turn category keys into WHERE fragments for it. Every call
 * except init needs init to have run, because the DAO is a lateinit field. answer saves a choice
 * and also adds one question and its seconds to today's study record.
 */
package com.rensania.adapp.service

import android.content.Context
import com.rensania.adapp.data.db.BankDatabase
import com.rensania.adapp.data.db.TopicDao
import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.data.model.Topic

/** 题库入口：MainActivity 启动时 init，之后各页面直接调用。 */
object TopicService {
    /** 考前密卷的套数：第 k 套取题号除以该数余 k 的题。 */
    const val PAPERS = 3

    private lateinit var dao: TopicDao

    fun init(context: Context) {
        // Opening the writable database runs BankDatabase.onCreate, and with it the JSON import,
        // when the file does not exist yet.
        dao = TopicDao(BankDatabase(context).writableDatabase)
    }

    fun getTopicDao() = dao

    /** type：1 判断，2 单选，3 多选。 */
    fun countTopicsByType(subject: Int, type: Int) = dao.count("subject = ? AND type = ?", subject, type)

    fun getChaptersWithCount(subject: Int) = dao.chapters(subject)

    fun getTopicsByChapter(subject: Int, chapter: String) = dao.topics("subject = ? AND chapter = ?", subject, chapter)

    fun getAllCollectedTopics() = dao.topics("collected = 1")

    /**
     * 一组题，catType/catValue 同路由 question/...?catType=&catValue=：空为该科目全部，type 题型，chapter 章节，
     * hard 难题，choice 精选 500 的第几套（1 高频 2 易错 3 冲刺），paper 考前密卷第几套，wrong 错题，collect 收藏。
     */
    fun getTopics(subject: Int, catType: String = "", catValue: String = ""): List<Topic> {
        // The subject clause comes first, so subject binds to the first placeholder, ahead of the
        // category arguments.
        val (where, args) = where(catType, catValue)
        return dao.topics("subject = ? AND $where", subject, *args)
    }

    fun countTopics(subject: Int, catType: String = "", catValue: String = ""): Int {
        val (where, args) = where(catType, catValue)
        return dao.count("subject = ? AND $where", subject, *args)
    }

    /**
     * An empty or unknown catType falls back to a clause that matches every row. For paper with
     * PAPERS 3, catValue "1" matches ids 1, 4 and 7, and catValue "3" matches ids with remainder
     * 0.
     */
    private fun where(catType: String, catValue: String): Pair<String, Array<Any>> = when (catType) {
        "type" -> "type = ?" to arrayOf(catValue)
        "chapter" -> "chapter = ?" to arrayOf(catValue)
        "hard" -> "hard = 1" to arrayOf()
        "choice" -> "c500 = ?" to arrayOf(catValue)
        "paper" -> "id % $PAPERS = CAST(? AS INTEGER) % $PAPERS" to arrayOf(catValue)
        "wrong" -> "wrong = 1" to arrayOf()
        "collect" -> "collected = 1" to arrayOf()
        else -> "1 = 1" to arrayOf()
    }

    /** 记下作答（答错进错题本），并把这一题和用时计入今天的学习记录。返回是否答对。 */
    fun answer(topic: Topic, mode: PracticeMode, choice: String, seconds: Long): Boolean {
        val correct = dao.saveAnswer(topic, mode, choice)
        // Counts as one answered question even when this topic and mode were answered before.
        StudyRecordService.record(1, seconds)
        return correct
    }

    fun setCollected(topic: Topic, collected: Boolean) = dao.setCollected(topic.id, collected)
}
