/*
 * Shows a page in a WebView under the shared detail top bar, and the back action pops the
 * navigation stack. AgreementScreen only forwards to WebViewScreen, so both routes render the same
 * way.
 */
package com.rensania.adapp.ui.screens

import android.webkit.WebView
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import com.rensania.adapp.ui.theme.pageBackground

/**
 * 本地网页：顶部栏显示标题，下方 WebView 打开 url（如 file:///android_asset/...）；导航参数到这里已解码。
 */
@Composable
fun WebViewScreen(navController: NavController, url: String?, title: String?) {
    Column(Modifier.fillMaxSize().background(pageBackground)) {
        SubjectDetailTopBar(title.orEmpty()) { navController.popBackStack() }
        AndroidView(
            factory = { WebView(it).apply { loadUrl(url.orEmpty()) } },
            modifier = Modifier.fillMaxSize()
        )
    }
}

/** 用户协议与隐私政策，与 WebViewScreen 相同。 */
@Composable
fun AgreementScreen(navController: NavController, url: String?, title: String?) =
    WebViewScreen(navController, url, title)
