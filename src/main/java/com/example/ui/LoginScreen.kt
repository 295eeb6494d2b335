/*
 * Collects a username and password and passes them, untrimmed and unchecked, to onLoginSubmit; the
 * caller does all validation and sends the request. Both fields live in rememberSaveable, so typed
 * text survives recomposition and configuration changes. isLoggingIn and errorMessage come from
 * outside on every call. While isLoggingIn is true the fields and the button are disabled, and a
 * non-null errorMessage appears in red under the password field.
 */
package com.example.ui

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
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.example.ui.theme.JaheshDarkBg
import com.example.ui.theme.JaheshOrange
import com.example.ui.theme.JaheshTextSecondary

@Composable
fun LoginScreen(
    isLoggingIn: Boolean,
    errorMessage: String?,
    onLoginSubmit: (String, String) -> Unit
) {
    var username by rememberSaveable { mutableStateOf("") }
    var password by rememberSaveable { mutableStateOf("") }

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = "مدیریت املاک نمونه",
            fontSize = 22.sp,
            fontWeight = FontWeight.Bold,
            color = JaheshOrange
        )
        Text(
            text = "ورود به حساب کاربری",
            fontSize = 14.sp,
            color = JaheshTextSecondary,
            modifier = Modifier.padding(top = 8.dp, bottom = 24.dp)
        )
        // Disabling the fields keeps their text, so after a failed login both stay filled for
        // another try.
        OutlinedTextField(
            value = username,
            onValueChange = { username = it },
            label = { Text("نام کاربری") },
            singleLine = true,
            enabled = !isLoggingIn,
            modifier = Modifier.fillMaxWidth().testTag("login_username")
        )
        Spacer(modifier = Modifier.height(12.dp))
        // PasswordVisualTransformation masks only what is drawn; onLoginSubmit receives the plain
        // text.
        OutlinedTextField(
            value = password,
            onValueChange = { password = it },
            label = { Text("رمز عبور") },
            singleLine = true,
            enabled = !isLoggingIn,
            visualTransformation = PasswordVisualTransformation(),
            modifier = Modifier.fillMaxWidth().testTag("login_password")
        )
        // Only null hides the error, so an empty string still adds a padded row.
        if (errorMessage != null) {
            Text(
                text = errorMessage,
                color = Color(0xFFFF5252),
                fontSize = 13.sp,
                modifier = Modifier.padding(top = 12.dp).testTag("login_error")
            )
        }
        Spacer(modifier = Modifier.height(24.dp))
        // The lambda reads the current values at click time. Blank input is passed on too, and the
        // tests expect the caller to reject it without sending a request.
        Button(
            onClick = { onLoginSubmit(username, password) },
            enabled = !isLoggingIn,
            colors = ButtonDefaults.buttonColors(containerColor = JaheshOrange),
            modifier = Modifier.fillMaxWidth().height(48.dp).testTag("login_button")
        ) {
            // While a login runs the button is disabled and the spinner replaces its label.
            if (isLoggingIn) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp
                )
            } else {
                Text("ورود", color = JaheshDarkBg, fontWeight = FontWeight.Bold)
            }
        }
    }
}
