/*
 * UI tests that start from the home screen, since @Before waits past the splash. They switch
 * bottom tabs, check question-bank counts, and read toasts through Robolectric's ShadowToast,
 * which keeps only the text of the latest toast. So each toast assertion must follow the click
 * that raised it.
 */
package com.rensania.adapp

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.rensania.adapp.data.model.PracticeMode
import com.rensania.adapp.service.TopicService
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** 底部 Tab、题库 Tab、我的与设置，从应用启动走起。 */
@RunWith(RobolectricTestRunner::class)
class MainTabsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Before
    fun start() = rule.passSplash()

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun bottomTabsSwitchContent() {
        rule.shows("理论刷题")
        rule.tab("题库")
        rule.shows("题型专练")
        rule.tab("错题")
        rule.shows("答错的题自动收录", true)
        rule.tab("我的")
        rule.shows("本地学习档案 · 数据不上传")
        rule.tab("首页")
        rule.shows("考试指南")
    }

    @Test
    fun questionBankTabCountsFollowSubjectAndChapterProgress() {
        val first = TopicService.getTopics(1).first()
        // One right answer before opening the tab gives 1 of 20, which is 5 percent, and a chapter
        // progress of 1/4.
        TopicService.answer(first, PracticeMode.ORDER, first.answer, 5)
        rule.tab("题库")
        rule.shows("科目一 · 共 20 题")
        rule.shows("已练 1 / 20 题 · 5%")
        // The single-choice card shows the count for type 2.
        rule.shows(TopicService.countTopicsByType(1, 2).toString())
        rule.shows("1/4")
        // Switching to subject 4 changes the heading, resets progress to 0 of 20, and lists
        // subject 4's first chapter.
        rule.click("科目四")
        rule.shows("科目四 · 共 20 题")
        rule.shows("已练 0 / 20 题 · 0%")
        rule.shows(TopicService.getChaptersWithCount(4).first().first)
    }

    @Test
    fun mineShowsZeroFiguresOnFreshInstallAndItsToasts() {
        rule.tab("我的")
        // On a fresh install these figures read 0% and 0分钟.
        rule.shows("0%")
        rule.shows("0分钟")
        rule.click("意见反馈")
        assertEquals("联系我们：kefu@service.example", toast())
        rule.click("检查更新")
        assertEquals("当前已是最新版本", toast())
        // Clearing the cache changes the displayed size to 0MB as well as showing a toast.
        rule.click("清除缓存")
        rule.shows("0MB")
        assertEquals("缓存已清除", toast())
    }

    @Test
    fun settingsClearsCacheAndShowsToasts() {
        rule.tab("我的")
        rule.click("设置")
        rule.shows("单机学习模式")
        rule.click("清除缓存")
        rule.shows("0MB")
        assertEquals("缓存已清除", toast())
        rule.click("检查更新")
        assertEquals("当前已是最新版本", toast())
        rule.click("联系我们")
        assertEquals("客服邮箱：support@mail.example", toast())
    }
}
