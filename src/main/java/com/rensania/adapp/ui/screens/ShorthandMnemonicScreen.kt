/*
 * Renders a fixed, scrollable menu of driving-test mnemonic topics. Each topic opens a local HTML
 * page through a "webview" navigation route. A static header with a back button stays above a
 * scrolling column. That column holds a gradient banner, a section title, one MnemonicRow per item
 * in mnemonicEntries, and a footer note. The list order decides each row's displayed number and
 * its colour, and a row's tap callback builds the encoded route. The only state is the remembered
 * scroll position.
 */
package com.rensania.adapp.ui.screens

import android.net.Uri
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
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
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.ui.theme.cardBorder
import com.rensania.adapp.ui.theme.cardSurface
import com.rensania.adapp.ui.theme.gradientStart
import com.rensania.adapp.ui.theme.onPrimary
import com.rensania.adapp.ui.theme.pageBackground
import com.rensania.adapp.ui.theme.primary
import com.rensania.adapp.ui.theme.primaryDark
import com.rensania.adapp.ui.theme.primarySoft
import com.rensania.adapp.ui.theme.textArrow
import com.rensania.adapp.ui.theme.textHint
import com.rensania.adapp.ui.theme.textPrimary
import java.net.URLEncoder

/**
 * One menu item. title is shown in the row and also passed as the page title, file names a page
 * under the h5/mnemonics asset folder, and desc is the grey subtitle.
 */
data class MnemonicEntry(val title: String, val file: String, val desc: String)

/**
 * List order is display order: the first entry is numbered 01 and the tenth 10. The hero chip
 * counts this list, so adding an entry changes both the numbering and that chip.
 */
private val mnemonicEntries = listOf(
    MnemonicEntry("罚款 & 判刑题", "fk.html", "金额区间与情形对照"),
    MnemonicEntry("扣分题", "kft.html", "1/3/6/9/12 分速记"),
    MnemonicEntry("速度题", "sdt.html", "城市 / 公路 / 高速限速"),
    MnemonicEntry("道路通行原则题", "dltxt.html", "让行规则与通行优先"),
    MnemonicEntry("安全常识 · 急救 · 仪表灯", "aqcs.html", "应急处理与指示灯含义"),
    MnemonicEntry("驾驶证相关题", "jszxgt.html", "申领 / 换证 / 记分周期"),
    MnemonicEntry("事故处理 & 故障问题", "ywsgcl.html", "现场处置标准流程"),
    MnemonicEntry("文明驾驶 & 灯光使用", "wmjs.html", "灯光场景一一对应"),
    MnemonicEntry("交警手势", "jjss.html", "八种手势快速辨认"),
    MnemonicEntry("信号灯 & 特殊天气", "jtxhd.html", "信号与恶劣天气要点")
)

