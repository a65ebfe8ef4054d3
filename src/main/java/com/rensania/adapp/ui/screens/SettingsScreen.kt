/*
 * Draws a settings page in Jetpack Compose: a fixed top bar whose back arrow pops the navigation
 * stack, a notice about local-only storage, and two card groups of rows below it. SettingsScreen
 * builds the layout from four private helpers. SettingsLabel draws group captions, SettingsGroup
 * draws the rounded bordered card, SettingsRow draws each static or tappable entry, and
 * SettingsDivider separates rows. The only state is the cache-size text, which the clear-cache row
 * overwrites. Other rows either show a Toast or navigate to an "agreement" route with encoded url
 * and title arguments.
 */
package com.rensania.adapp.ui.screens

import android.net.Uri
import android.widget.Toast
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
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.ui.theme.accentBorder
import com.rensania.adapp.ui.theme.cardBorder
import com.rensania.adapp.ui.theme.cardSurface
import com.rensania.adapp.ui.theme.divider
import com.rensania.adapp.ui.theme.pageBackground
import com.rensania.adapp.ui.theme.primary
import com.rensania.adapp.ui.theme.primaryDark
import com.rensania.adapp.ui.theme.secrecyBg
import com.rensania.adapp.ui.theme.textArrow
import com.rensania.adapp.ui.theme.textHint
import com.rensania.adapp.ui.theme.textPrimary
import com.rensania.adapp.ui.theme.textSecondary

/**
 * 设置页。
 */
@Composable
fun SettingsScreen(navController: NavController) {
    // The cache figure is held with rememberSaveable, so a configuration change or a return from
    // another page keeps a previous clear instead of drawing a new value from 8 to 26 inclusive.
    val context = LocalContext.current
    // 缓存大小为模拟值，清除后置 0
    var cacheMB by rememberSaveable { mutableStateOf("${(8..26).random()}MB") }

    // The nav bar sits in this outer column, outside the scrolling column below, so it stays fixed
    // while the content scrolls.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(pageBackground)
    ) {
        // navbar
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .statusBarsPadding()
                .padding(horizontal = 10.dp, vertical = 10.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = "‹",
                modifier = Modifier
                    .size(36.dp)
                    .clickable { navController.popBackStack() },
                color = textPrimary,
                fontSize = 30.sp,
                textAlign = TextAlign.Center
            )
            // weight(1f) takes all leftover width. With the 36dp arrow on the left and the 36dp
            // spacer on the right, the title is centred on the full bar width.
            Text(
                text = "设置",
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontSize = 17.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center
            )
            // Mirrors the arrow's width. Without it the title would be centred only in the space
            // right of the arrow, shifted 18dp to the right.
            Spacer(Modifier.width(36.dp))
        }

        // Inside the outer Column this fills the height left below the bar. verticalScroll comes
        // before padding, so the 20dp side inset lies inside the scrollable area.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .verticalScroll(rememberScrollState())
                .padding(horizontal = 20.dp)
        ) {
            // local-only badge
            Spacer(Modifier.height(6.dp))
            // Clip and border share the same 12dp shape, so the tinted background and the outline
            // have matching corners.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .clip(RoundedCornerShape(12.dp))
                    .background(secrecyBg)
                    .border(1.dp, accentBorder, RoundedCornerShape(12.dp))
                    .padding(14.dp),
                verticalAlignment = Alignment.Top
            ) {
                // Thin 3x34dp accent bar beside the notice. Top alignment keeps it level with the
                // heading rather than centred on the multi-line body.
                Box(
                    modifier = Modifier
                        .width(3.dp)
                        .height(34.dp)
                        .clip(RoundedCornerShape(2.dp))
                        .background(primary)
                )
                Spacer(Modifier.width(10.dp))
                Column {
                    Text(
                        text = "单机学习模式",
                        color = primaryDark,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold
                    )
                    Spacer(Modifier.height(4.dp))
                    Text(
                        text = "无需注册登录，题库与学习记录均保存在本机，卸载应用后数据会一并清除。",
                        color = textSecondary,
                        fontSize = 11.sp,
                        lineHeight = 17.sp
                    )
                }
            }
            Spacer(Modifier.height(20.dp))

            SettingsLabel("通用")
            Spacer(Modifier.height(8.dp))
            SettingsGroup {
                // Tapping only sets the shown text to "0MB" and shows a Toast; no storage is
                // touched here. Because the state is saveable, "0MB" survives recomposition and
                // rotation.
                SettingsRow(
                    title = "清除缓存",
                    value = cacheMB,
                    onClick = {
                        cacheMB = "0MB"
                        Toast.makeText(context, "缓存已清除", Toast.LENGTH_SHORT).show()
                    }
                )
                SettingsDivider()
                // Both the version value and the Toast message are fixed strings, so tapping
                // always gives the same reply.
                SettingsRow(
                    title = "检查更新",
                    value = "v1.0.0",
                    onClick = {
                        Toast.makeText(context, "当前已是最新版本", Toast.LENGTH_SHORT).show()
                    }
                )
            }
            Spacer(Modifier.height(20.dp))

            SettingsLabel("关于")
            Spacer(Modifier.height(8.dp))
            SettingsGroup {
                // No onClick is passed, so SettingsRow disables clicking and draws no arrow. The
                // row only displays the version text.
                SettingsRow(title = "学练驾考通", value = "v1.0.0")
                SettingsDivider()
                // Uri.encode escapes the asset url's colon and slashes so they don't break the
                // route's query string. The title argument is passed without encoding.
                SettingsRow(
                    title = "用户协议",
                    onClick = {
                        navController.navigate(
                            "agreement?url=${Uri.encode("file:///android_asset/legal/user_agreement.html")}&title=用户协议"
                        )
                    }
                )
                SettingsDivider()
                SettingsRow(
                    title = "隐私政策",
                    onClick = {
                        navController.navigate(
                            "agreement?url=${Uri.encode("file:///android_asset/legal/privacy.html")}&title=隐私政策"
                        )
                    }
                )
                SettingsDivider()
                // Tapping repeats the row's value inside a Toast.
                SettingsRow(
                    title = "联系我们",
                    value = "support@mail.example",
                    onClick = {
                        Toast.makeText(context, "客服邮箱：support@mail.example", Toast.LENGTH_SHORT).show()
                    }
                )
            }
            Spacer(Modifier.height(28.dp))
            // The "\n" splits the footer into two centred lines, spaced by the 16sp lineHeight.
            Text(
                text = "青岚题册 · 学练驾考通\n本地题库，安心备考",
                modifier = Modifier.fillMaxWidth(),
                color = textHint,
                fontSize = 10.sp,
                textAlign = TextAlign.Center,
                lineHeight = 16.sp
            )
            // Keeps the footer clear of the bottom edge when scrolled to the end.
            Spacer(Modifier.height(40.dp))
        }
    }
}

