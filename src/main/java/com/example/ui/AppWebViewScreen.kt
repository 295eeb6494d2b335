/*
 * Hosts a WebView inside Compose through AndroidView. The factory runs once per view: it sets the
 * view up, loads AuthRepository.baseUrl and then hands the view to onWebViewCreated.
 * onHistoryChanged first gets false, then, after every visited-history update, whether the view
 * can go back. This lets the caller track back navigation without polling the WebView.
 */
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
    onWebViewCreated: (WebView) -> Unit,
    onHistoryChanged: (canGoBack: Boolean) -> Unit
) {
    AndroidView(
        modifier = modifier.testTag("app_webview"),
        factory = { context ->
            WebView(context).apply {
                settings.javaScriptEnabled = true
                settings.domStorageEnabled = true
                // Keeps every navigation inside this WebView, and reports after each one whether
                // there is history to go back to.
                webViewClient = object : WebViewClient() {
                    override fun doUpdateVisitedHistory(view: WebView, url: String?, isReload: Boolean) {
                        onHistoryChanged(view.canGoBack())
                    }
                }
                // A new WebView has no history yet, whatever an earlier one had.
                onHistoryChanged(false)
                // The base URL is read when the view is created, so it follows whatever
                // api.base.url holds at that moment.
                loadUrl(AuthRepository.baseUrl)
                // The view is handed out only after its client is set and loadUrl has been called.
                onWebViewCreated(this)
            }
        }
    )
}
