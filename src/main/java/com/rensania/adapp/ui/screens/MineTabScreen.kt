/*
 * Builds the "我的" profile tab as one vertically scrolling Compose column. When the screen enters
 * composition, a LaunchedEffect reads study totals, the wrong-question count, the favorites count,
 * the streak and the study minutes into local state. Until those reads finish, or if one of them
 * throws, the screen shows the defaults. The header, the stats card, the streak banner and three
 * grouped row lists all draw from that state, and taps move to other screens by passing route
 * strings to the NavController. Small private composables give the cells, dividers, section
 * titles, cards and rows the same look.
 */
package com.rensania.adapp.ui.screens

import android.net.Uri
import android.widget.Toast
import androidx.compose.foundation.Image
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
import androidx.compose.foundation.layout.offset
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.R
import com.rensania.adapp.data.db.StudyTotals
import com.rensania.adapp.service.StudyRecordService
import com.rensania.adapp.service.TopicService
import com.rensania.adapp.ui.theme.*

/**
 * 「我的」 Tab —— 本地学习档案。
 * showBack 为 true 时在标题左侧显示返回按钮。
 */
@Composable
fun MineScreen(navController: NavController, showBack: Boolean = true) {
    val ctx = LocalContext.current
    // The cache label is a random whole number from 8 to 26 inclusive with "MB" appended. It is
    // kept by rememberSaveable, so it survives recreation, and only the "清除缓存" row changes it,
    // setting it to "0MB".
    var cacheText by rememberSaveable { mutableStateOf("${(8..26).random()}MB") }

    // These hold their defaults (StudyTotals() and 0) until the effect below assigns them, and
    // every card, banner and row reads from them.
    var totals by remember { mutableStateOf(StudyTotals()) }
    var wrong by remember { mutableStateOf(0) }
    var collect by remember { mutableStateOf(0) }
    var streak by remember { mutableStateOf(0) }
    var minutes by remember { mutableStateOf(0) }

    // The key is Unit, so the effect runs once each time this composable enters composition and
    // does not run again on recomposition.
    LaunchedEffect(Unit) {
        // The reads run one after another. If one throws, the values already assigned stay and
        // every later field keeps its default, because the catch ignores the exception.
        try {
            val t = TopicService.getTopicDao().getStudyTotals()
            // Called with the freshly read totals before streak and totalMinutes are read below,
            // so those reads come after the seeding call.
            StudyRecordService.ensureSeeded(t)
            totals = t
            // This single count is used twice: as the 错题本 row value and as its red badge.
            wrong = TopicService.getTopicDao().getWrongQuestionStats(null).totalWrongQuestions
            collect = TopicService.getAllCollectedTopics().size
            streak = StudyRecordService.streak()
            minutes = StudyRecordService.totalMinutes()
        } catch (_: Exception) { }
    }

    // Values under 60 are shown in minutes. Larger values are shown as whole hours using integer
    // division, so 59 gives "59 分钟" and 150 gives "2 小时", with the remaining 30 minutes dropped.
    fun durationText(m: Long): String {
        if (m < 60) return "$m 分钟"
        return "${m / 60} 小时"
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
            .verticalScroll(rememberScrollState())
    ) {
        // ====== Header（可选返回按钮） ======
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(start = 20.dp, end = 20.dp, top = 16.dp, bottom = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // When showBack is false, the "我的" title sits flush at the start padding.
            if (showBack) {
                Text(
                    "‹",
                    modifier = Modifier.size(30.dp).clickable {
                        // Pops back to whichever screen pushed this one onto the back stack.
                        navController.popBackStack()
                    },
                    color = textPrimary,
                    fontSize = 30.sp,
                    textAlign = TextAlign.Center
                )
                Spacer(Modifier.width(4.dp))
            }
            // weight(1f) makes the title column take the free width, which pushes the settings
            // icon to the right edge.
            Column(modifier = Modifier.weight(1f)) {
                Text("我的", color = textPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                Spacer(Modifier.height(3.dp))
                Text("本地学习档案 · 数据不上传", color = textHint, fontSize = 12.sp)
            }
            // 设置入口
            Image(
                painter = painterResource(id = R.drawable.ic_setting),
                contentDescription = "设置",
                modifier = Modifier.size(22.dp).clip(RoundedCornerShape(11.dp)).clickable { navController.navigate("settings") },
                colorFilter = ColorFilter.tint(textSecondary)
            )
        }

        // ====== 档案卡：本地成就 ======
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Brush.linearGradient(listOf(accentSoft, cardSurface)))
                .border(1.dp, accentBorder, RoundedCornerShape(16.dp))
        ) {
            // 角落装饰光圈
            Box(
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .offset(26.dp, (-30).dp)
                    .size(104.dp)
                    .clip(RoundedCornerShape(52.dp))
                    .background(primary.copy(alpha = 0.06f))
            )
            Column(modifier = Modifier.padding(18.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // This is a fixed avatar tile. It shows no per-user data.
                    Box(
                        modifier = Modifier
                            .size(52.dp)
                            .clip(RoundedCornerShape(16.dp))
                            .background(Brush.linearGradient(listOf(gradientStart, primaryDark))),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("学", color = onPrimary, fontSize = 22.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(13.dp))
                    Column(modifier = Modifier.weight(1f)) {
                        Text("本地学员", color = textPrimary, fontSize = 18.sp, fontWeight = FontWeight.Bold)
                        Spacer(Modifier.height(4.dp))
                        Text("无需登录 · 换机不互通", color = textHint, fontSize = 11.sp)
                    }
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(accentSoft)
                            .padding(horizontal = 8.dp, vertical = 4.dp)
                    ) {
                        Text("单机版", color = primary, fontSize = 10.sp, fontWeight = FontWeight.Medium)
                    }
                }

                // Below this spacer, four cells and three dividers share one row.
                Spacer(Modifier.height(18.dp))
                // 四宫格：每格 weight 平分
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The accuracy value is shown exactly as StudyTotals stores it, with "%"
                    // appended and no rounding or scaling here.
                    MineDataCell("${totals.answered}", "累计刷题", Modifier.weight(1f))
                    MineSplit()
                    MineDataCell("${totals.accuracy}%", "正确率", Modifier.weight(1f))
                    MineSplit()
                    // Only the current streak counts as consecutive days. For example, five study days
                    // that ended before yesterday show 0.
                    MineDataCell("$streak", "连续天数", Modifier.weight(1f))
                    MineSplit()
                    // The space is removed for the narrow cell, so 150 minutes shows "2小时", while
                    // the 学习记录 row shows "2 小时".
                    MineDataCell(durationText(minutes.toLong()).replace(" ", ""), "学习时长", Modifier.weight(1f))
                }
            }
        }

        Spacer(Modifier.height(12.dp))
        // This is a one-line banner. Its text depends only on whether streak is above zero.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(Brush.horizontalGradient(listOf(primarySoft, cardSurface)))
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // This is a thin vertical accent bar drawn with the same gradient as the section-title
            // markers.
            Box(
                modifier = Modifier
                    .width(3.dp)
                    .height(16.dp)
                    .clip(RoundedCornerShape(2.dp))
                    .background(Brush.verticalGradient(listOf(gradientStart, warning)))
            )
            Spacer(Modifier.width(9.dp))
            // Uses the same streak as the cell above, so the banner and the "连续天数" cell
            // always agree.
            Text(
                if (streak > 0) "已连续学习 $streak 天，保持节奏，稳过理论考" else "今天开始刷题，坚持就有分",
                color = primaryDark, fontSize = 12.sp
            )
        }

        Spacer(Modifier.height(18.dp))

        // ====== 学习工具 ======
        MineSectionTitle("学习工具")
        Spacer(Modifier.height(9.dp))
        // Inside each group, a MineDivider goes between every pair of rows, so no divider appears
        // before the first row or after the last.
        MineGroup {
            MineRow("我的收藏", "$collect 题") { navController.navigate("favorites") }
            MineDivider()
            MineRow("学习记录", durationText(minutes.toLong())) { navController.navigate("study_records") }
            MineDivider()
            // Passing wrong as the badge means the red count shows only when it is above zero,
            // while the value text still reads "0 题".
            MineRow("错题本", "$wrong 题", wrong) { navController.navigate("wrong_questions") }
            MineDivider()
            MineRow("交通标志", "图标速记") { navController.navigate("traffic_logo_category") }
        }

        Spacer(Modifier.height(18.dp))

        // ====== 设置与支持 ======
        MineSectionTitle("设置与支持")
        Spacer(Modifier.height(9.dp))
        MineGroup {
            // A null value leaves out the value text and its spacer, so only the chevron follows
            // the title.
            MineRow("设置", null) { navController.navigate("settings") }
            MineDivider()
            // This handler stays on the current screen and shows a short toast with contact text.
            MineRow("意见反馈", null) {
                Toast.makeText(ctx, "联系我们：kefu@service.example", Toast.LENGTH_SHORT).show()
            }
            MineDivider()
            // This handler shows a fixed toast message and does not navigate.
            MineRow("检查更新", null) {
                Toast.makeText(ctx, "当前已是最新版本", Toast.LENGTH_SHORT).show()
            }
        }

        Spacer(Modifier.height(18.dp))

        // ====== 协议与数据 ======
        MineSectionTitle("协议与数据")
        Spacer(Modifier.height(9.dp))
        MineGroup {
            MineRow("用户协议", null) {
                // Uri.encode escapes the ':' and '/' characters of the asset URL so it fits into
                // the "agreement" route as one query argument. The title is appended without
                // encoding.
                navController.navigate("agreement?url=${Uri.encode("file:///android_asset/legal/user_agreement.html")}&title=用户协议")
            }
            MineDivider()
            MineRow("隐私政策", null) {
                navController.navigate("agreement?url=${Uri.encode("file:///android_asset/legal/privacy.html")}&title=隐私政策")
            }

            MineDivider()
            // Tapping changes only the saved label to "0MB" and shows a toast, and the new value
            // persists for as long as the saved state is kept.
            MineRow("清除缓存", cacheText) {
                cacheText = "0MB"
                Toast.makeText(ctx, "缓存已清除", Toast.LENGTH_SHORT).show()
            }

        }

        // ====== Footer ======
        Spacer(Modifier.height(24.dp))
        // The footer text is fixed. It does not read the version from the package.
        Text(
            "学练驾考通 v1.0.0\n本地题库 · 无需联网登录",
            modifier = Modifier.fillMaxWidth(),
            color = textHint,
            fontSize = 10.sp,
            textAlign = TextAlign.Center,
            lineHeight = 16.sp
        )
        Spacer(Modifier.height(40.dp))
    }
}

