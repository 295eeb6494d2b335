/*
 * Draws a full-screen column, centred on both axes, with the app title above an indeterminate
 * spinner in the accent colour. It takes no parameters and holds no state, so the caller alone
 * decides when it is replaced. StartApp waits for the splash_screen tag to disappear before it
 * reads the screen.
 */
package com.example

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.JaheshOrange

/** Shown while the stored session is checked at start-up. */
@Composable
fun SplashScreen() {
    Column(
        modifier = Modifier.fillMaxSize().testTag("splash_screen"),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "مدیریت املاک نمونه",
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            color = JaheshOrange
        )
        Spacer(modifier = Modifier.height(24.dp))
        CircularProgressIndicator(color = JaheshOrange)
    }
}
