/*
 * Computes practice progress for one subject from TopicService: the total number of questions, and
 * how many have a non-empty answer in the chosen practice mode.
 */
package com.rensania.adapp.viewmodel

import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.service.TopicService

data class PracticeStatsInfo(val totalCount: Int = 0, val answeredCount: Int = 0)

object SubjectViewModel {
    /** 该科目的题数，以及在 type（路由的 practiceType）对应模式下已作答的题数。 */
    fun getPracticeStats(subject: Int, type: String): PracticeStatsInfo {
        val mode = PracticeMode.of(type)
        val topics = TopicService.getTopics(subject)
        // A question counts as answered only when getAnswer(mode) is non-empty, so answers given
        // in another mode are ignored. For example, two ORDER answers give 2 for "order" but 0 for
        // "category".
        return PracticeStatsInfo(topics.size, topics.count { it.getAnswer(mode).isNotEmpty() })
    }
}
