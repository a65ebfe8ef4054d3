/*
 * Lists the practice groups for one subject in two cards, one by question type and one by chapter.
 * Each row shows its count and opens the question screen for that group. Counts are queried once
 * through TopicService and remembered. Each row carries the catType/catValue query string that
 * TopicService.getTopics later turns back into a filter, and the row title is passed along as
 * catTitle.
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
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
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
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.service.TopicService
import com.rensania.adapp.ui.theme.*

/** query：路由 question/category 的 catType 与 catValue。 */
private data class PracticeGroup(val title: String, val count: Int, val query: String)

/**
 * 专项练习：按题型、按章节分组，每组带题数，点开即练该组（专项练习模式记录）。
 */
@Composable
fun CategoryPracticeScreen(navController: NavController, subjectType: Int) {
    // Keyed on subjectType, so counts are queried again only when the subject changes. Type codes
    // are the list index plus one, so the second name in TopicTypeNames counts type 2.
    val groups = remember(subjectType) {
        listOf(
            "按题型" to TopicTypeNames.mapIndexed { i, name ->
                PracticeGroup(name, TopicService.countTopicsByType(subjectType, i + 1), "catType=type&catValue=${i + 1}")
            },
            "按章节" to TopicService.getChaptersWithCount(subjectType).map { (chapter, count) ->
                PracticeGroup(chapter, count, "catType=chapter&catValue=${Uri.encode(chapter)}")
            }
        )
    }

    Column(Modifier.fillMaxSize().background(pageBackground)) {
        // Back simply pops this screen.
        SubjectDetailTopBar("专项练习") { navController.popBackStack() }
        // The outer column scrolls, so both cards scroll together, however many chapters there
        // are.
        Column(Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(horizontal = 20.dp)) {
            groups.forEach { (label, rows) ->
                Spacer(Modifier.height(18.dp))
                Text(label, color = textHint, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Spacer(Modifier.height(8.dp))
                Column(
                    Modifier.fillMaxWidth().card()
                ) {
                    // Dividers go between rows only, never above the first.
                    rows.forEachIndexed { i, (title, count, query) ->
                        if (i > 0) RowDivider()
                        Row(
                            Modifier
                                .fillMaxWidth()
                                .clickable {
                                    // Example route for subject 1, type 2:
                                    // question/category/1?catType=type&catValue=2&catTitle=
                                    // followed by the encoded title. Chapter values and titles are
                                    // URI-encoded because they are free text placed in a query
                                    // string.
                                    navController.navigate(
                                        "question/category/$subjectType?$query&catTitle=${Uri.encode(title)}"
                                    )
                                }
                                .padding(horizontal = 15.dp, vertical = 14.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            // The weighted title takes the remaining width and is cut to one line
                            // with an ellipsis, so the count and arrow stay visible.
                            Text(title, Modifier.weight(1f), color = textPrimary, fontSize = 14.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                            Spacer(Modifier.width(8.dp))
                            Text("$count 题", color = textHint, fontSize = 12.sp)
                            Spacer(Modifier.width(6.dp))
                            Text("›", color = textArrow, fontSize = 18.sp)
                        }
                    }
                }
            }
            // Bottom gap so the last card does not touch the screen edge.
            Spacer(Modifier.height(28.dp))
        }
    }
}
