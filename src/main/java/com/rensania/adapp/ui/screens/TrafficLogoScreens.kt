/*
 * Browses traffic signs on three levels: groups, the signs in one group, and one sign's detail.
 * Every level parses assets/traffic/signs.json through rememberSigns. Routes carry the group, and
 * at the last level the sign name, Uri-encoded. The detail screen finds its sign by matching that
 * name inside the group. Sign images are decoded from the same asset folder and cached per file
 * name.
 */
package com.rensania.adapp.ui.screens

import android.graphics.BitmapFactory
import android.net.Uri
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.*
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.ui.theme.*
import org.json.JSONArray

/**
 * image is a file name relative to the traffic asset folder, not a full asset path.
 */
private class Sign(val name: String, val meaning: String, val image: String)

/** assets/traffic/signs.json：分组名 → 该组标志，按文件顺序。 */
@Composable
private fun rememberSigns(): Map<String, List<Sign>> {
    val ctx = LocalContext.current
    return remember {
        // The whole file is read and parsed once per composition of the calling screen; remember
        // has no keys, so it is not re-read on recomposition.
        val groups = JSONArray(ctx.assets.open("traffic/signs.json").bufferedReader().use { it.readText() })
        (0 until groups.length()).associate { i ->
            val g = groups.getJSONObject(i)
            val signs = g.getJSONArray("signs")
            // Each group's signs keep their order in the JSON array.
            g.getString("group") to (0 until signs.length()).map { j ->
                signs.getJSONObject(j).run { Sign(getString("name"), getString("meaning"), getString("image")) }
            }
        }
    }
}

/** 交通标志分组，每组显示首个标志和数量。 */
@Composable
fun TrafficLogoCategoryScreen(navController: NavController) {
    CardPage("交通标志", navController) {
        // The group's first sign supplies its row icon, and the row index controls the dividers.
        rememberSigns().entries.forEachIndexed { i, (group, signs) ->
            SignRow(i, signs.first().image, group, "共 ${signs.size} 个") {
                // The group name is encoded because it becomes a path segment.
                navController.navigate("traffic_logo_list/${Uri.encode(group)}")
            }
        }
    }
}

@Composable
fun TrafficLogoListScreen(navController: NavController, group: String) {
    CardPage(group, navController) {
        // An unknown group gives an empty list, so the card has no rows.
        rememberSigns()[group].orEmpty().forEachIndexed { i, sign ->
            SignRow(i, sign.image, sign.name, sign.meaning) {
                // Both group and name are encoded, since either may hold characters that break a
                // path.
                navController.navigate("traffic_logo_detail/${Uri.encode(group)}/${Uri.encode(sign.name)}")
            }
        }
    }
}

@Composable
fun TrafficLogoDetailScreen(navController: NavController, group: String, name: String) {
    // Null when either the group or a sign with that exact name is not found.
    val sign = rememberSigns()[group]?.find { it.name == name }
    CardPage(name, navController) {
        // With no match, the page keeps its title and shows an empty card.
        if (sign == null) return@CardPage
        Column(Modifier.fillMaxWidth().padding(20.dp), horizontalAlignment = Alignment.CenterHorizontally) {
            // The detail image is 140 dp, with the sign name as its content description.
            SignImage(sign.image, 140.dp, sign.name)
            Spacer(Modifier.height(16.dp))
            Text(sign.name, color = textPrimary, fontSize = 20.sp, fontWeight = FontWeight.Bold)
            Spacer(Modifier.height(6.dp))
            Text(group, color = primary, fontSize = 12.sp)
            Spacer(Modifier.height(14.dp))
            Text(sign.meaning, color = textSecondary, fontSize = 14.sp, lineHeight = 22.sp)
        }
    }
}

@Composable
private fun SignRow(index: Int, image: String, title: String, sub: String, onClick: () -> Unit) {
    // 分隔线只画在行与行之间
    if (index > 0) RowDivider()
    Row(
        Modifier.fillMaxWidth().clickable(onClick = onClick).padding(horizontal = 14.dp, vertical = 12.dp),
        verticalAlignment = Alignment.CenterVertically
    ) {
        // A null description leaves the icon undescribed; the title text beside it names the row.
        SignImage(image, 40.dp, null)
        Spacer(Modifier.width(12.dp))
        Column(Modifier.weight(1f)) {
            Text(title, color = textPrimary, fontSize = 15.sp, fontWeight = FontWeight.Medium)
            Spacer(Modifier.height(2.dp))
            Text(sub, color = textHint, fontSize = 11.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
        }
        Text("›", color = textArrow, fontSize = 18.sp)
    }
}

/** 标志图片取自 assets/traffic/。 */
@Composable
private fun SignImage(file: String, size: Dp, description: String?) {
    val ctx = LocalContext.current
    // Keyed on the file name, so each image is decoded once while this composable stays in
    // composition.
    val bitmap = remember(file) { ctx.assets.open("traffic/$file").use { BitmapFactory.decodeStream(it) }.asImageBitmap() }
    Image(bitmap, description, Modifier.size(size))
}
