/*
 * Shows one practice question at a time from the topic list that TopicService returns for a
 * subject and category, with the current position kept in PracticeSession. A tap on an option, or
 * the confirm button for multi-choice, calls submit. Submit records the choice under the mode from
 * practiceType, along with the seconds since PracticeSession.last. It then swaps an updated copy
 * of the topic into the local list so the verdict and explanation show at once. The bottom bar
 * moves PracticeSession.index or opens the answer card. On the last question it replaces this
 * screen with the result route, which carries the total, right and wrong counts and the elapsed
 * minutes.
 */
package com.rensania.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.data.model.Topic
import com.rensania.adapp.service.TopicService
import com.rensania.adapp.ui.theme.*
import com.rensania.adapp.viewmodel.PracticeSession

/** 题型名，下标为 type - 1。 */
val TopicTypeNames = listOf("判断题", "单选题", "多选题")

/** 该模式下的结果：未答为 null，答对 true，答错 false。 */
fun Topic.verdict(mode: PracticeMode): Boolean? = getAnswer(mode).ifEmpty { null }?.let { isCorrect(it) }

/**
 * Maps the practiceType route value to a display title; any value other than the three listed,
 * such as "category", gives 专项练习.
 */
fun practiceTypeName(practiceType: String) = when (practiceType) {
    "order" -> "顺序练习"
    "wrong" -> "错题练习"
    "collect" -> "收藏练习"
    else -> "专项练习"
}

/**
 * 答题页：判断、单选点选即判，多选勾选后确认；作答按 practiceType 的模式记录，已答的题回看时显示结果。
 */
