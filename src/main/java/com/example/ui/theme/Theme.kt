/*
 * Wraps content in Material 3 using one fixed dark colour scheme built from the brand palette,
 * regardless of system light or dark mode.
 */
package com.example.ui.theme

import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable

/**
 * Foreground over primary and secondary is the dark background; over background, surface,
 * primaryContainer and error it is white.
 */
private val JaheshDarkColorScheme = darkColorScheme(
    primary = JaheshOrange,
    onPrimary = JaheshDarkBg,
    primaryContainer = JaheshOrangeDark,
    onPrimaryContainer = JaheshTextWhite,
    secondary = JaheshBlue,
    onSecondary = JaheshDarkBg,
    background = JaheshDarkBg,
    onBackground = JaheshTextWhite,
    surface = JaheshCardBg,
    onSurface = JaheshTextWhite,
    error = JaheshError,
    onError = JaheshTextWhite,
)

@Composable
fun MyApplicationTheme(
    content: @Composable () -> Unit
) {
    MaterialTheme(
        colorScheme = JaheshDarkColorScheme,
        typography = Typography,
        content = content
    )
}
