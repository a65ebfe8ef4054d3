/*
 * Runs a timed mock exam and then shows its score. SimulationExamScreen draws a random set and
 * keeps choices in memory by question index, writing nothing to the database until hand-in. handIn
 * grades and saves each choice in exam mode, records the elapsed seconds, and navigates to
 * ExamResultScreen with all figures in the route, removing the exam from the back stack. The
 * result screen only displays those numbers and offers home or a new exam. examScore and
 * examPassed hold the scoring rule and the pass mark.
 */
package com.rensania.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.*
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.service.StudyRecordService
import com.rensania.adapp.service.TopicService
import com.rensania.adapp.ui.theme.*
import kotlinx.coroutines.delay

/**
 * Forty-five minutes in seconds. It is both the countdown start and the base for elapsed time.
 */
private const val EXAM_SECONDS = 45 * 60

/** 百分制：答对题数 × 100 / 总题数，向下取整，未答算错。 */
fun examScore(correct: Int, total: Int) = if (total > 0) correct * 100 / total else 0

/** 90 分及格。 */
fun examPassed(score: Int) = score >= 90

/**
 * Any value other than 1 gets the subject-four label.
 */
internal fun subjectName(subject: Int) = if (subject == 1) "科目一" else "科目四"

/**
 * 模拟考试：随机抽一套（科目一 100 题、科目四 50 题，题库不够则全抽），45 分钟倒计时，交卷前不显示对错。
 * 交卷或时间到：记下作答（答错进错题本）和用时，打开成绩页，考试出栈。
 */
