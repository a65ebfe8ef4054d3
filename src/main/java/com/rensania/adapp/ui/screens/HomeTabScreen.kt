/*
 * Draws the home tab. A header shows the stored city and opens the city picker, a switch selects
 * the subject, and two grids of entry cards navigate by route. The switch holds subject 1 or 4 in
 * rememberSaveable state, and only the four theory-practice routes embed it. HomeEntries lays
 * entries out two per row, and SectionTitle draws the section headers, the first carrying the
 * switch.
 */
package com.rensania.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.*
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.ui.theme.*

/**
 * 「首页」 Tab：所选城市，以及其他页面没有的功能入口；科目切换只影响带科目的入口。
 */
@Composable
fun HomeTabScreen(navController: NavController) {
    val ctx = LocalContext.current
    // 从选城市页返回时本页重新组合，会读到新选的城市。
    val city = remember { readCity(ctx) } ?: "选择城市"
    // rememberSaveable keeps the chosen subject across configuration changes, starting from
    // subject 1.
    var subject by rememberSaveable { mutableIntStateOf(1) }

    // statusBarsPadding keeps the header below the status bar while the column scrolls.
    Column(
        Modifier
            .fillMaxSize()
            .background(pageBackground)
            .verticalScroll(rememberScrollState())
            .statusBarsPadding()
            .padding(horizontal = 20.dp, vertical = 16.dp)
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            Column(Modifier.weight(1f)) {
                Text("学练驾考通", color = textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(3.dp))
                Text("本地题库 · 离线刷题", color = textHint, fontSize = 12.sp)
            }
            // The pill opens the city_picker route and shows the placeholder text while no city is
            // stored.
            Row(
                Modifier
                    .clip(RoundedCornerShape(14.dp))
                    .background(accentSoft)
                    .clickable { navController.navigate("city_picker") }
                    .padding(horizontal = 12.dp, vertical = 6.dp)
            ) {
                Text(city, color = primaryDark, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                Text(" ›", color = primaryDark, fontSize = 12.sp)
            }
        }

        // The subject switch sits at the trailing end of the theory section title.
        SectionTitle("理论刷题") {
            // 科目切换（pill）
            Row(Modifier.clip(RoundedCornerShape(10.dp)).background(elevatedSurface).padding(3.dp)) {
                // Values 1 and 4 are the subject codes used in routes and queries.
                listOf(1 to "科目一", 4 to "科目四").forEach { (value, label) ->
                    val sel = subject == value
                    Text(
                        label,
                        Modifier
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (sel) cardSurface else Color.Transparent)
                            .clickable { subject = value }
                            .padding(horizontal = 13.dp, vertical = 6.dp),
                        color = if (sel) primary else textSecondary,
                        fontSize = 12.sp,
                        fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
        // Each route embeds the current subject, for example with subject 4 the exam card opens
        // simulation_exam?subjectType=4.
        HomeEntries(navController, listOf(
            Triple("题库练习", "顺序 · 题型 · 章节", "practice/$subject"),
            Triple("模拟考试", "限时全真模考", "simulation_exam?subjectType=$subject"),
            Triple("专项练习", "按类别集中练", "category_practice?subjectType=$subject"),
            Triple("难题攻克", "易错难题专练", "hard_question/$subject")
        ))
        // Empty trailing content, so nothing sits to the right of this title.
        SectionTitle("考试指南") {}
        // These routes take no subject and do not change with the switch.
        HomeEntries(navController, listOf(
            Triple("口诀速记", "十类考点口诀", "shorthand_mnemonic"),
            Triple("交通标志", "图标分类速记", "traffic_logo_category"),
            Triple("科目二", "场地五项要点", "subject_two"),
            Triple("科目三", "道路驾驶要点", "subject_three")
        ))
    }
}

/** 两列入口卡；每项为 (标题, 说明, 路由)。 */
@Composable
private fun HomeEntries(navController: NavController, entries: List<Triple<String, String, String>>) {
    // chunked(2) gives rows of two. Both lists passed here have four entries, so each gives two
    // rows.
    entries.chunked(2).forEach { pair ->
        Spacer(Modifier.height(10.dp))
        Row {
            pair.forEachIndexed { i, (name, desc, route) ->
                if (i > 0) Spacer(Modifier.width(10.dp))
                // 左列主色、右列琥珀色
                val color = if (i == 0) primary else warning
                // clickable comes before padding, so the whole card, padding included, is the tap
                // target.
                Row(
                    Modifier.weight(1f).card().clickable { navController.navigate(route) }.padding(12.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Box(
                        Modifier.size(34.dp).clip(RoundedCornerShape(9.dp)).background(color.copy(alpha = 0.12f)),
                        contentAlignment = Alignment.Center
                    ) {
                        // The badge shows one character: the first character of the name, or, for
                        // names that start with the subject prefix, the character after it, so 科目二
                        // shows 二.
                        Text(name.removePrefix("科目").take(1), color = color, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(10.dp))
                    Column {
                        Text(name, color = textPrimary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(2.dp))
                        Text(desc, color = textHint, fontSize = 11.sp)
                    }
                }
            }
        }
    }
}

/** 带短色条的小标题，右侧可放附加内容。 */
@Composable
internal fun SectionTitle(title: String, trailing: @Composable () -> Unit) {
    // Adds the gap above every section title, so callers need no spacing before it.
    Spacer(Modifier.height(22.dp))
    Row(verticalAlignment = Alignment.CenterVertically) {
        Box(Modifier.size(width = 3.dp, height = 15.dp).clip(RoundedCornerShape(2.dp)).background(primary))
        Spacer(Modifier.width(8.dp))
        // The weighted title takes the remaining width, which pushes trailing content to the right
        // edge.
        Text(title, Modifier.weight(1f), color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
        trailing()
    }
}
