/*
 * Renders the detail screens for subjects two and three, which share one layout: a top bar pinned
 * outside the scroll area, then a scrolling column with a rounded, shadowed banner and that
 * subject's content composable. The back glyph in the top bar calls popBackStack on the
 * NavController passed into each screen. Both screens register their BackHandler as disabled, so
 * it intercepts nothing, and popBackStack is reached from this code only by tapping the glyph.
 */
package com.rensania.adapp.ui.screens

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.Image
import androidx.compose.foundation.verticalScroll
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.R
import com.rensania.adapp.ui.theme.cardSurface
import com.rensania.adapp.ui.theme.pageBackground
import com.rensania.adapp.ui.theme.primary
import com.rensania.adapp.ui.theme.textPrimary

/**
 * 科目二详情页：顶部栏、横幅与科目二内容。
 */
@Composable
fun SubjectTwoScreen(navController: NavController) {
    // 返回处理器处于未启用状态
    BackHandler(enabled = false) { navController.popBackStack() }
    // The top bar sits in this outer column rather than the scrolling one, so it stays fixed while
    // only the inner column's content scrolls.
    Column(
        modifier = Modifier.fillMaxSize().background(pageBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        SubjectDetailTopBar(
            title = "科目二",
            onBack = { navController.popBackStack() }
        )
        // fillMaxSize here takes the height left below the top bar. rememberScrollState keeps the
        // scroll offset across recompositions.
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Modifier order matters here. Padding comes first, so the shadow and the 14dp clip
            // apply to the inset image and not to the padding area. The shadow precedes the clip,
            // so it can draw outside the clipped corners. FillWidth scales the image to the row
            // width and lets its height follow the aspect ratio.
            Image(
                painter = painterResource(id = R.drawable.subject2_banner),
                contentDescription = "科目二横幅",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .shadow(elevation = 10.dp, shape = RoundedCornerShape(14.dp), ambientColor = primary.copy(alpha = 0.18f), spotColor = primary.copy(alpha = 0.18f))
                    .clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.FillWidth
            )
            // 科目二内容
            SubjectTwoContent(navController)
        }
    }
}

/**
 * 科目三详情页：顶部栏、横幅与科目三内容。
 */
@Composable
fun SubjectThreeScreen(navController: NavController) {
    // Like the subject two screen, this handler is disabled and does not intercept system back.
    BackHandler(enabled = false) { navController.popBackStack() }
    Column(
        modifier = Modifier.fillMaxSize().background(pageBackground),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // This screen mirrors SubjectTwoScreen in every step except the title, banner drawable and
        // content call, so layout changes need making in both.
        SubjectDetailTopBar(
            title = "科目三",
            onBack = { navController.popBackStack() }
        )
        Column(
            modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Image(
                painter = painterResource(id = R.drawable.subject3_banner),
                contentDescription = "科目三横幅",
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 10.dp)
                    .shadow(elevation = 10.dp, shape = RoundedCornerShape(14.dp), ambientColor = primary.copy(alpha = 0.18f), spotColor = primary.copy(alpha = 0.18f))
                    .clip(RoundedCornerShape(14.dp)),
                contentScale = ContentScale.FillWidth
            )
            // 科目三内容
            SubjectThreeContent(navController)
        }
    }
}

/**
 * 顶部栏
 * - 左侧返回按钮
 * - 居中标题
 */
@Composable
fun SubjectDetailTopBar(
    title: String,
    onBack: () -> Unit
) {
    // background comes before statusBarsPadding, so cardSurface also paints behind the status bar
    // while the buttons and title are pushed below it and then inset 4dp horizontally and 8dp
    // vertically.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(cardSurface)
            .statusBarsPadding()
            .padding(horizontal = 4.dp, vertical = 8.dp),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start
    ) {
        // The glyph has a fixed 42dp square box, which is also its tap target; the spacer at the
        // end of the row matches that width.
        Text(
            text = "‹",
            modifier = Modifier
                .size(42.dp)
                .clickable { onBack() },
            color = textPrimary,
            fontSize = 32.sp,
            textAlign = TextAlign.Center
        )
        // weight(1f) gives the title all the width left between the two 42dp side items. For
        // example, a 360dp row loses 8dp to padding, leaving 352dp; the title gets 352 − 84 =
        // 268dp starting at 46dp, so its centre lands at 180dp, the row's centre.
        Text(
            text = title,
            modifier = Modifier.weight(1f),
            color = textPrimary,
            fontSize = 18.sp,
            fontWeight = FontWeight.Bold,
            textAlign = TextAlign.Center
        )
        // 右侧占位，确保标题居中
        Spacer(modifier = Modifier.width(42.dp))
    }
}
