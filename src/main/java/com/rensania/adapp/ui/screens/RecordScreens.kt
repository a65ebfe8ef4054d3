/*
 * Lists the wrong-question book or favourites, and study statistics, on one shared skeleton:
 * RecordPage gives the top bar and scrolling body, and RecordTitle and RecordCard build each
 * section. Data is read from TopicService and StudyRecordService inside remember, so it is loaded
 * once each time the screen enters composition. Coming back after practice therefore shows fresh
 * data. The practice button sends the chosen category into the question route, where the same
 * value serves as practice type and category type.
 */
package com.rensania.adapp.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.service.StudyRecordService
import com.rensania.adapp.service.TopicService
import com.rensania.adapp.ui.theme.*

/**
 * 错题本；favorites 为 true 时是我的收藏。按科目列出题目，「练习」把该科目的这些题再做一遍。
 * showBack 为 false 时作为「错题」Tab，没有返回按钮。
 */
@Composable
fun WrongQuestionsScreen(navController: NavController, showBack: Boolean = true, favorites: Boolean = false) {
    // This one value is the TopicService category, the practiceType path segment and the catType
    // query, so the question screen picks the matching answer mode.
    val cat = if (favorites) "collect" else "wrong"
    // 每次进入本页都重新读取，练完返回时列表已是最新。
    val groups = remember {
        // Only subjects 1 and 4 are listed; each group is (subject, count shown, topics).
        listOf(1, 4).map { s ->
            val list = TopicService.getTopics(s, cat)
            // Favourites count the loaded list, while wrong questions take their count from the
            // DAO statistics rather than from the list size.
            Triple(s, if (favorites) list.size else TopicService.getTopicDao().getWrongQuestionStats(s).totalWrongQuestions, list)
        }
    }
    // takeIf gives null when showBack is false, which makes RecordPage draw the tab-style large
    // title with no back action.
    RecordPage(if (favorites) "我的收藏" else "错题本", navController.takeIf { showBack }) {
        Text(
            "共 ${groups.sumOf { it.second }} 题 · " + if (favorites) "答题时点星标收藏" else "答错的题自动收录",
            Modifier.padding(horizontal = 20.dp), color = textHint, fontSize = 12.sp
        )
        // The subject heading, its count and the practice button come first, then the card with
        // that subject's questions.
        groups.forEach { (s, count, list) ->
            RecordTitle(subjectName(s)) {
                Text("  $count 题", Modifier.weight(1f), color = textHint, fontSize = 12.sp)
                // The practice button is only shown when the subject has topics to practise.
                if (list.isNotEmpty()) Text(
                    "练习",
                    Modifier
                        .clip(RoundedCornerShape(8.dp))
                        .background(Brush.linearGradient(listOf(gradientStart, primaryDark)))
                        .clickable {
                            // The Chinese title goes into a query parameter, so it is URL-encoded.
                            val t = Uri.encode(if (favorites) "收藏练习" else "错题练习")
                            // No catValue is passed, so the question screen loads the whole
                            // category for subject s.
                            navController.navigate("question/$cat/$s?catType=$cat&catTitle=$t")
                        }
                        .padding(horizontal = 14.dp, vertical = 6.dp),
                    color = onPrimary, fontSize = 12.sp, fontWeight = FontWeight.Bold
                )
            }
            // An empty list replaces the rows with a single hint line.
            RecordCard(list.isEmpty(), if (favorites) "暂无收藏" else "暂无错题") {
                list.forEachIndexed { i, t ->
                    if (i > 0) RowDivider()
                    Row(Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 12.dp)) {
                        Text("${i + 1}.", color = primary, fontSize = 13.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.width(8.dp))
                        Column {
                            // Long questions are cut to two lines with an ellipsis; the full text
                            // is on the question screen.
                            Text(t.question, color = textPrimary, fontSize = 14.sp, maxLines = 2, overflow = TextOverflow.Ellipsis)
                            Spacer(Modifier.height(4.dp))
                            Text(
                                "${TopicTypeNames[t.type - 1]} · ${t.chapter}",
                                color = textHint, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis
                            )
                        }
                    }
                }
            }
        }
    }
}

