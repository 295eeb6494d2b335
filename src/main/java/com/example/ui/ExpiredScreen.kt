/*
 * Shows the locked state once a subscription has run out: a red heading, the given errorMessage
 * and three actions. Renew opens session.renewUrl in another activity, retry calls onRetry and
 * logout calls onLogout; the screen sends no request itself and keeps no state. isVerifying
 * disables retry and swaps its label for a small spinner.
 */
package com.example.ui

import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.data.SessionState
import com.example.ui.theme.JaheshDarkBg
import com.example.ui.theme.JaheshError
import com.example.ui.theme.JaheshOrange
import com.example.ui.theme.JaheshTextSecondary

@Composable
fun ExpiredScreen(
    session: SessionState,
    errorMessage: String,
    isVerifying: Boolean,
    onRetry: () -> Unit,
    onLogout: () -> Unit
) {
    // The context is captured during composition because the renew click lambda calls
    // startActivity later, outside composition.
    val context = LocalContext.current
    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "اشتراک به پایان رسیده است",
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold,
            color = Color(0xFFFF5252)
        )
        // errorMessage is shown exactly as given, an empty one included. The tests find it by the
        // expired_message tag.
        Text(
            text = errorMessage,
            fontSize = 14.sp,
            lineHeight = 24.sp,
            color = JaheshTextSecondary,
            textAlign = TextAlign.Center,
            modifier = Modifier.padding(vertical = 16.dp).testTag("expired_message")
        )
        Button(
            // The renewal page opens in the browser, outside the app.
            onClick = { context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(session.renewUrl))) },
            colors = ButtonDefaults.buttonColors(containerColor = JaheshOrange),
            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("expired_renew_button")
        ) {
            Text("تمدید اشتراک", color = JaheshDarkBg, fontWeight = FontWeight.Bold)
        }
        Spacer(modifier = Modifier.height(12.dp))
        // Disabled while verifying, so the button cannot be tapped again until the running check
        // ends.
        OutlinedButton(
            onClick = onRetry,
            enabled = !isVerifying,
            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("expired_retry_button")
        ) {
            // The 20dp spinner fits inside the fixed 48dp height, so the button keeps its size
            // while verifying.
            if (isVerifying) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = JaheshOrange,
                    strokeWidth = 2.dp
                )
            } else {
                Text("بررسی مجدد اشتراک", color = Color.White)
            }
        }
        // Logout is never disabled, so it stays available even while a retry is running.
        TextButton(
            onClick = onLogout,
            modifier = Modifier.padding(top = 8.dp).testTag("expired_logout_button")
        ) {
            Text("خروج از حساب", color = JaheshError)
        }
    }
}