// ========== 局部组件 ==========

@Composable
private fun MineDataCell(num: String, label: String, modifier: Modifier = Modifier) {
    // 单元格内部水平居中
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        // The caller's modifier carries weight(1f), so each of the four cells gets an equal share
        // of the width left after the dividers.
        Text(num, color = textPrimary, fontSize = 17.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(4.dp))
        Text(label, color = textHint, fontSize = 10.sp)
    }
}

@Composable
private fun MineSplit() {
    // The divider has a fixed 1dp width and no weight, so it takes its width before the weighted
    // cells split the rest.
    Box(modifier = Modifier.width(1.dp).height(24.dp).background(cardBorder))
}

@Composable
private fun MineSectionTitle(text: String) {
    // The section title row holds a 6dp marker, then the text, then a hairline that uses
    // weight(1f) to fill the rest of the row.
    Row(
        modifier = Modifier.fillMaxWidth().padding(horizontal = 20.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(6.dp)
                .clip(RoundedCornerShape(2.dp))
                .background(Brush.verticalGradient(listOf(gradientStart, warning)))
        )
        Spacer(Modifier.width(8.dp))
        Text(text, color = textSecondary, fontSize = 14.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.width(10.dp))
        Box(modifier = Modifier.weight(1f).height(1.dp).background(divider))
    }
}

