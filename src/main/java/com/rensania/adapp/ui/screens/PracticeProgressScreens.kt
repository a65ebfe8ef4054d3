/*
 * Provides two screens for a practice session. The answer sheet grades every question of the
 * current session in its mode and lets the user jump back to one. The result summary is built from
 * counts passed in the route. The sheet reads the topic list from PracticeSession and hands a
 * chosen question back by setting PracticeSession.index before popping. The result page computes
 * accuracy over answered questions only.
 */
package com.rensania.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.ui.theme.*
import com.rensania.adapp.viewmodel.PracticeSession

/**
 * 答题卡：当前这组题的每个题号，答对绿、答错红、未答白，当前题加主色框；点题号回到那一题。
 */
@Composable
fun QuestionProgressScreen(navController: NavController, practiceType: String, subjectType: Int, currentIndex: Int) {
    // Practice types other than order and exam are graded under the category mode.
    val mode = PracticeMode.of(practiceType)
    // Computed once for this visit. Below, true counts as right, false as wrong and null as
    // unanswered.
    val verdicts = remember { PracticeSession.topics(subjectType).map { it.verdict(mode) } }
    val right = verdicts.count { it == true }
    val wrong = verdicts.count { it == false }

    Column(Modifier.fillMaxSize().background(pageBackground)) {
        SubjectDetailTopBar("答题卡") { navController.popBackStack() }
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp)) {
            // Unanswered is the remainder, for example 20 questions with 12 right and 3 wrong
            // shows 5.
            Text("答对 $right · 答错 $wrong · 未答 ${verdicts.size - right - wrong}", color = textSecondary, fontSize = 13.sp)
            Spacer(Modifier.height(14.dp))
            // 每行 5 个，末行不足时用空位补齐，保持格子等宽。
            verdicts.chunked(5).forEachIndexed { row, items ->
                Row(Modifier.fillMaxWidth().padding(bottom = 12.dp), horizontalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Every row has five cells, so 12 questions give rows of 5, 5 and 2, with
                    // three weighted spacers padding the last row.
                    for (k in 0 until 5) {
                        // i indexes the whole list. The click writes it back, and the border
                        // compares it with currentIndex.
                        val i = row * 5 + k
                        if (k >= items.size) {
                            Spacer(Modifier.weight(1f))
                            continue
                        }
                        // Right maps to the success color, wrong to the error color, and
                        // unanswered to no tint.
                        val tint = when (items[k]) { true -> success; false -> error; null -> null }
                        // The current question gets a 2 dp primary border. Others get a 1 dp
                        // border in their tint, or the card border when untinted.
                        Box(
                            Modifier
                                .weight(1f)
                                .aspectRatio(1f)
                                .clip(CircleShape)
                                .background(tint?.copy(alpha = 0.12f) ?: cardSurface)
                                .border(if (i == currentIndex) 2.dp else 1.dp, if (i == currentIndex) primary else tint ?: cardBorder, CircleShape)
                                .clickable {
                                    // The chosen index goes back through the shared session object
                                    // rather than the route, and is set before popping.
                                    PracticeSession.index = i
                                    navController.popBackStack()
                                },
                            contentAlignment = Alignment.Center
                        ) {
                            Text("${i + 1}", color = tint ?: textSecondary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                        }
                    }
                }
            }
        }
    }
}

/**
 * 练习结果：正确率按已答的题计，另列总数、对错、未答与用时（分钟）。
 */
@Composable
fun PracticeResultScreen(navController: NavController, practiceType: String, subjectType: Int, total: Int, correct: Int, wrong: Int, time: Int) {
    // Unanswered questions are excluded from answered, so skipping questions does not lower
    // accuracy.
    val answered = correct + wrong
    // Example: 18 right and 2 wrong out of 30 gives 1800 / 20 = 90 percent. With nothing answered
    // it shows 0.
    val accuracy = if (answered > 0) correct * 100 / answered else 0

    Column(Modifier.fillMaxSize().background(pageBackground)) {
        SubjectDetailTopBar("练习结果") { navController.popBackStack() }
        Column(Modifier.fillMaxWidth().padding(20.dp)) {
            Column(
                Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(16.dp))
                    .background(Brush.linearGradient(listOf(gradientStart, primaryDark)))
                    .padding(vertical = 28.dp, horizontal = 20.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                Text(
                    "${practiceTypeName(practiceType)} · ${subjectName(subjectType)}",
                    color = Color(0xCCFFFFFF), fontSize = 12.sp
                )
                Spacer(Modifier.height(10.dp))
                Text("$accuracy%", color = onPrimary, fontSize = 44.sp, fontWeight = FontWeight.Bold)
                Text("正确率", color = Color(0xCCFFFFFF), fontSize = 12.sp)
                Spacer(Modifier.height(18.dp))
                // Unanswered is total minus answered, for example 30 - 20 = 10.
                Text("共 $total 题 · 答对 $correct · 答错 $wrong · 未答 ${total - answered}", color = onPrimary, fontSize = 14.sp)
                Spacer(Modifier.height(6.dp))
                Text("用时 $time 分钟", color = Color(0xCCFFFFFF), fontSize = 12.sp)
            }
            Spacer(Modifier.height(24.dp))
            // Return simply pops this page.
            QuestionButton("返回", true, Modifier.fillMaxWidth()) { navController.popBackStack() }
        }
    }
}
