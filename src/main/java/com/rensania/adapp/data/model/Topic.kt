/*
 * Defines a question and the practice modes its answers are kept under. PracticeMode.of maps route
 * strings to modes, and Topic.isCorrect grades a choice string against the answer letters as sets,
 * so "DCA" matches "ACD".
 */
package com.rensania.adapp.data.model

/** 作答记录按练习模式分开保存：顺序（含章节）练习、专项练习、模拟考试。 */
enum class PracticeMode {
    /**
     * Constant names are stored as text in the answer table and read back with valueOf, so
     * renaming a constant breaks existing rows.
     */
    ORDER, CATEGORY, EXAM;

    companion object {
        /** 路由里的 practiceType："order"、"exam"，其余都按专项练习记录。 */
        fun of(practiceType: String) = when (practiceType) {
            "order" -> ORDER
            "exam" -> EXAM
            else -> CATEGORY
        }
    }
}

/**
 * 一道题。type：1 判断，2 单选，3 多选；answer 为选项字母，如 "A"、"ACD"。
 */
data class Topic(
    val id: Int,
    val subject: Int,
    val type: Int,
    val chapter: String,
    val question: String,
    val options: List<String>,
    val answer: String,
    val explain: String,
    val hard: Boolean,
    val wrong: Boolean,
    val collected: Boolean,
    val answers: Map<PracticeMode, String> = emptyMap()
) {
    /** 该模式下已作答的选项，未作答为空串。 */
    fun getAnswer(mode: PracticeMode) = answers[mode] ?: ""

    /** 选项须与答案完全一致：多选少选、错选都算错。 */
    fun isCorrect(choice: String) = choice.toSortedSet() == answer.toSortedSet()
}
