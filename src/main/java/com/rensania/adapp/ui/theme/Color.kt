/*
 * Declares the app's fixed palette as top-level Color constants that screens import directly. They
 * are grouped into brand, surface, text and status colours, and some strong colours have a soft
 * companion declared next to them.
 */
package com.rensania.adapp.ui.theme

import androidx.compose.ui.graphics.Color

// 青岚配色：主色青绿，辅色琥珀。
val primary = Color(0xFF126E63)
val primaryDark = Color(0xFF0B4F47)
val primarySoft = Color(0xFFE3F1EE)
val gradientStart = Color(0xFF1E8A7C)
val onPrimary = Color(0xFFFFFFFF)

/**
 * Surface colours for pages, cards, borders and dividers. pageBackground is the backdrop that
 * WebViewScreen paints behind its content.
 */
val pageBackground = Color(0xFFF5F7F6)
val cardSurface = Color(0xFFFFFFFF)
val cardBorder = Color(0xFFE3E8E6)
val elevatedSurface = Color(0xFFEEF2F1)
val divider = Color(0xFFE8ECEB)
val secrecyBg = Color(0xFFEEF7F4)
val accentSoft = Color(0xFFE4F1ED)
val accentBorder = Color(0xFFCFE5DE)

val textPrimary = Color(0xFF1C2B28)
val textSecondary = Color(0xFF5A6B67)
val textHint = Color(0xFF8E9C98)
val textArrow = Color(0xFFB8C2BF)

/**
 * Status colours. success has no soft variant, unlike warning and error.
 */
val warning = Color(0xFFE9A23B)
val warningSoft = Color(0xFFFBF0DC)
val success = Color(0xFF2E9E5B)
val error = Color(0xFFD9463B)
val errorSoft = Color(0xFFFBE6E4)
