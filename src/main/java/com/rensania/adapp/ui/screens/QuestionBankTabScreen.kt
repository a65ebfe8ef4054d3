/*
 * A Compose screen for the question bank of one subject, where the subject values are 1 and 4. A
 * LaunchedEffect keyed on the selected subject loads practice statistics from SubjectViewModel and
 * per-type counts and chapter progress from TopicService. It writes them into local state, and the
 * state drives four stacked sections: the order-practice card, the type cards, the chapter list
 * and the special rows. Every tap navigates through a string route that carries the current
 * subject, so the routes must match the destinations registered with the NavController. Only the
 * subject is held with rememberSaveable. The loaded values use plain remember, so when the
 * composition is recreated they start from defaults and the effect loads them again.
 */
package com.rensania.adapp.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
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
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.service.TopicService
import com.rensania.adapp.ui.theme.accentSoft
import com.rensania.adapp.ui.theme.cardBorder
import com.rensania.adapp.ui.theme.cardSurface
import com.rensania.adapp.ui.theme.divider
import com.rensania.adapp.ui.theme.elevatedSurface
import com.rensania.adapp.ui.theme.gradientStart
import com.rensania.adapp.ui.theme.onPrimary
import com.rensania.adapp.ui.theme.pageBackground
import com.rensania.adapp.ui.theme.primary
import com.rensania.adapp.ui.theme.primaryDark
import com.rensania.adapp.ui.theme.success
import com.rensania.adapp.ui.theme.textArrow
import com.rensania.adapp.ui.theme.textHint
import com.rensania.adapp.ui.theme.textPrimary
import com.rensania.adapp.ui.theme.textSecondary
import com.rensania.adapp.ui.theme.warning
import com.rensania.adapp.ui.theme.warningSoft
import com.rensania.adapp.viewmodel.PracticeStatsInfo
import com.rensania.adapp.viewmodel.SubjectViewModel

/**
 * 题库 Tab：科目切换、顺序练习入口、题型专练、章节练习、精品专区。
 */

private val PrimaryTint = Color(0x1F126E63)

/**
 * subjectType only seeds the selected subject on the first composition. Afterwards
 * rememberSaveable keeps the user's pill choice, so a caller passing a different subjectType to an
 * existing screen does not switch it. isTab only decides whether the back arrow is drawn.
 */
