/*
 * Builds the app's home shell: a full-screen column whose upper area shows one of four tab screens
 * and whose lower area is a bottom navigation bar. HomeScreen owns the selected tab index and
 * passes it down to BottomNavBar. The bar reports taps back through a callback, and that callback
 * updates the same index. The bar's entries come from NAV_TABS, whose list positions must line up
 * with the index branches in HomeScreen.
 */
package com.rensania.adapp.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.rensania.adapp.R
import com.rensania.adapp.ui.theme.accentSoft as AccentSoft
import com.rensania.adapp.ui.theme.divider as Divider
import com.rensania.adapp.ui.theme.cardSurface as NavSurface
import com.rensania.adapp.ui.theme.pageBackground as PageBackground
import com.rensania.adapp.ui.theme.primary as Primary
import com.rensania.adapp.ui.theme.textHint as TextHint

/**
 * Pairs a visible label, which also serves as the icon's content description, with a drawable
 * resource id.
 */
data class NavTab(val label: String, val iconRes: Int)

/**
 * List order defines tab indices 0 to 3, which HomeScreen's when maps to screens; reordering
 * entries here without reordering those branches would make labels open the wrong screen.
 */
private val NAV_TABS = listOf(
    NavTab("首页", R.drawable.ic_tab_home_normal),
    NavTab("题库", R.drawable.ic_skill_book),
    NavTab("错题", R.drawable.ic_wrong_book),
    NavTab("我的", R.drawable.ic_tab_mine_normal)
)

@Composable
fun HomeScreen(navController: NavController) {
    /**
     * rememberSaveable keeps the chosen tab across configuration changes and saved-state
     * restoration; it starts at 0, the first entry.
     */
    var selectedTab by rememberSaveable { mutableIntStateOf(0) }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(PageBackground)
    ) {
        // weight(1f) gives the tab content whatever height remains after the bar is measured,
        // keeping the bar pinned to the bottom.
        Box(modifier = Modifier.weight(1f)) {
            // Any index not matched as 0, 1 or 2 falls through to MineScreen, so index 3 and any
            // out-of-range value both show it.
            when (selectedTab) {
                0 -> HomeTabScreen(navController)
                1 -> PracticeScreen(navController, 1, true)
                2 -> WrongQuestionsScreen(navController, false)
                else -> MineScreen(navController, false)
            }
        }

        // The bar holds no state of its own; the lambda writes selectedTab, which recomposes both
        // the content area and the bar.
        BottomNavBar(
            selectedIndex = selectedTab,
            onTabSelected = { selectedTab = it }
        )
    }
}

@Composable
private fun BottomNavBar(
    selectedIndex: Int,
    onTabSelected: (Int) -> Unit
) {
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .background(NavSurface)
    ) {
        // One-pixel-high divider line separating the bar from the content above.
        Box(
            modifier = Modifier
                .fillMaxWidth()
                .height(1.dp)
                .background(Divider)
        )

        // navigationBarsPadding comes before height, so the inset is added outside the 58dp; with
        // a 24dp system inset the row occupies 82dp, with 58dp left for the tabs.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .navigationBarsPadding()
                .height(58.dp)
                .padding(horizontal = 4.dp)
        ) {
            NAV_TABS.forEachIndexed { index, tab ->
                val selected = selectedIndex == index

                // weight(1f) splits the width equally among the tabs, and clickable covers the
                // whole cell, so a tap anywhere in it selects that index.
                Column(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxSize()
                        .clickable { onTabSelected(index) },
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    Spacer(modifier = Modifier.height(7.dp))

                    // The rounded pill keeps its 38 by 26dp size in both states and only switches
                    // fill, so selecting a tab never shifts the layout.
                    Box(
                        modifier = Modifier
                            .width(38.dp)
                            .height(26.dp)
                            .clip(RoundedCornerShape(8.dp))
                            .background(if (selected) AccentSoft else Color.Transparent),
                        contentAlignment = Alignment.Center
                    ) {
                        Icon(
                            painter = painterResource(tab.iconRes),
                            contentDescription = tab.label,
                            modifier = Modifier.size(20.dp),
                            tint = if (selected) Primary else TextHint
                        )
                    }

                    Spacer(modifier = Modifier.height(3.dp))
                    // Label colour and weight follow the same selected flag as the icon tint.
                    Text(
                        text = tab.label,
                        color = if (selected) Primary else TextHint,
                        fontSize = 10.sp,
                        fontWeight = if (selected) FontWeight.Bold else FontWeight.Normal
                    )
                }
            }
        }
    }
}