@Composable
fun ShorthandMnemonicScreen(navController: NavController) {
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        // Header
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .background(cardSurface)
                .statusBarsPadding()
                .padding(horizontal = 16.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // clip comes before background and clickable, so both the fill and the touch ripple
            // follow the rounded 10dp corners. Tapping pops the back stack.
            Box(
                modifier = Modifier
                    .size(34.dp)
                    .clip(RoundedCornerShape(10.dp))
                    .background(primarySoft)
                    .clickable { navController.popBackStack() },
                contentAlignment = Alignment.Center
            ) {
                Text("‹", color = primaryDark, fontSize = 24.sp, fontWeight = FontWeight.Bold)
            }

            Spacer(modifier = Modifier.width(12.dp))

            // weight(1f) takes all width left over by the button and the badge, which pushes the
            // badge to the far right.
            Column(modifier = Modifier.weight(1f)) {
                Text("速记口诀", color = textPrimary, fontSize = 19.sp, fontWeight = FontWeight.Bold)
                Text("高频考点归纳 · 考前速记", color = textHint, fontSize = 11.sp)
            }

            Box(
                modifier = Modifier
                    .clip(RoundedCornerShape(7.dp))
                    .background(primarySoft)
                    .padding(horizontal = 9.dp, vertical = 5.dp),
                contentAlignment = Alignment.TopStart
            ) {
                // This badge text is fixed and does not follow mnemonicEntries.size, unlike the
                // hero chip below.
                Text("10 类", color = primaryDark, fontSize = 11.sp, fontWeight = FontWeight.Bold)
            }
        }

        // Only this column scrolls, so the header stays pinned. Padding is applied after
        // verticalScroll, which insets the content rather than shrinking the scroll area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 16.dp)
        ) {
            // Top gap between the pinned header and the banner inside the scrolling area.
            Spacer(modifier = Modifier.height(14.dp))

            // Hero
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(18.dp))
                    .background(Brush.linearGradient(listOf(gradientStart, primaryDark))),
                contentAlignment = Alignment.TopStart
            ) {
                // Decorative circle. offset moves it without changing the banner's measured size,
                // and the banner's rounded clip cuts off any part beyond its edges.
                Box(
                    modifier = Modifier
                        .size(132.dp)
                        .offset(x = 250.dp, y = (-46).dp)
                        .clip(CircleShape)
                        .background(Color(0x1AFFFFFF))
                )
                // Second decorative circle, placed with the same offset technique as the first, so
                // it never adds to the banner's height.
                Box(
                    modifier = Modifier
                        .size(76.dp)
                        .offset(x = 216.dp, y = 74.dp)
                        .clip(CircleShape)
                        .background(Color(0x2EE9A23B))
                )
                // The banner's height comes only from this padded column, because the offset
                // circles contribute no size.
                Column(modifier = Modifier.padding(20.dp)) {
                    Box(
                        modifier = Modifier
                            .clip(RoundedCornerShape(6.dp))
                            .background(Color(0x2EFFFFFF))
                            .padding(horizontal = 9.dp, vertical = 4.dp),
                        contentAlignment = Alignment.TopStart
                    ) {
                        Text("考前速记 · 离线", color = Color(0xFFEAF6F2), fontSize = 10.sp)
                    }
                    Spacer(modifier = Modifier.height(12.dp))
                    Text("口诀速记包", color = onPrimary, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                    Spacer(modifier = Modifier.height(6.dp))
                    Text(
                        "罚款、扣分、速度、手势全覆盖\n每天 5 分钟，考点成串记",
                        color = Color(0xCCFFFFFF),
                        fontSize = 12.sp,
                        lineHeight = 19.sp
                    )
                    Spacer(modifier = Modifier.height(14.dp))
                    Row {
                        // Derived from the list size, so it reads "共 10 类" for the ten entries
                        // above.
                        HeroChip("共 ${mnemonicEntries.size} 类")
                        Spacer(modifier = Modifier.width(8.dp))
                        HeroChip("无需联网")
                    }
                }
            }

            Spacer(modifier = Modifier.height(20.dp))

            // Section header
            Row(verticalAlignment = Alignment.CenterVertically) {
                Box(
                    modifier = Modifier
                        .width(4.dp)
                        .height(17.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(primary)
                )
                Spacer(modifier = Modifier.width(8.dp))
                Text("全部分类", color = textPrimary, fontSize = 16.sp, fontWeight = FontWeight.Bold)
                // The weighted spacer absorbs the free width and pushes the hint text to the right
                // edge.
                Spacer(modifier = Modifier.weight(1f))
                Text("点击离线查看", color = textHint, fontSize = 11.sp)
            }

            Spacer(modifier = Modifier.height(12.dp))

            // 列表
            mnemonicEntries.forEachIndexed { index, entry ->
                MnemonicRow(index, entry) {
                    val path = "file:///android_asset/h5/mnemonics/" + entry.file
                    // Encodes ':' and '/' as %3A and %2F, so the whole URL travels as one query
                    // value and its slashes are not read as route segments.
                    val encodedUrl = URLEncoder.encode(path, "UTF-8")
                    // Titles contain '&' (for example "罚款 & 判刑题"); left unencoded, it would end
                    // the title parameter early. Uri.encode writes spaces as %20, which navigation
                    // decodes back; URLEncoder's '+' would reach the page title as is.
                    val encodedTitle = Uri.encode(entry.title)
                    // The route is split on '&', so both values must already be encoded before
                    // they are joined here.
                    navController.navigate("webview?url=$encodedUrl&title=$encodedTitle")
                }
                // Placed after every row, including the last. Together with the 10dp spacer below,
                // this leaves a 20dp gap above the footer.
                Spacer(modifier = Modifier.height(10.dp))
            }

            Spacer(modifier = Modifier.height(10.dp))

            // fillMaxWidth is needed for TextAlign.Center to centre the line across the column
            // instead of within the text's own width.
            Text(
                "以上内容已内置本机，飞行模式下也可正常查看",
                modifier = Modifier.fillMaxWidth(),
                color = textHint,
                fontSize = 11.sp,
                textAlign = TextAlign.Center
            )

            Spacer(modifier = Modifier.height(28.dp))
        }
    }
}

/**
 * Small translucent label used only inside the banner. It has a fixed padding and size and no
 * click handling.
 */
@Composable
private fun HeroChip(text: String) {
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(6.dp))
            .background(Color(0x26FFFFFF))
            .padding(horizontal = 9.dp, vertical = 4.dp),
        contentAlignment = Alignment.TopStart
    ) {
        Text(text, color = Color(0xFFEAF6F2), fontSize = 10.sp)
    }
}

/**
 * The row uses index both for its number and for alternating colours. Odd indexes (the 2nd, 4th
 * and so on) get the amber badge, and even ones use the primary palette.
 */
@Composable
private fun MnemonicRow(index: Int, entry: MnemonicEntry, onClick: () -> Unit) {
    val alt = index % 2 == 1
    val numBg = if (alt) Color(0xFFF6E7CB) else primarySoft
    val numFg = if (alt) Color(0xFF9A6A12) else primaryDark
    // clickable sits before padding, so the whole card, including its padded margin, responds to
    // taps. clip keeps the ripple inside the rounded corners.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
            .clickable { onClick() }
            .padding(horizontal = 14.dp, vertical = 13.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Box(
            modifier = Modifier
                .size(38.dp)
                .clip(RoundedCornerShape(10.dp))
                .background(numBg),
            contentAlignment = Alignment.Center
        ) {
            // Shows one-based numbers padded to two digits: index 0 shows "01" and index 9 shows
            // "10". padStart never truncates, so index 99 would show "100".
            Text(
                (index + 1).toString().padStart(2, '0'),
                color = numFg,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold
            )
        }
        Spacer(modifier = Modifier.width(12.dp))
        // weight(1f) lets the title and subtitle fill the space between the badge and the arrow,
        // so long titles wrap instead of pushing the arrow off the card.
        Column(modifier = Modifier.weight(1f)) {
            Text(
                entry.title,
                color = textPrimary,
                fontSize = 14.5.sp,
                fontWeight = FontWeight.Medium
            )
            Spacer(modifier = Modifier.height(2.dp))
            Text(entry.desc, color = textHint, fontSize = 11.sp)
        }
        Text("›", color = textArrow, fontSize = 20.sp)
    }
}
