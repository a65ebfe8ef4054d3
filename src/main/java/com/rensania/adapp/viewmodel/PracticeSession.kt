/*
 * Holds the question set being practised as process-wide mutable state, so another screen can
 * reload the same set through topics() and move index before returning. Call start() for each new
 * set before using topics(), because it resets index and both timestamps.
 */
package com.rensania.adapp.viewmodel

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.setValue
import com.rensania.adapp.service.TopicService

/**
 * 答题页正在做的这组题。答题卡的路由不带 catType，靠它取回同一组题；点题号时改 index 再返回答题页。
 */
object PracticeSession {
    var catType = ""
    var catValue = ""
    /**
     * index is Compose snapshot state, so composables that read it recompose when it changes.
     * catType and catValue are plain fields.
     */
    var index by mutableIntStateOf(0)

    /** 这组题开始的时间，算练习用时。 */
    var started = 0L

    /** 上一次作答（或开始）的时间，算每题用时。 */
    var last = 0L

    fun start(catType: String, catValue: String) {
        this.catType = catType
        this.catValue = catValue
        index = 0
        started = System.currentTimeMillis()
        last = started
    }

    /**
     * Queries TopicService again on every call with the stored filter, instead of caching the
     * list.
     */
    fun topics(subject: Int) = TopicService.getTopics(subject, catType, catValue)
}
