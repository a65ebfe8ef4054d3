/*
 * Checks that the splash shows its loading text, then waits for home and its four bottom tabs.
 * Native graphics mode lets the decor view draw into a real bitmap, which is saved as
 * target/screen-home.png.
 */
package com.rensania.adapp

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.assertIsDisplayed
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/** 启动：启动页准备题库后进入首页；README 的启动命令也是它，顺带把首页画成 PNG。 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun splashPreparesBankThenHomeShowsFourTabs() {
        rule.onNodeWithText("正在准备本地题库").assertIsDisplayed()
        rule.passSplash()
        listOf("首页", "题库", "错题", "我的").forEach { rule.onNodeWithContentDescription(it).assertIsDisplayed() }

        val view = rule.activity.window.decorView
        // The bitmap takes the decor view's current width and height, so the view must already be
        // laid out; a zero size makes createBitmap throw.
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        val file = File("target/screen-home.png")
        // PNG is lossless, so the quality value of 100 has no effect.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Home screen written to ${file.absolutePath}")
    }
}