@Composable
fun PracticeScreen(navController: NavController, subjectType: Int = 1, isTab: Boolean = false) {
    // This is the single source of truth for the subject: the effect key, the header text, the
    // pill highlight and every route read it.
    var subject by rememberSaveable { mutableIntStateOf(subjectType) }
    var stats by remember { mutableStateOf(PracticeStatsInfo()) }
    // The list holds single-choice, multiple-choice and true/false counts, in that order. Every
    // assignment keeps exactly three elements, which the typeCounts[0..2] reads in the type row
    // depend on.
    var typeCounts by remember { mutableStateOf(listOf(0, 0, 0)) }
    // Each Triple is (chapter name, total topics, topics answered in order mode).
    var chapters by remember { mutableStateOf<List<Triple<String, Int, Int>>>(emptyList()) }

    // Keyed on subject, so switching subjects cancels this load and starts a new one. Until the
    // new values are assigned, the screen keeps showing the previous subject's numbers. An
    // exception clears the stats, the type counts and chapters, so no earlier subject's numbers
    // stay under the new subject's name.
    LaunchedEffect(subject) {
        try {
            // These statistics are for the "order" practice mode, which is the same mode the entry
            // card navigates to and the chapter done-counts read.
            stats = SubjectViewModel.getPracticeStats(subject, "order")
            // 题型：2 单选，3 多选，1 判断
            typeCounts = listOf(
                TopicService.countTopicsByType(subject, 2),
                TopicService.countTopicsByType(subject, 3),
                TopicService.countTopicsByType(subject, 1)
            )
            // Only the first four chapters are kept, in the order getChaptersWithCount returns
            // them. The total comes from that call, while the done count is computed separately
            // for each chapter.
            chapters = TopicService.getChaptersWithCount(subject)
                .take(4)
                .map { (chapter, total) ->
                    val done = try {
                        // A topic counts as done when its ORDER-mode answer is non-empty. The
                        // inner try turns a failure for one chapter into 0 done, so the other
                        // chapters still show their progress.
                        TopicService.getTopicsByChapter(subject, chapter)
                            .count { it.getAnswer(PracticeMode.ORDER).isNotEmpty() }
                    } catch (e: Exception) { 0 }
                    Triple(chapter, total, done)
                }
        } catch (e: Exception) {
            stats = PracticeStatsInfo()
            typeCounts = listOf(0, 0, 0)
            chapters = emptyList()
        }
    }

    // Any subject value other than 1 is labelled 科目四.
    val subjectName = if (subject == 1) "科目一" else "科目四"
    // For example, 300 answered of 1200 gives 0.25, shown as 25%. A totalCount of 0 gives 0 rather
    // than dividing by zero. coerceIn keeps the bar fraction within 0..1 even if answeredCount
    // exceeds totalCount.
    val progressFraction = if (stats.totalCount > 0)
        (stats.answeredCount.toFloat() / stats.totalCount).coerceIn(0f, 1f)
    else 0f

    // The whole page is one vertically scrolling column, so all sections scroll together under the
    // status-bar-padded header.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
            .verticalScroll(rememberScrollState())
    ) {
        // 顶部标题区
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(start = 20.dp, top = 16.dp, end = 20.dp, bottom = 0.dp)
        ) {
            // 页面标题
            Row(verticalAlignment = Alignment.CenterVertically) {
                // 作为 Tab 时没有返回按钮，从首页打开时有。
                if (!isTab) {
                    // The arrow is a text glyph made clickable, and it pops the back stack of the
                    // NavController it was given.
                    Text(
                        "‹",
                        modifier = Modifier.size(30.dp).clickable { navController.popBackStack() },
                        color = textPrimary,
                        fontSize = 30.sp
                    )
                    Spacer(Modifier.width(4.dp))
                }
                // The weight pushes the subject pill to the right edge of the header row.
                Column(Modifier.weight(1f)) {
                    Text("题库", color = textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(3.dp))
                    Text(
                        "$subjectName · 共 ${stats.totalCount} 题",
                        color = textHint, fontSize = 12.sp
                    )
                }

                // 科目切换（pill）
                Row(
                    Modifier
                        .clip(RoundedCornerShape(10.dp))
                        .background(elevatedSurface)
                        .padding(3.dp),
                    verticalAlignment = Alignment.Top
                ) {
                    // Tapping a pill assigns its value to subject, which restarts the
                    // LaunchedEffect. Tapping the already-selected pill assigns the same value, so
                    // the state is unchanged and nothing reloads.
                    listOf(1 to "科目一", 4 to "科目四").forEach { (value, label) ->
                        val sel = subject == value
                        Box(
                            Modifier
                                .clip(RoundedCornerShape(8.dp))
                                .background(if (sel) cardSurface else Color.Transparent)
                                .then(if (sel) Modifier.border(1.dp, cardBorder, RoundedCornerShape(8.dp)) else Modifier)
                                .clickable { subject = value }
                                .padding(horizontal = 13.dp, vertical = 6.dp),
                            contentAlignment = Alignment.TopStart
                        ) {
                            Text(
                                label,
                                color = if (sel) primary else textSecondary,
                                fontSize = 12.sp,
                                fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal
                            )
                        }
                    }
                }
            }
        }

        Spacer(Modifier.height(18.dp))

        // 顺序练习入口卡
        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
                .padding(16.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(
                        "$subjectName · 顺序练习",
                        color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(4.dp))
                    // The percentage truncates: 0.259 shows as 25%.
                    Text(
                        "已练 ${stats.answeredCount} / ${stats.totalCount} 题 · ${(progressFraction * 100).toInt()}%",
                        color = textSecondary, fontSize = 12.sp
                    )
                }
                // The shadow is applied before the clip and uses clip = false, so the tinted glow
                // is drawn outside the rounded square; moving it after the clip would cut the
                // shadow off. Tapping opens order practice for the current subject.
                Box(
                    modifier = Modifier
                        .size(46.dp)
                        .shadow(
                            elevation = 8.dp,
                            shape = RoundedCornerShape(12.dp),
                            clip = false,
                            ambientColor = primary.copy(alpha = 0.4f),
                            spotColor = primary.copy(alpha = 0.4f)
                        )
                        .clip(RoundedCornerShape(12.dp))
                        .background(Brush.linearGradient(listOf(gradientStart, primaryDark)))
                        .clickable { navController.navigate("question/order/$subject") },
                    contentAlignment = Alignment.Center
                ) {
                    Text("▶", color = onPrimary, fontSize = 16.sp)
                }
            }
            Spacer(Modifier.height(13.dp))
            // This is the track, whose full width is 100%.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(5.dp)
                    .clip(RoundedCornerShape(50))
                    .background(elevatedSurface)
            ) {
                // The fill's width is the progressFraction share of the track, so a fraction of 0
                // draws nothing visible.
                Box(
                    Modifier
                        .fillMaxWidth(progressFraction)
                        .fillMaxHeight()
                        .clip(RoundedCornerShape(50))
                        .background(Brush.horizontalGradient(listOf(gradientStart, warning)))
                )
            }
        }

        Spacer(Modifier.height(20.dp))

        // 题型专练
        QbSectionTitle("题型专练")
        Spacer(Modifier.height(10.dp))

        Row(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp),
            verticalAlignment = Alignment.Top
        ) {
            // Each entry is (label, count, topic type code) paired with a colour. The type code
            // goes into the route's catValue and follows the 2/3/1 mapping used when counting, so
            // its order must match typeCounts.
            listOf(
                Triple("单选", typeCounts[0], 2) to primary,
                Triple("多选", typeCounts[1], 3) to warning,
                Triple("判断", typeCounts[2], 1) to success
            ).forEachIndexed { i, (data, color) ->
                val (label, count, type) = data
                // The spacer goes only between cards, not before the first one.
                if (i > 0) Spacer(Modifier.width(9.dp))
                Column(
                    Modifier
                        .weight(1f)
                        .clip(RoundedCornerShape(12.dp))
                        .background(color.copy(alpha = 0.08f))
                        .border(1.dp, color.copy(alpha = 0.18f), RoundedCornerShape(12.dp))
                        .clickable {
                            // The category route passes the filter as query parameters:
                            // catType=type with the numeric type code.
                            navController.navigate("question/category/$subject?catType=type&catValue=$type")
                        }
                        .padding(vertical = 13.dp),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Box(
                        Modifier
                            .size(24.dp)
                            .clip(RoundedCornerShape(7.dp))
                            .background(color.copy(alpha = 0.14f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The badge glyph is chosen by position in the list, not by the type code.
                        Text(
                            when (i) { 0 -> "单"; 1 -> "多"; else -> "判" },
                            color = color, fontSize = 12.sp, fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(Modifier.height(8.dp))
                    Text(count.toString(), color = textPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                    Spacer(Modifier.height(2.dp))
                    Text("${label}题", color = textHint, fontSize = 11.sp)
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // 章节练习
        QbSectionTitle("章节练习")
        Spacer(Modifier.height(10.dp))

        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
        ) {
            // The same text appears while loading, after the load fails (which clears chapters)
            // and when the subject has no chapters, because none of these cases is told apart.
            if (chapters.isEmpty()) {
                Text(
                    "正在加载章节…",
                    color = textSecondary, fontSize = 13.sp,
                    modifier = Modifier.padding(horizontal = 14.dp, vertical = 16.dp)
                )
            }
            // pct uses integer division: 7 done of 30 gives 700 / 30 = 23. A total of 0 gives 0.
            chapters.forEachIndexed { i, (chapter, total, done) ->
                val pct = if (total > 0) done * 100 / total else 0
                // The divider is drawn only between rows.
                if (i > 0) Box(Modifier.fillMaxWidth().height(1.dp).background(divider))
                Row(
                    Modifier
                        .fillMaxWidth()
                        .clickable {
                            // The chapter name is URI-encoded so that spaces, slashes or non-ASCII
                            // characters stay inside one path segment of the route.
                            navController.navigate(
                                "chapter_questions/$subject/${Uri.encode(chapter)}"
                            )
                        }
                        .padding(horizontal = 14.dp, vertical = 12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        Modifier
                            .size(28.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(accentSoft),
                        contentAlignment = Alignment.Center
                    ) {
                        // The number shown is the row's position among the displayed chapters, not
                        // an identifier from the data.
                        Text(
                            (i + 1).toString(),
                            color = primary, fontSize = 12.sp, fontWeight = FontWeight.Bold
                        )
                    }
                    Spacer(Modifier.width(11.dp))
                    Column(Modifier.weight(1f)) {
                        Text(
                            chapter, color = textPrimary, fontSize = 14.sp,
                            fontWeight = FontWeight.Medium, overflow = TextOverflow.Ellipsis,
                            maxLines = 1
                        )
                        Spacer(Modifier.height(6.dp))
                        Row(verticalAlignment = Alignment.CenterVertically) {
                            Box(
                                Modifier
                                    .weight(1f)
                                    .height(4.dp)
                                    .clip(RoundedCornerShape(50))
                                    .background(elevatedSurface)
                            ) {
                                // The integer percent is turned back into a fraction and clamped,
                                // so the bar never exceeds the track even if done is greater than
                                // total.
                                Box(
                                    Modifier
                                        .fillMaxWidth((pct / 100f).coerceIn(0f, 1f))
                                        .fillMaxHeight()
                                        .clip(RoundedCornerShape(50))
                                        .background(primary)
                                )
                            }
                            Spacer(Modifier.width(8.dp))
                            Text("${pct}%", color = primary, fontSize = 10.sp)
                        }
                    }
                    Spacer(Modifier.width(8.dp))
                    // The raw counts are shown next to the rounded-down percentage.
                    Text("$done/$total", color = textHint, fontSize = 11.sp)
                    Spacer(Modifier.width(4.dp))
                    Text("›", color = textArrow, fontSize = 18.sp)
                }
            }
        }

        Spacer(Modifier.height(20.dp))

        // 精品专区
        QbSectionTitle("精品专区")
        Spacer(Modifier.height(10.dp))

        Column(
            Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(12.dp))
                .background(cardSurface)
                .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
        ) {
            // 精选 500
            QbSpecialRow(
                title = "精选 500 题",
                subtitle = "高频 + 易错 + 冲刺三套连刷",
                color = primary,
                background = PrimaryTint,
                onClick = { navController.navigate("choice500/$subject") }
            )

            // This divider separates the two special rows.
            Box(Modifier.fillMaxWidth().height(1.dp).background(divider))

            // 考前密卷
            QbSpecialRow(
                title = "考前密卷",
                subtitle = "全真模拟冲刺 · 按套练习",
                color = warning,
                background = warningSoft,
                onClick = { navController.navigate("secrecy/$subject") }
            )
        }

        // The bottom spacer leaves room below the last card at the end of the scroll.
        Spacer(Modifier.height(28.dp))
    }
}

/**
 * Draws a small primary-coloured bar followed by a bold title. Its 20.dp horizontal padding
 * matches the cards, so the headings line up with the content below them.
 */
@Composable
private fun QbSectionTitle(title: String) {
    Row(
        Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(width = 3.dp, height = 15.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(primary)
        )
        Spacer(Modifier.width(8.dp))
        Text(
            title, color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold
        )
    }
}

/**
 * The whole row is one click target that calls onClick. color tints the badge glyph and background
 * fills the badge tile, so each caller passes a matching pair.
 */
@Composable
private fun QbSpecialRow(
    title: String,
    subtitle: String,
    color: Color,
    background: Color,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the touch area includes the padded region.
    Row(
        Modifier
            .fillMaxWidth()
            .clickable(onClick = onClick)
            .padding(horizontal = 14.dp, vertical = 14.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            Modifier
                .size(34.dp)
                .clip(RoundedCornerShape(9.dp))
                .background(background),
            contentAlignment = Alignment.Center
        ) {
            Text("练", color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        }
        Spacer(Modifier.width(11.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(3.dp))
            Text(subtitle, color = textHint, fontSize = 11.sp)
        }
        Text("›", color = textArrow, fontSize = 20.sp)
    }
}
