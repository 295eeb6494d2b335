/*
 * ARGB colour constants that Theme.kt maps onto Material 3 colour-scheme roles.
 */
package com.example.ui.theme

import androidx.compose.ui.graphics.Color

// Brand palette
val JaheshOrange = Color(0xFFFF8C00)
/**
 * The FF alpha byte in each value makes every colour fully opaque.
 */
val JaheshOrangeDark = Color(0xFFBF360C)
val JaheshBlue = Color(0xFF42A5F5)
val JaheshDarkBg = Color(0xFF141414)
val JaheshCardBg = Color(0xFF1E1E1E)
val JaheshTextWhite = Color(0xFFFFFFFF)
val JaheshTextSecondary = Color(0xFFB0B0B0)
val JaheshSuccess = Color(0xFF4CAF50)
val JaheshError = Color(0xFFDC3545)