@Composable
fun SimulationExamScreen(navController: NavController, subjectType: Int) {
    // Remembered without a key, so the draw stays fixed across recomposition. Subject 4 takes 50
    // questions and any other subject 100, or the whole bank when it holds fewer.
    val topics = remember { TopicService.getTopics(subjectType).shuffled().take(if (subjectType == 4) 50 else 100) }
    // Maps a question index to its chosen letters. A missing key means the question is unanswered.
    val choices = remember { mutableStateMapOf<Int, String>() }
    var index by remember { mutableIntStateOf(0) }
    var pick by remember { mutableStateOf("") } // 多选题未确认的选项
    // Seconds remaining, decremented by the effect below.
    var left by remember { mutableIntStateOf(EXAM_SECONDS) }
    // True while the hand-in confirmation dialog is showing.
    var asking by remember { mutableStateOf(false) }
    var handed by remember { mutableStateOf(false) }

    fun handIn() {
        // The guard stops a second grading when both the timer and the dialog trigger hand-in,
        // which would save the answers and the time twice.
        if (handed) return
        handed = true
        // Only answered questions are saved. Each call adds one answered question at 0 seconds to
        // today's record, and the elapsed time is added once below with an answered count of 0, so
        // no question is counted twice.
        val correct = choices.count { (i, c) -> TopicService.answer(topics[i], PracticeMode.EXAM, c, 0) }
        val seconds = EXAM_SECONDS - left
        StudyRecordService.record(0, seconds.toLong())
        // Example for subject 1: 100 questions, 80 answered, 72 right, 1800 seconds used gives
        // exam_result/1/72/100/72/8/30. popUpTo with inclusive removes the exam, so back from the
        // result never returns to a finished exam.
        navController.navigate("exam_result/$subjectType/${examScore(correct, topics.size)}/${topics.size}/$correct/${choices.size - correct}/${seconds / 60}") {
            popUpTo("simulation_exam?subjectType={subjectType}") { inclusive = true }
        }
    }
    fun go(i: Int) {
        // Clamps the index, so previous on the first question and next on the last do nothing.
        index = i.coerceIn(0, topics.lastIndex)
        // Loads any saved choice into the multi-select draft so it can be edited. An unanswered
        // question gives an empty draft.
        pick = choices[index] ?: ""
    }
    fun choose(c: String) {
        // Saving moves straight to the next question. On the last question the index stays put.
        choices[index] = c
        go(index + 1)
    }

    // 倒计时走协程时钟，到 0 自动交卷
    LaunchedEffect(Unit) {
        // The countdown runs on the composition's coroutine, so it stops if the screen leaves
        // composition. The Unit key makes the effect start once.
        while (left > 0) {
            delay(1000)
            left--
        }
        // Reached when the countdown hits 0. If hand-in already happened, the guard returns at
        // once.
        handIn()
    }

    Column(Modifier.fillMaxSize().background(pageBackground)) {
        SubjectDetailTopBar("${subjectName(subjectType)} · 模拟考试") { navController.popBackStack() }
        // With an empty draw, nothing below the top bar is drawn.
        val t = topics.getOrNull(index) ?: return@Column
        Row(Modifier.fillMaxWidth().background(cardSurface).padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
            Text("第 ${index + 1} / ${topics.size} 题", Modifier.weight(1f), textSecondary, 13.sp)
            // Example: 125 seconds left shows 02:05.
            Text("%02d:%02d".format(left / 60, left % 60), color = primary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.width(12.dp))
            ExamButton("交卷") { asking = true }
        }
        Column(Modifier.weight(1f).verticalScroll(rememberScrollState()).padding(20.dp)) {
            // Types 1, 2 and 3 pick the label at index type - 1.
            Text(listOf("判断题", "单选题", "多选题")[t.type - 1], color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold)
            Text(t.question, Modifier.padding(top = 6.dp, bottom = 16.dp), textPrimary, 17.sp, lineHeight = 26.sp)
            // 只标出所选，不标对错
            val chosen = if (t.type == 3) pick else choices[index] ?: ""
            // Option letters come from position: A for the first option, B for the second, and so
            // on.
            t.options.forEachIndexed { i, option ->
                val letter = "${'A' + i}"
                // For multi-select the highlight shows the unconfirmed draft. Other types show the
                // saved choice.
                val sel = letter in chosen
                Row(
                    Modifier.fillMaxWidth().padding(bottom = 10.dp)
                        .card(if (sel) accentSoft else cardSurface, if (sel) primary else cardBorder)
                        .clickable {
                            // Single-answer types save on tap and move on. Multi-select toggles a
                            // letter in the draft and keeps it sorted, so tapping B with draft
                            // "AC" gives "ABC".
                            if (t.type != 3) choose(letter)
                            else pick = if (sel) pick.replace(letter, "") else (pick + letter).toSortedSet().joinToString("")
                        }
                        .padding(14.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Text(letter, color = if (sel) primary else textSecondary, fontWeight = FontWeight.Bold)
                    Text(option, Modifier.padding(start = 12.dp), textPrimary, 15.sp)
                }
            }
            // Confirm is greyed and does nothing while the draft is empty.
            if (t.type == 3) ExamButton("确认", if (pick.isEmpty()) textHint else primary) { if (pick.isNotEmpty()) choose(pick) }
        }
        Row(Modifier.fillMaxWidth().background(cardSurface).padding(12.dp), Arrangement.SpaceBetween) {
            ExamButton("上一题") { go(index - 1) }
            // Navigating with these buttons leaves an unconfirmed multi-select draft unsaved.
            ExamButton("下一题") { go(index + 1) }
        }
        // 题号：当前题实底，已答浅底
        LazyRow(Modifier.background(cardSurface).padding(start = 12.dp, bottom = 12.dp)) {
            // Tapping a number jumps to that question and reloads its draft through go.
            items(topics.indices.toList()) { i ->
                Text(
                    "${i + 1}",
                    Modifier.padding(end = 6.dp).clip(RoundedCornerShape(8.dp))
                        .background(if (i == index) primary else if (i in choices) accentSoft else elevatedSurface)
                        .clickable { go(i) }.padding(12.dp, 8.dp),
                    if (i == index) onPrimary else textSecondary, 12.sp
                )
            }
        }
    }
    // Confirm calls handIn directly. Dismissing only closes the dialog, and the timer keeps
    // running.
    if (asking) AlertDialog(
        onDismissRequest = { asking = false },
        confirmButton = { TextButton(::handIn) { Text("确认交卷", color = primary) } },
        dismissButton = { TextButton({ asking = false }) { Text("继续答题", color = textSecondary) } },
        text = { Text("已答 ${choices.size} / ${topics.size} 题，确定交卷？") }
    )
}

/**
 * A text button whose background is the given color at 10 percent alpha, with the label in the
 * full color.
 */
@Composable
private fun ExamButton(text: String, color: Color = primary, onClick: () -> Unit) = Text(
    text,
    Modifier.clip(RoundedCornerShape(8.dp)).background(color.copy(alpha = 0.1f)).clickable(onClick = onClick).padding(16.dp, 7.dp),
    color, 14.sp, fontWeight = FontWeight.Bold
)

/** 成绩页：分数、合格与否、答对 / 答错 / 未答与用时。 */
@Composable
fun ExamResultScreen(navController: NavController, subjectType: Int, score: Int, total: Int, correct: Int, wrong: Int, minutes: Int) {
    val passed = examPassed(score)
    // 考试已出栈，下面一般就是首页；不在栈里时打开它
    val home = { if (!navController.popBackStack("home", false)) navController.navigate("home") }
    Column(Modifier.fillMaxSize().background(pageBackground), horizontalAlignment = Alignment.CenterHorizontally) {
        // Back in the top bar runs the same home action as the button below.
        SubjectDetailTopBar("考试成绩", home)
        Text("${subjectName(subjectType)} · 共 $total 题 · 90 分及格", Modifier.padding(top = 24.dp), textHint, 12.sp)
        Text("$score", color = if (passed) success else error, fontSize = 64.sp, fontWeight = FontWeight.Bold)
        Text(
            if (passed) "合格" else "不合格",
            Modifier.clip(RoundedCornerShape(6.dp)).background(if (passed) success else error).padding(12.dp, 4.dp),
            onPrimary, 14.sp, fontWeight = FontWeight.Bold
        )
        Row(
            Modifier.padding(20.dp).card().padding(vertical = 16.dp)
        ) {
            // Unanswered is derived as total minus correct minus wrong, for example 100 - 72 - 8 =
            // 20.
            listOf("答对" to correct, "答错" to wrong, "未答" to total - correct - wrong, "用时(分)" to minutes).forEach { (label, n) ->
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("$n", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Text(label, color = textHint, fontSize = 11.sp)
                }
            }
        }
        Row(Modifier.fillMaxWidth(), Arrangement.SpaceEvenly) {
            ExamButton("返回首页", onClick = home)
            ExamButton("再考一次") {
                // Pops the result page first, then opens a new exam, which makes a fresh random
                // draw.
                navController.popBackStack()
                navController.navigate("simulation_exam?subjectType=$subjectType")
            }
        }
    }
}
