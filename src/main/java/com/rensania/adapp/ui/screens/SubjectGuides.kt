/*
 * Shows fixed study notes for the field test and the road test. Each item is a (name, key points,
 * common deductions) triple. GuideList turns an item list into a titled stack of numbered cards,
 * with the deduction text in an error-tinted box. Nothing here reads services or state, so the
 * content changes only by editing these lists.
 */
package com.rensania.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.ui.theme.*

// (项目, 要点, 常见扣分)
private val subjectTwoItems = listOf(
    Triple("倒车入库", "倒车入库后再出库；看后视镜对库角调方向，车身摆正再停。", "车身出线或未按规定路线行驶，不合格。"),
    Triple("侧方停车", "一次倒入右侧车位，车轮不压线；出库开左转向灯。", "车身碰库位边线不合格；车轮压线、出库不开转向灯各扣 10 分。"),
    Triple("坡道定点停车和起步", "前保险杠对准桩杆线停车，距路边线 30 厘米内；起步不后溜。", "停车超出桩杆线 50 厘米或起步后溜超过 30 厘米，不合格。"),
    Triple("直角转弯", "开左转向灯低速进入，车头到转角时打满方向，转完回正。", "车轮压道路边线不合格；不开转向灯扣 10 分。"),
    Triple("曲线行驶", "低速匀速，车头沿外侧边线行进，视线看远。", "车轮压道路边线或中途停车，不合格。")
)

/**
 * Uses the same (name, points, deductions) order as the field-test list, since GuideList
 * destructures by position.
 */
private val subjectThreeItems = listOf(
    Triple("上车准备", "绕车一周检查，观察后方来车后开门上车。", "不绕车检查或开门前不观察后方，不合格。"),
    Triple("起步", "系安全带，开左转向灯，看后视镜并回头确认安全后起步。", "不观察后方或不开转向灯不合格；车辆闯动扣 10 分。"),
    Triple("直线行驶", "看远顾近，方向微调，保持在本车道直线行驶。", "方向控制不稳、车辆偏离直线，不合格。"),
    Triple("加减挡", "按指令逐级加挡、减挡，车速与挡位相匹配。", "未按指令加减挡不合格；速度与挡位不匹配扣 10 分。"),
    Triple("变更车道", "开转向灯 3 秒以上，确认安全后一次变一条车道。", "不观察、不开转向灯或连续变两条以上车道，不合格。"),
    Triple("路口", "提前减速，左右观察，按信号灯和让行规则通过。", "不减速观察或不避让行人、优先车辆，不合格。"),
    Triple("会车/超车", "会车减速靠右；超车从左侧，开左转向灯并鸣喇叭或闪灯示意。", "会车困难不让行、从右侧超车，不合格。"),
    Triple("掉头", "在允许掉头处开左转向灯，减速观察后掉头。", "掉头地点不当或妨碍其他车辆、行人通行，不合格。"),
    Triple("靠边停车", "开右转向灯，观察右后方，距路边 30 厘米内停稳，回头观察后下车。", "距路边超过 50 厘米或下车前不回头观察，不合格。"),
    Triple("夜间灯光", "按语音指令用灯：会车用近光，超车交替远近光，临时停车开示廓灯和危险报警闪光灯。", "不能按指令正确开启灯光，不合格。")
)

/** 科目二：场地考试项目。 */
@Composable
fun SubjectTwoContent(navController: NavController) = GuideList("场地考试项目", subjectTwoItems)

/** 科目三：道路驾驶项目。 */
@Composable
fun SubjectThreeContent(navController: NavController) = GuideList("道路驾驶项目", subjectThreeItems)

/**
 * Renders a section title with the item count, then one card per item in list order, and ends with
 * bottom padding.
 */
@Composable
private fun GuideList(title: String, items: List<Triple<String, String, String>>) {
    Column(Modifier.padding(horizontal = 16.dp)) {
        SectionTitle(title) { Text("共 ${items.size} 项", color = textHint, fontSize = 11.sp) }
        // Positional destructuring means swapping Triple fields would silently show points as
        // deductions.
        items.forEachIndexed { i, (name, points, deduct) ->
            Spacer(Modifier.height(10.dp))
            Column(Modifier.fillMaxWidth().card().padding(14.dp)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Box(
                        Modifier.size(24.dp).clip(RoundedCornerShape(7.dp)).background(primarySoft),
                        contentAlignment = Alignment.Center
                    ) {
                        // The badge number is 1-based, so the first item shows 1.
                        Text("${i + 1}", color = primaryDark, fontSize = 12.sp, fontWeight = FontWeight.Bold)
                    }
                    Spacer(Modifier.width(10.dp))
                    Text(name, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Bold)
                }
                Spacer(Modifier.height(8.dp))
                Text(points, color = textSecondary, fontSize = 13.sp, lineHeight = 20.sp)
                Spacer(Modifier.height(8.dp))
                // Deductions get a fixed label prefix and a full-width soft error background to
                // stand apart from the points.
                Text(
                    "常见扣分：$deduct",
                    Modifier.fillMaxWidth().clip(RoundedCornerShape(8.dp)).background(errorSoft)
                        .padding(horizontal = 10.dp, vertical = 6.dp),
                    color = error, fontSize = 12.sp, lineHeight = 18.sp
                )
            }
        }
        Spacer(Modifier.height(24.dp))
    }
}
