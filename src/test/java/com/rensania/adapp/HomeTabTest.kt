/*
 * UI tests for the home tab and the local pages it opens. Going back uses the activity's back
 * dispatcher. Page checks find the first WebView under the decor view, read the URL that
 * Robolectric's shadow recorded, and match the asset file's title against the top bar.
 */
package com.rensania.adapp

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.core.view.children
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** 首页 Tab 与它通往的本地页面：城市、网页、口诀、交通标志、科目二/三。 */
@RunWith(RobolectricTestRunner::class)
class HomeTabTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    private fun back() {
        // Goes through onBackPressedDispatcher on the UI thread, so the app's back handling runs
        // as it would for a system back.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.waitForIdle()
    }

    /**
     * Depth-first search that returns the first WebView in the view tree, or null if there is
     * none.
     */
    private fun webView(v: View): WebView? = v as? WebView ?: (v as? ViewGroup)?.children?.firstNotNullOfOrNull { webView(it) }

    /** 顶部栏是标题，WebView 载入本地页，且该页的 <title> 与之相同。 */
    private fun assertPage(title: String, page: String) {
        rule.onNodeWithText(title).assertIsDisplayed()
        // runOnIdle lets composition settle, so the WebView exists before its last loaded URL is
        // read.
        val url = rule.runOnIdle { shadowOf(webView(rule.activity.window.decorView)).lastLoadedUrl }
        assertEquals("file:///android_asset/$page", url)
        val html = rule.activity.assets.open(page).bufferedReader().readText()
        // The top bar shows a plain ampersand but the HTML title escapes it. So a title such as 罚款
        // & 判刑题 is looked for as 罚款 &amp; 判刑题.
        assertTrue(html.contains("<title>${title.replace("&", "&amp;")}</title>"))
    }

    @Test
    fun everyEntryOpensItsScreenWithTheChosenSubject() {
        rule.passSplash()
        rule.click("科目四")
        // Each pair is a home entry and a text its screen must show. Because 科目四 was chosen first,
        // the practice and exam screens must show subject-four headings. back() returns home
        // before the next entry.
        listOf(
            "题库练习" to "科目四 · 共 20 题", "模拟考试" to "科目四 · 模拟考试", "难题攻克" to "科目四 · 题库标记的难题",
            "专项练习" to "按章节", "口诀速记" to "口诀速记包", "交通标志" to "警告标志", "科目二" to "倒车入库", "科目三" to "上车准备", "选择城市" to "北京")
            .forEach { (entry, text) ->
                rule.click(entry)
                rule.shows(text)
                back()
            }
    }

    @Test
    fun pickedCityShowsOnHomeAfterRestart() {
        rule.passSplash()
        rule.click("选择城市")
        rule.click("杭州")
        rule.shows("杭州")
        // Recreating the activity rebuilds its UI, so 杭州 still showing after the splash proves the
        // choice was stored outside it.
        rule.activityRule.scenario.recreate()
        rule.passSplash()
        rule.onNodeWithText("杭州").assertIsDisplayed()
    }

    @Test
    fun agreementsFromMineAndSettingsLoadTheirPages() {
        rule.passSplash()
        rule.tab("我的")
        // The first pass opens the agreements from the 我的 tab and the second from its 设置 screen.
        // back() after each page returns to the list that opened it.
        listOf(false, true).forEach { fromSettings ->
            if (fromSettings) rule.click("设置")
            listOf("用户协议" to "legal/user_agreement.html", "隐私政策" to "legal/privacy.html").forEach { (title, page) ->
                rule.click(title)
                assertPage(title, page)
                back()
            }
        }
    }

    @Test
    fun eachMnemonicRowOpensItsOwnPage() {
        rule.passSplash()
        rule.click("口诀速记")
        // Maps each mnemonic row title to its HTML file name under h5/mnemonics.
        listOf(
            "罚款 & 判刑题" to "fk", "扣分题" to "kft", "速度题" to "sdt", "道路通行原则题" to "dltxt",
            "安全常识 · 急救 · 仪表灯" to "aqcs", "驾驶证相关题" to "jszxgt", "事故处理 & 故障问题" to "ywsgcl",
            "文明驾驶 & 灯光使用" to "wmjs", "交警手势" to "jjss", "信号灯 & 特殊天气" to "jtxhd"
        ).forEach { (title, file) ->
            rule.click(title)
            assertPage(title, "h5/mnemonics/$file.html")
            back()
        }
    }

    @Test
    fun signGroupListsItsSignsAndASignOpensItsDetail() {
        rule.passSplash()
        rule.click("交通标志")
        rule.click("禁令标志")
        // The prohibition group must list these four signs. Tapping one opens a detail page whose
        // image is described by the sign's name, with its explanation below.
        listOf("禁止通行", "禁止驶入", "禁止鸣喇叭", "限制速度").forEach { rule.onNodeWithText(it).assertExists() }
        rule.click("禁止鸣喇叭")
        rule.onNodeWithContentDescription("禁止鸣喇叭").assertIsDisplayed()
        rule.onNodeWithText("禁止车辆鸣喇叭。").assertIsDisplayed()
    }

    @Test
    fun subjectTwoAndThreeShowTheirItems() {
        rule.passSplash()
        rule.click("科目二")
        // Subject two's items are checked first, then subject three's after going back home.
        listOf("倒车入库", "侧方停车", "坡道定点停车和起步", "直角转弯", "曲线行驶").forEach { rule.onNodeWithText(it).assertExists() }
        back()
        rule.click("科目三")
        listOf("上车准备", "起步", "直线行驶", "加减挡", "变更车道", "路口", "会车/超车", "掉头", "靠边停车", "夜间灯光")
            .forEach { rule.onNodeWithText(it).assertExists() }
    }
}
