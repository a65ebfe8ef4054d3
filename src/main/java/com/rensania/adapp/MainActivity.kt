/*
 * Starts the app by opening the local question bank through TopicService before any UI exists,
 * then hands the whole screen tree to the AppNav navigation host.
 */
package com.rensania.adapp

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import com.rensania.adapp.service.TopicService
import com.rensania.adapp.ui.navigation.AppNav

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // 打开本地题库；首次启动时从 assets 导入。
        TopicService.init(applicationContext)
        setContent { AppNav() }
    }
}
