package com.example.ui

import android.annotation.SuppressLint
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.viewinterop.AndroidView
import com.example.data.AuthRepository

/** The web panel, served at the same base URL as the licence API. */
@SuppressLint("SetJavaScriptEnabled")
@Composable
fun AppWebViewScreen(
    modifier: Modifier = Modifier,
    onWebViewCreated: (WebView) -> Unit
) {
    AndroidView(
        modifier = modifier.testTag("app_webview"),
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // A WebViewClient that overrides nothing keeps every navigation inside this WebView.
                webViewClient = WebViewClient()
                loadUrl(AuthRepository.baseUrl)
                onWebViewCreated(this)
            }
        }
    )
}