/**
 * 学习记录：学习天数、连续天数、累计分钟，以及每天的做题数与用时（新的在前）。
 */
@Composable
fun StudyRecordsScreen(navController: NavController) {
    // The daily rows are read once per entry into this screen.
    val days = remember { StudyRecordService.days() }
    // Pairs of (value, label); each pair gets an equal-width column in the summary row below.
    val totals = remember {
        listOf(
            StudyRecordService.studyDays() to "学习天数",
            StudyRecordService.streak() to "连续天数",
            StudyRecordService.totalMinutes() to "累计分钟"
        )
    }
    RecordPage("学习记录", navController) {
        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Brush.linearGradient(listOf(accentSoft, cardSurface)))
                .border(1.dp, accentBorder, RoundedCornerShape(16.dp))
                .padding(vertical = 18.dp)
        ) {
            // weight(1f) splits the row into three equal columns, with the number above its label.
            totals.forEach { (n, label) ->
                Column(Modifier.weight(1f), horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("$n", color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(4.dp))
                    Text(label, color = textHint, fontSize = 11.sp)
                }
            }
        }
        RecordTitle("每日记录")
        RecordCard(days.isEmpty(), "还没有学习记录，做几道题就会记下") {
            days.forEachIndexed { i, d ->
                if (i > 0) RowDivider()
                Row(
                    Modifier.fillMaxWidth().padding(horizontal = 14.dp, vertical = 13.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // The day takes the remaining width, pushing the count and minutes to the
                    // right edge.
                    Text("${d.day}", Modifier.weight(1f), color = textPrimary, fontSize = 14.sp)
                    Text("做题 ${d.answered} 道", color = textSecondary, fontSize = 12.sp)
                    Spacer(Modifier.width(12.dp))
                    Text("${d.minutes} 分钟", color = textHint, fontSize = 12.sp)
                }
            }
        }
    }
}

/**
 * 页面骨架：作为路由时顶部是 SubjectDetailTopBar；nav 为 null（Tab）时只有大标题，没有返回。
 */
@Composable
private fun RecordPage(title: String, nav: NavController?, content: @Composable () -> Unit) {
    // Fills the screen with the page background; only the inner column scrolls, so the header
    // stays fixed.
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        // With a controller, the header is the shared top bar whose back action pops the stack.
        // Without one, only a large title is drawn, padded below the status bar because nothing
        // else reserves that space.
        if (nav != null) SubjectDetailTopBar(title) { nav.popBackStack() }
        else Text(
            title, Modifier.statusBarsPadding().padding(start = 20.dp, top = 16.dp),
            color = textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold
        )
        // Spacers above and below keep the first section clear of the header and the last card
        // clear of the screen edge.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState())) {
            Spacer(Modifier.height(12.dp))
            content()
            Spacer(Modifier.height(28.dp))
        }
    }
}

/**
 * Section header with a short primary bar and bold title; trailing runs inside the same RowScope,
 * so callers can use weight, as the count text does to push the practice button to the right edge.
 */
@Composable
private fun RecordTitle(title: String, trailing: @Composable RowScope.() -> Unit = {}) {
    Spacer(Modifier.height(18.dp))
    Row(Modifier.fillMaxWidth().padding(horizontal = 20.dp), verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(width = 3.dp, height = 15.dp).clip(RoundedCornerShape(2.dp)).background(primary))
        Spacer(Modifier.width(8.dp))
        Text(title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        trailing()
    }
    Spacer(Modifier.height(10.dp))
}

/** 白底圆角卡片；empty 时只显示一行提示。 */
@Composable
private fun RecordCard(empty: Boolean, emptyText: String, content: @Composable () -> Unit) {
    // Wraps either the empty hint or the caller's rows in one card inset 20 dp from each side.
    Column(Modifier.fillMaxWidth().padding(horizontal = 20.dp).card()) {
        if (empty) Text(emptyText, Modifier.padding(16.dp), color = textHint, fontSize = 13.sp) else content()
    }
}