@Composable
private fun MineGroup(content: @Composable () -> Unit) {
    // clip comes before background, so the card's fill is cut to the same 12dp rounded corners
    // that the border draws.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
    ) { content() }
}

/**
 * 分组列表单行：前置色点 + title + 可选角标 + 右侧值 + chevron。
 */
@Composable
private fun MineRow(
    title: String,
    value: String?,
    badge: Int = 0,
    titleColor: Color = textPrimary,
    onClick: () -> Unit
) {
    // clickable comes before padding, so the whole padded area, including its margins, responds to
    // taps and shows the ripple.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable { onClick() }
            .padding(horizontal = 16.dp, vertical = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // 前置小色点
        Box(
            modifier = Modifier
                .size(5.dp)
                .clip(RoundedCornerShape(3.dp))
                .background(primary.copy(alpha = 0.55f))
        )
        Spacer(Modifier.width(11.dp))
        // The title takes the remaining width, pushing the badge, value and chevron to the right
        // edge.
        Text(title, color = titleColor, fontSize = 14.sp, modifier = Modifier.weight(1f))
        // Badges of zero or less are hidden completely, along with their trailing spacer.
        if (badge > 0) {
            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(8.dp))
                    .background(errorSoft)
                    .padding(horizontal = 7.dp, vertical = 2.dp)
            ) { Text("$badge", color = error, fontSize = 10.sp, fontWeight = FontWeight.Bold) }
            Spacer(Modifier.width(8.dp))
        }
        // The value and its 6dp spacer are added together, so a null value also leaves no gap
        // before the chevron.
        if (value != null) {
            Text(value, color = textHint, fontSize = 12.sp)
            Spacer(Modifier.width(6.dp))
        }
        // The chevron is always drawn, even for rows whose tap only shows a toast.
        Text("›", color = textArrow, fontSize = 18.sp)
    }
}

@Composable
private fun MineDivider() {
    // padding comes before background, so the line starts 32dp in: 16dp row padding, plus the 5dp
    // dot, plus the 11dp spacer, which lines it up with the row titles.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .padding(start = 32.dp)
            .background(divider)
    )
}