/**
 * Inset 2dp from the start, so the caption sits just inside the card edge below it.
 */
@Composable
private fun SettingsLabel(text: String) {
    Text(
        text = text,
        modifier = Modifier.padding(start = 2.dp),
        color = textHint,
        fontSize = 12.sp,
        fontWeight = FontWeight.Medium
    )
}

/**
 * Clip comes before background, so the rows' click ripples are cut to the rounded corners.
 */
@Composable
private fun SettingsGroup(content: @Composable () -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(12.dp))
            .background(cardSurface)
            .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
    ) { content() }
}

/**
 * The nullable onClick decides two things at once: whether the clickable modifier is enabled and
 * whether the "›" arrow is drawn. A row therefore looks tappable exactly when it is. An empty
 * value skips the value Text entirely.
 */
@Composable
private fun SettingsRow(
    title: String,
    value: String = "",
    valueColor: Color = textHint,
    onClick: (() -> Unit)? = null
) {
    // clickable comes before padding, so the whole 52dp row, including the 15dp side insets,
    // responds to taps.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .height(52.dp)
            .clickable(enabled = onClick != null) { onClick?.invoke() }
            .padding(horizontal = 15.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        Text(title, Modifier.weight(1f), color = textPrimary, fontSize = 14.sp)
        if (value.isNotEmpty()) Text(value, color = valueColor, fontSize = 12.sp)
        if (onClick != null) {
            Spacer(Modifier.width(6.dp))
            Text("›", color = textArrow, fontSize = 18.sp)
        }
    }
}

/**
 * Padding is applied before background, so the colour fills only the part after the 15dp start
 * inset. This lines the divider up with the row titles.
 */
@Composable
private fun SettingsDivider() {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .height(1.dp)
            .padding(start = 15.dp)
            .background(divider)
    )
}
