/*
 * Offers three practice entry screens, curated sets, mock papers and hard questions, each counting
 * or loading topics for one subject from TopicService. The lookup is keyed on subjectType, so
 * changing the subject reloads it. Every screen is a SetPage holding SetRow entries, and a tap
 * calls openSet. openSet opens the question screen in the "category" practice type, with the set's
 * category type, value and encoded title in the query.
 */
package com.rensania.adapp.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.service.TopicService
import com.rensania.adapp.ui.theme.*

/** 在答题页按专项练习做一组题，catTitle 作标题。 */
private fun NavController.openSet(subject: Int, catType: String, catValue: String, title: String) =
    navigate("question/category/$subject?catType=$catType&catValue=$catValue&catTitle=${Uri.encode(title)}")

/** 精选 500：高频、易错、冲刺三套（catValue 1 / 2 / 3）。 */
@Composable
fun Choice500Screen(navController: NavController, subjectType: Int) {
    // One count per set, for catValue "1", "2" and "3" in the choice category.
    val counts = remember(subjectType) { (1..3).map { TopicService.countTopics(subjectType, "choice", "$it") } }
    SetPage(navController, "精选 500 题", "${subjectName(subjectType)} · 高频 + 易错 + 冲刺三套连刷") {
        listOf("高频", "易错", "冲刺").forEachIndexed { i, name ->
            SetRow(i, name, "共 ${counts[i]} 题", primary) {
                // Row index i maps to catValue i + 1, so 易错 (i = 1) opens set "2".
                navController.openSet(subjectType, "choice", "${i + 1}", "精选 500 · $name")
            }
        }
    }
}

/** 考前密卷：第 1 … PAPERS 套，按套练习。 */
@Composable
fun SecrecyScreen(navController: NavController, subjectType: Int) {
    // Counts one mock paper per number from 1 through TopicService.PAPERS, so the row count
    // follows that constant.
    val counts = remember(subjectType) { (1..TopicService.PAPERS).map { TopicService.countTopics(subjectType, "paper", "$it") } }
    SetPage(navController, "考前密卷", "${subjectName(subjectType)} · 全真模拟冲刺 · 按套练习") {
        counts.forEachIndexed { i, n ->
            SetRow(i, "第 ${i + 1} 套", "共 $n 题", warning) {
                navController.openSet(subjectType, "paper", "${i + 1}", "考前密卷 · 第 ${i + 1} 套")
            }
        }
    }
}

/** 难题：列出题库标记的难题，一键开练。 */
@Composable
fun HardQuestionScreen(navController: NavController, subjectType: Int) {
    val topics = remember(subjectType) { TopicService.getTopics(subjectType, "hard") }
    SetPage(navController, "难题攻克", "${subjectName(subjectType)} · 题库标记的难题") {
        // The start row uses index -1 for its badge, and an empty catValue, so the whole hard
        // category for the subject is opened.
        SetRow(-1, "开始练习", "共 ${topics.size} 题", error) { navController.openSet(subjectType, "hard", "", "难题攻克") }
        topics.forEach { t ->
            RowDivider()
            // Positional arguments here are colour and font size; the questions are listed only
            // and are not clickable.
            Text(t.question, Modifier.padding(14.dp, 12.dp), textPrimary, 13.sp)
        }
    }
}

/**
 * Top bar with back, a hint line, then one card whose content the caller fills as a ColumnScope.
 */
@Composable
private fun SetPage(navController: NavController, title: String, hint: String, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        SubjectDetailTopBar(title) { navController.popBackStack() }
        Column(Modifier.verticalScroll(rememberScrollState()).padding(20.dp)) {
            Text(hint, Modifier.padding(bottom = 10.dp), textHint, 12.sp)
            Column(Modifier.fillMaxWidth().card(), content = content)
        }
    }
}

/** i：行号，从 0 起；-1 为难题的开练行。 */
@Composable
private fun SetRow(i: Int, title: String, subtitle: String, color: Color, onClick: () -> Unit) {
    // Dividers go only before rows after the first, so indexes 0 and -1 get none; on the hard
    // screen the dividers between questions come from the caller.
    if (i > 0) RowDivider()
    Row(Modifier.fillMaxWidth().clickable(onClick = onClick).padding(14.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(color.copy(alpha = 0.12f)), Alignment.Center) {
            // A negative index shows the 难 badge instead of a 1-based number.
            Text(if (i < 0) "难" else "${i + 1}", color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Column(Modifier.weight(1f).padding(start = 11.dp)) {
            Text(title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Text(subtitle, Modifier.padding(top = 3.dp), textHint, 11.sp)
        }
        Text("›", color = textArrow, fontSize = 20.sp)
    }
}
