/*
 * Creates the bank.db SQLite file at schema version 1 with three tables: topic, answer and
 * study_day. When the file is first created, it fills topic from a bundled JSON array. Later opens
 * skip the import, and an upgrade does nothing.
 */
package com.rensania.adapp.data.db

import android.content.ContentValues
import android.content.Context
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import org.json.JSONArray

/**
 * 本地题库。首次创建时从 assets/bank/topics.json 导入题目；作答、错题、收藏与学习记录也存在这里。
 */
class BankDatabase(private val context: Context) : SQLiteOpenHelper(context, "bank.db", null, 1) {

    override fun onCreate(db: SQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE topic(id INTEGER PRIMARY KEY, subject INTEGER, type INTEGER, chapter TEXT, " +
                "question TEXT, options TEXT, answer TEXT, explain TEXT, hard INTEGER, c500 INTEGER, " +
                "wrong INTEGER DEFAULT 0, collected INTEGER DEFAULT 0)"
        )
        // Holds one row per topic and practice mode. The composite key lets a later answer in the
        // same mode replace the earlier one.
        db.execSQL("CREATE TABLE answer(topic_id INTEGER, mode TEXT, choice TEXT, correct INTEGER, PRIMARY KEY(topic_id, mode))")
        db.execSQL("CREATE TABLE study_day(day TEXT PRIMARY KEY, answered INTEGER, seconds INTEGER)")
        // Reads the whole asset into memory. A missing asset or malformed JSON throws out of
        // onCreate.
        val bank = JSONArray(context.assets.open("bank/topics.json").bufferedReader().use { it.readText() })
        for (i in 0 until bank.length()) {
            val o = bank.getJSONObject(i)
            val options = o.getJSONArray("o")
            db.insert("topic", null, ContentValues().apply {
                // Ids come from array position, starting at 1, so the JSON order fixes the id
                // order that queries sort by.
                put("id", i + 1)
                put("subject", o.getInt("s"))
                put("type", o.getInt("t"))
                put("chapter", o.getString("c"))
                put("question", o.getString("q"))
                // Options are stored as one string joined with newlines, for example two options
                // become "first" newline "second". TopicDao splits them back on the same
                // character.
                put("options", (0 until options.length()).joinToString("\n") { options.getString(it) })
                put("answer", o.getString("a"))
                put("explain", o.getString("e"))
                // optInt returns 0 when the key is absent, so a missing h or g field means not
                // hard and no c500 group.
                put("hard", o.optInt("h"))
                put("c500", o.optInt("g"))
            })
        }
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
}