@Composable
fun QuestionScreen(navController: NavController, practiceType: String, subjectType: Int, catType: String, catValue: String, catTitle: String) {
    // Answers are stored per mode, as the (mode to choice) entry in submit shows, so the same
    // topic can be answered separately in order practice and in wrong-question practice.
    val mode = PracticeMode.of(practiceType)
    // 首次进入才开始新的一组；从答题卡返回时已保存，不再重置题号。
    rememberSaveable { PracticeSession.start(catType, catValue); true }
    // The list is loaded once and held as state, so replace() can swap in edited copies without
    // reading the service again.
    var topics by remember { mutableStateOf(TopicService.getTopics(subjectType, catType, catValue)) }
    // Clamps the shared index to the list: with 10 topics a stored index of 12 shows question 10
    // (index 9), and an empty list gives 0, which getOrNull turns into null. picked below is keyed
    // on this index, so moving to another question clears the unconfirmed selection.
    val index = PracticeSession.index.coerceIn(0, maxOf(topics.size - 1, 0))
    // 多选题已勾选、尚未确认的选项字母
    var picked by remember(index) { mutableStateOf("") }

    Column(Modifier.fillMaxSize().background(pageBackground)) {
        // An empty catTitle falls back to the practice type name, e.g. "wrong" gives 错题练习.
        SubjectDetailTopBar(catTitle.ifEmpty { practiceTypeName(practiceType) }) { navController.popBackStack() }
        val topic = topics.getOrNull(index)
        if (topic == null) {
            Text("暂无题目", Modifier.fillMaxWidth().padding(40.dp), color = textHint, fontSize = 14.sp, textAlign = TextAlign.Center)
            // Leaving the Column here also drops the bottom bar, so an empty set has no navigation
            // buttons.
            return@Column
        }
        // An empty string means this topic is unanswered in the current mode; it decides the
        // option tints, whether options are clickable and whether the result card shows.
        val answered = topic.getAnswer(mode)
        // Builds a new list with the topic of the same id replaced, so the state write triggers
        // recomposition.
        fun replace(t: Topic) { topics = topics.map { if (it.id == t.id) t else it } }
        fun submit(choice: String) {
            val now = System.currentTimeMillis()
            // Elapsed time is whole seconds since the previous answer: last at 10:00:00.000 and
            // now at 10:00:45.900 gives 45.
            TopicService.answer(topic, mode, choice, (now - PracticeSession.last) / 1000)
            // Reset after each answer so the next question's time counts from this one.
            PracticeSession.last = now
            // Mirrors the stored answer in the local copy, because the list is not reloaded from
            // the service.
            replace(topic.copy(answers = topic.answers + (mode to choice)))
        }

        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(16.dp)) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // type is 1-based: 1 gives 判断题 and 3 gives 多选题.
                Text(
                    TopicTypeNames[topic.type - 1],
                    Modifier.clip(RoundedCornerShape(6.dp)).background(primarySoft).padding(horizontal = 8.dp, vertical = 3.dp),
                    color = primary, fontSize = 11.sp, fontWeight = FontWeight.Bold
                )
                Spacer(Modifier.width(8.dp))
                Text("${index + 1} / ${topics.size}", color = textHint, fontSize = 12.sp)
                Spacer(Modifier.weight(1f))
                Text(
                    if (topic.collected) "★ 已收藏" else "☆ 收藏",
                    Modifier.clickable {
                        // Both calls negate the same old flag, so the service and the local copy
                        // end up with the same value.
                        TopicService.setCollected(topic, !topic.collected)
                        replace(topic.copy(collected = !topic.collected))
                    },
                    color = if (topic.collected) warning else textSecondary, fontSize = 13.sp
                )
            }
            Spacer(Modifier.height(12.dp))
            Text(topic.question, color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Medium, lineHeight = 26.sp)
            Spacer(Modifier.height(16.dp))

            // Letters run from 'A' by option position, so the third option is 'C'.
            topic.options.forEachIndexed { i, option ->
                val letter = 'A' + i
                // 作答后：正确答案标绿，选错的标红；作答前：多选已勾选的标主色。
                val tint = when {
                    // After answering with answer "AC" and chosen "AB": A and C turn green and B
                    // turns red. Before answering, only multi-choice letters in picked get the
                    // primary tint.
                    answered.isEmpty() -> if (letter in picked) primary else null
                    letter in topic.answer -> success
                    letter in answered -> error
                    else -> null
                }
                Row(
                    Modifier
                        .fillMaxWidth()
                        .padding(bottom = 10.dp)
                        .card(tint?.copy(alpha = 0.08f) ?: cardSurface, tint ?: cardBorder)
                        .clickable(enabled = answered.isEmpty()) {
                            // Types other than 3 submit the tapped letter at once; multi-choice
                            // toggles it in picked, so tapping A with picked "AC" leaves "C".
                            if (topic.type != 3) submit("$letter")
                            else picked = if (letter in picked) picked.replace("$letter", "") else picked + letter
                        }
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(Modifier.size(28.dp).clip(CircleShape).background(tint ?: elevatedSurface), contentAlignment = Alignment.Center) {
                        Text("$letter", color = if (tint != null) onPrimary else textSecondary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(12.dp))
                    Text(option, color = textPrimary, fontSize = 15.sp)
                }
            }

            // 多选一项未选时确认无效，不算作答。
            if (answered.isEmpty() && topic.type == 3) {
                QuestionButton("确认答案", picked.isNotEmpty(), Modifier.fillMaxWidth()) {
                    // QuestionButton's filled flag only changes colours and the button stays
                    // clickable, so this guard is what ignores a confirm with nothing picked.
                    // Sorting makes picks C then A submit "AC".
                    if (picked.isNotEmpty()) submit(picked.toSortedSet().joinToString(""))
                }
            }

            if (answered.isNotEmpty()) {
                // The verdict is recomputed from the stored answer on each composition, so
                // reopening an answered question shows the same result.
                val right = topic.isCorrect(answered)
                val color = if (right) success else error
                Column(
                    Modifier
                        .fillMaxWidth()
                        .padding(top = 6.dp)
                        .card(edge = color.copy(alpha = 0.4f))
                        .padding(14.dp)
                ) {
                    Text(if (right) "回答正确" else "回答错误", color = color, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text("正确答案：${topic.answer}　你的答案：$answered", color = textSecondary, fontSize = 13.sp)
                    Spacer(Modifier.height(10.dp))
                    Text("解析", color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(topic.explain, color = textSecondary, fontSize = 14.sp, lineHeight = 22.sp)
                }
            }
        }

        // 底部：上一题 / 答题卡 / 下一题（最后一题为完成）
        val last = index == topics.size - 1
        Row(Modifier.fillMaxWidth().background(cardSurface).navigationBarsPadding().padding(horizontal = 16.dp, vertical = 10.dp)) {
            // Does nothing on the first question; otherwise it only writes PracticeSession.index,
            // which this screen reads for the question it shows.
            QuestionButton("上一题", false, Modifier.weight(1f)) { if (index > 0) PracticeSession.index = index - 1 }
            Spacer(Modifier.width(10.dp))
            QuestionButton("答题卡", false, Modifier.weight(1f)) {
                // Passes the current index so the answer card knows which question is open.
                navController.navigate("question_progress/$practiceType/$subjectType/$index")
            }
            Spacer(Modifier.width(10.dp))
            QuestionButton(if (last) "完成" else "下一题", true, Modifier.weight(1f)) {
                if (!last) PracticeSession.index = index + 1
                else {
                    // Each topic gives true, false or null (unanswered in this mode); null is
                    // counted as neither right nor wrong.
                    val verdicts = topics.map { it.verdict(mode) }
                    // Whole minutes since the set started, truncated: 90 seconds gives 1.
                    val minutes = (System.currentTimeMillis() - PracticeSession.started) / 60_000
                    // 结果页替换答题页，返回时回到进入练习前的页面。
                    navController.popBackStack()
                    // With 10 topics, 6 right and 2 wrong, the route ends in /10/6/2/<minutes>;
                    // the remaining 2 unanswered can be worked out as total minus both counts.
                    navController.navigate(
                        "practice_result/$practiceType/$subjectType/${topics.size}/${verdicts.count { it == true }}/${verdicts.count { it == false }}/$minutes"
                    )
                }
            }
        }
    }
}

/** 章节练习：该章的题，按顺序练习记录，题库 Tab 的章节进度据此计数。 */
@Composable
fun ChapterQuestionsScreen(navController: NavController, subjectType: Int, chapter: String) =
    QuestionScreen(navController, "order", subjectType, "chapter", chapter, chapter)

/** 圆角按钮：filled 为主色实底，否则浅底。 */
@Composable
fun QuestionButton(text: String, filled: Boolean, modifier: Modifier, onClick: () -> Unit) {
    // The whole rounded box is the click target; filled picks a primary background with onPrimary
    // text, otherwise an elevated surface with primary text colour.
    Box(
        modifier
            .clip(RoundedCornerShape(10.dp))
            .background(if (filled) primary else elevatedSurface)
            .clickable(onClick = onClick)
            .padding(vertical = 12.dp),
        contentAlignment = Alignment.Center
    ) {
        Text(text, color = if (filled) onPrimary else textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
    }
}
