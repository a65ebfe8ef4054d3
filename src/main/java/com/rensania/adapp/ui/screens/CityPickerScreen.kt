/*
 * Provides the city picker plus small layout helpers used by other screens: the card modifier, a
 * one-pixel row divider, and CardPage, which is a top bar over a single scrolling card. The chosen
 * city is stored in the private settings SharedPreferences under the key city, through readCity
 * and saveCity. The picker marks the stored entry, and a tap writes the new one and goes back.
 */
package com.rensania.adapp.ui.screens

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.ui.theme.*

private val cities = listOf("北京", "上海", "广州", "深圳", "杭州", "南京", "成都", "重庆", "武汉", "西安", "天津", "苏州")

/** 所选城市存在本机 settings 里，未选时为 null。 */
fun readCity(ctx: Context): String? =
    ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("city", null)

/**
 * apply writes to disk asynchronously but updates the in-memory value at once, so a readCity right
 * after this call sees the new city.
 */
fun saveCity(ctx: Context, city: String) =
    ctx.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("city", city).apply()

/** 选择城市：点一项即保存并返回首页。 */
@Composable
fun CityPickerScreen(navController: NavController) {
    val ctx = LocalContext.current
    // Read directly during composition. Every pick closes the screen, so no state has to refresh
    // here.
    val current = readCity(ctx)
    CardPage("选择城市", navController) {
        cities.forEachIndexed { i, city ->
            if (i > 0) RowDivider()
            // Only the stored city is marked. When no city is stored, no row is.
            val sel = city == current
            // The city is saved before popping back, so the previous screen can read it on return.
            Row(
                Modifier
                    .fillMaxWidth()
                    .clickable { saveCity(ctx, city); navController.popBackStack() }
                    .padding(horizontal = 16.dp, vertical = 14.dp)
            ) {
                Text(
                    city, Modifier.weight(1f), color = if (sel) primary else textPrimary,
                    fontSize = 15.sp, fontWeight = if (sel) FontWeight.Bold else FontWeight.Normal
                )
                if (sel) Text("✓", color = primary, fontSize = 15.sp)
            }
        }
    }
}

/** 圆角卡片的外观，默认白底灰边；选项和判题卡换底色、边色。 */
internal fun Modifier.card(fill: Color = cardSurface, edge: Color = cardBorder) =
    clip(RoundedCornerShape(12.dp)).background(fill).border(1.dp, edge, RoundedCornerShape(12.dp))

/**
 * A 1 dp full-width box filled with the divider color.
 */
@Composable
internal fun RowDivider() = Box(Modifier.fillMaxWidth().height(1.dp).background(divider))

/** 顶部栏加一张可滚动的白卡，交通标志各页也用它。 */
@Composable
internal fun CardPage(title: String, navController: NavController, content: @Composable ColumnScope.() -> Unit) {
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        SubjectDetailTopBar(title) { navController.popBackStack() }
        // The scroll modifier comes before padding and card, so the whole card, border included,
        // scrolls as one block.
        Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp).card(), content = content)
    }
}
