/*
 * Shows a launch screen for two seconds, then replaces itself with the home route. A
 * LaunchedEffect runs two Animatable values at once: one fades in the logo blocks and the other
 * fills a progress bar with a percentage label. Because composable code reads these values, each
 * animation frame redraws the affected parts. Behind the content, a Canvas draws a faint square
 * grid across the whole screen.
 */
package com.rensania.adapp.ui.screens

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.R
import com.rensania.adapp.ui.theme.divider
import com.rensania.adapp.ui.theme.elevatedSurface
import com.rensania.adapp.ui.theme.pageBackground
import com.rensania.adapp.ui.theme.primary
import com.rensania.adapp.ui.theme.textHint
import com.rensania.adapp.ui.theme.textPrimary
import com.rensania.adapp.ui.theme.textSecondary
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@Composable
fun SplashScreen(navController: NavController) {
    // Goes from 0 to 1 and sets the alpha of both content columns, so they fade in together.
    val enterAlpha = remember { Animatable(0f) }
    // Goes from 0 to 1 and drives both the percentage text and the width of the bar fill.
    val progress = remember { Animatable(0f) }

    // 入场动画与进度条并行播放，2 秒后跳转首页并移出启动页。
    LaunchedEffect(Unit) {
        // Each launch starts a child coroutine, so both animations run alongside the delay below.
        // The delay does not wait for them to finish.
        launch { enterAlpha.animateTo(1f, tween(520)) }
        launch { progress.animateTo(1f, tween(1800)) }
        // The bar reaches 1 at 1800 ms, so 100% stays on screen for about 200 ms before
        // navigation.
        delay(2000)
        navController.navigate("home") {
            popUpTo("splash") { inclusive = true }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        Canvas(
            modifier = Modifier.fillMaxSize()
        ) {
            // The spacing is converted to pixels, so the grid keeps the same density-independent
            // size. For example, at density 3 this is 168 px. On a 1080 px wide screen, vertical
            // lines then fall at 0, 168 and so on up to 1008, which makes 7 lines.
            val gridSize = 56.dp.toPx()
            var x = 0f
            while (x < size.width) {
                // The stroke is 1 px wide, not 1 dp, so the lines stay hairline-thin on every
                // density.
                drawLine(divider.copy(alpha = 0.35f), Offset(x, 0f), Offset(x, size.height), 1f)
                x += gridSize
            }
            var y = 0f
            while (y < size.height) {
                drawLine(divider.copy(alpha = 0.35f), Offset(0f, y), Offset(size.width, y), 1f)
                y += gridSize
            }
        }
        Column(
            modifier = Modifier
                .fillMaxSize()
                .statusBarsPadding()
                .navigationBarsPadding()
                .padding(horizontal = 28.dp, vertical = 22.dp)
        ) {
            Row(verticalAlignment = Alignment.CenterVertically) {
                Image(
                    painter = painterResource(R.drawable.icon_app_logo),
                    contentDescription = null,
                    modifier = Modifier.size(30.dp),
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.width(9.dp))
                Text("XUELIAN · 学练", color = textHint, fontSize = 11.sp, fontWeight = FontWeight.Medium, letterSpacing = 1.4.sp)
            }

            // This weight and the weight of 1 below share the leftover height. That places the
            // hero block a little above the centre. For example, 390 dp of free space gives about
            // 190 dp above and 200 dp below.
            Spacer(Modifier.weight(0.95f))
            Column(modifier = Modifier.alpha(enterAlpha.value)) {
                Image(
                    painter = painterResource(R.drawable.icon_app_logo),
                    contentDescription = "学练驾考通",
                    modifier = Modifier.size(112.dp),
                    contentScale = ContentScale.Crop
                )
                Spacer(Modifier.height(26.dp))
                Text("学练驾考通", color = textPrimary, fontSize = 31.sp, fontWeight = FontWeight.Bold, letterSpacing = 1.5.sp)
                Spacer(Modifier.height(9.dp))
                Text("理论刷题 · 实操讲解 · 一站式备考", color = textSecondary, fontSize = 13.sp, letterSpacing = 0.4.sp)
            }
            Spacer(Modifier.weight(1f))

            Column(modifier = Modifier.alpha(enterAlpha.value)) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Text("正在准备本地题库", color = textHint, fontSize = 12.sp, modifier = Modifier.weight(1f))
                    // The value is truncated, not rounded. For example, 0.504 becomes 50.4, which
                    // shows as 50%. The coerceIn keeps the label between 0 and 100 even if an
                    // easing curve overshoots.
                    Text("${(progress.value * 100).toInt().coerceIn(0, 100)}%", color = primary, fontSize = 12.sp, fontWeight = FontWeight.Medium)
                }
                Spacer(Modifier.height(10.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(5.dp)
                        .clip(RoundedCornerShape(50))
                        .background(elevatedSurface)
                ) {
                    Box(
                        modifier = Modifier
                            .fillMaxHeight()
                            .fillMaxWidth(progress.value.coerceIn(0f, 1f))
                            .clip(RoundedCornerShape(50))
                            .background(primary)
                    )
                }
                Spacer(Modifier.height(14.dp))
                Text("离线题库 · 无需登录 · 随时开练", color = textHint, fontSize = 11.sp)
            }
        }
    }
}
