/*
 * Builds the app's only screen in Compose, driven by the view model's flows: UI state, login
 * progress and error, the verification flag and the session. The body switches between splash,
 * login, expired and WebView views by the current UiState. Remembered local state holds the
 * WebView reference, its back-history flag and two dialog flags. The WebView screen fills in the
 * first two through callbacks, and the back handler reads them. Login, refresh and logout go back
 * to the view model, whose new uiState recomposes a different branch, and the whole tree is laid
 * out right-to-left.
 */
package com.example

import android.os.Bundle
import android.webkit.WebView
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import androidx.activity.viewModels
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Info
import androidx.compose.material.icons.filled.Sync
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.TopAppBarDefaults
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalLayoutDirection
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.example.ui.AppWebViewScreen
import com.example.ui.ExpiredScreen
import com.example.ui.LoginScreen
import com.example.ui.MainViewModel
import com.example.ui.UiState
import com.example.ui.theme.JaheshCardBg
import com.example.ui.theme.JaheshDarkBg
import com.example.ui.theme.JaheshError
import com.example.ui.theme.JaheshOrange
import com.example.ui.theme.JaheshSuccess
import com.example.ui.theme.MyApplicationTheme

class MainActivity : ComponentActivity() {
    /**
     * Obtained through viewModels(), so it is scoped to this activity and outlives configuration
     * changes such as rotation. The plain remember values below do not; after a recreation the
     * dialogs start closed and the WebView reference starts null.
     */
    private val viewModel: MainViewModel by viewModels()

    /**
     * The opt-in is required because Material3's TopAppBar, used in the authenticated top bar, is
     * marked experimental.
     */
    @OptIn(ExperimentalMaterial3Api::class)
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn behind the system bars. The Scaffold's inner padding, applied to the
        // Box below, keeps the body clear of the top bar and the system insets.
        enableEdgeToEdge()
        setContent {
            MyApplicationTheme {
                // collectAsStateWithLifecycle collects only while the activity is at least
                // STARTED. In the background no updates are applied, and the latest value is
                // picked up on return.
                val uiState by viewModel.uiState.collectAsStateWithLifecycle()
                val isLoggingIn by viewModel.isLoggingIn.collectAsStateWithLifecycle()
                val loginError by viewModel.loginError.collectAsStateWithLifecycle()
                val isVerifying by viewModel.isVerifying.collectAsStateWithLifecycle()
                val sessionState by viewModel.sessionState.collectAsStateWithLifecycle()

                // Filled in by AppWebViewScreen's onWebViewCreated callback and read only by the
                // back handler, so nothing recomposes around it apart from that handler.
                var webViewInstance by remember { mutableStateOf<WebView?>(null) }
                var showLicenseDialog by remember { mutableStateOf(false) }
                var showLogoutDialog by remember { mutableStateOf(false) }
                // Set by onHistoryChanged from the WebView screen. It starts false, so back is not
                // intercepted until the WebView reports history it can go back through.
                var webViewCanGoBack by remember { mutableStateOf(false) }

                // System back is taken over only while authenticated and the WebView has history.
                // Otherwise it falls through to the default behaviour, which finishes the
                // activity. The WebView reports its history after each navigation, so this value
                // follows it.
                val canGoBack = uiState is UiState.Authenticated && webViewCanGoBack

                BackHandler(enabled = canGoBack) {
                    // The safe call means that if no WebView has been reported yet, the press is
                    // consumed and nothing happens.
                    webViewInstance?.goBack()
                }

                // The RTL layout direction is imposed whatever the device locale is. Row order,
                // the placement of the top-bar actions and the AutoMirrored exit icon all flip to
                // suit the Persian text.
                CompositionLocalProvider(LocalLayoutDirection provides LayoutDirection.Rtl) {
                    Scaffold(
                        modifier = Modifier
                            .fillMaxSize()
                            .background(JaheshDarkBg),
                        topBar = {
                            if (uiState is UiState.Authenticated) {
                                // The bar exists only in the Authenticated state. Splash, login
                                // and expired screens get no bar, so the Scaffold adds no top-bar
                                // padding for them.
                                TopAppBar(
                                    title = {
                                        Column {
                                            Text(
                                                text = "مدیریت املاک نمونه",
                                                fontSize = 16.sp,
                                                fontWeight = FontWeight.Bold,
                                                color = JaheshOrange
                                            )
                                            // Read from sessionState rather than from the
                                            // Authenticated state object. A count of 3 or less,
                                            // including zero or negative values, is drawn in red;
                                            // for example, 3 is red and 4 uses the success colour.
                                            val daysRemaining = sessionState.daysRemaining
                                            Text(
                                                text = "اعتبار اشتراک: $daysRemaining روز باقیمانده",
                                                fontSize = 11.5.sp,
                                                color = if (daysRemaining <= 3) Color(0xFFFF5252) else JaheshSuccess,
                                                fontWeight = FontWeight.Medium
                                            )
                                        }
                                    },
                                    actions = {
                                        IconButton(
                                            onClick = { viewModel.refreshSubscription() },
                                            enabled = !isVerifying,
                                            modifier = Modifier.testTag("refresh_subscription_button")
                                        ) {
                                            // While a verification runs, the button is disabled
                                            // and a spinner replaces the sync icon. A second tap
                                            // cannot start another refresh from here until
                                            // isVerifying returns to false.
                                            if (isVerifying) {
                                                CircularProgressIndicator(
                                                    modifier = Modifier.size(18.dp),
                                                    color = JaheshOrange,
                                                    strokeWidth = 2.dp
                                                )
                                            } else {
                                                Icon(
                                                    Icons.Default.Sync,
                                                    contentDescription = "بروزرسانی وضعیت اشتراک",
                                                    tint = Color.White
                                                )
                                            }
                                        }
                                        IconButton(
                                            onClick = { showLicenseDialog = true },
                                            modifier = Modifier.testTag("license_info_button")
                                        ) {
                                            Icon(
                                                Icons.Default.Info,
                                                contentDescription = "مشخصات دستگاه",
                                                tint = Color.White
                                            )
                                        }
                                        IconButton(
                                            onClick = { showLogoutDialog = true },
                                            modifier = Modifier.testTag("top_logout_button")
                                        ) {
                                            Icon(
                                                Icons.AutoMirrored.Filled.ExitToApp,
                                                contentDescription = "خروج از حساب",
                                                tint = Color.White
                                            )
                                        }
                                    },
                                    colors = TopAppBarDefaults.topAppBarColors(
                                        containerColor = JaheshCardBg,
                                        titleContentColor = Color.White
                                    )
                                )
                            }
                        },
                        containerColor = JaheshDarkBg
                    ) { innerPadding ->
                        Box(modifier = Modifier.fillMaxSize().padding(innerPadding)) {
                            // uiState is a delegated property, so Kotlin cannot smart-cast it.
                            // Copying it into a local val lets each branch read its own fields,
                            // such as errorMessage, session and message.
                            when (val state = uiState) {
                                is UiState.SplashChecking -> {
                                    SplashScreen()
                                }
                                is UiState.LoggedOut -> {
                                    // The view model's loginError takes precedence over the
                                    // message carried in the LoggedOut state. If both are null,
                                    // the login screen gets no error to show.
                                    val errorMsg = loginError ?: state.errorMessage
                                    LoginScreen(
                                        isLoggingIn = isLoggingIn,
                                        errorMessage = errorMsg,
                                        onLoginSubmit = { email, password -> viewModel.login(email, password) }
                                    )
                                }
                                is UiState.Expired -> {
                                    // This screen shares isVerifying with the top-bar refresh
                                    // button and calls the same refreshSubscription. Its logout
                                    // goes straight to the view model, without the confirmation
                                    // dialog used in the authenticated view.
                                    ExpiredScreen(
                                        session = state.session,
                                        errorMessage = state.message,
                                        isVerifying = isVerifying,
                                        onRetry = { viewModel.refreshSubscription() },
                                        onLogout = { viewModel.logout() }
                                    )
                                }
                                is UiState.Authenticated -> {
                                    // The two callbacks pass the WebView and its history flag up
                                    // to the remembered state, which the back handler above relies
                                    // on.
                                    AppWebViewScreen(
                                        modifier = Modifier.fillMaxSize(),
                                        onWebViewCreated = { webView ->
                                            webViewInstance = webView
                                        },
                                        onHistoryChanged = { webViewCanGoBack = it }
                                    )
                                }
                            }
                        }

                        // Overlay License Details Dialog
                        if (showLicenseDialog) {
                            // Opened only by the info button, which exists only in the
                            // authenticated top bar. It shows the session collected from
                            // sessionState, and dismissing it just clears the flag.
                            LicenseInfoDialog(
                                session = sessionState,
                                onDismiss = { showLicenseDialog = false }
                            )
                        }

                        // Confirm Logout Dialog
                        if (showLogoutDialog) {
                            // The dialog opens its own window, so its place inside the Scaffold
                            // content does not affect where it appears. An outside tap or back
                            // press only clears showLogoutDialog.
                            AlertDialog(
                                onDismissRequest = { showLogoutDialog = false },
                                containerColor = Color(0xFF242424),
                                title = {
                                    Text(
                                        text = "خروج از حساب کاربری",
                                        color = JaheshOrange,
                                        fontWeight = FontWeight.Bold,
                                        fontSize = 16.sp
                                    )
                                },
                                text = {
                                    Text(
                                        text = "آیا مطمئن هستید که می‌خواهید از حساب خود خارج شوید؟ اطلاعات نشست و کوکی‌های مرورگر پاک خواهند شد.",
                                        color = Color(0xFFA0A4B8),
                                        fontSize = 13.sp,
                                        lineHeight = 22.sp
                                    )
                                },
                                confirmButton = {
                                    Button(
                                        onClick = {
                                            showLogoutDialog = false
                                            viewModel.logout()
                                        },
                                        colors = ButtonDefaults.buttonColors(containerColor = JaheshError)
                                    ) {
                                        // The flag is cleared before logout() is called. The
                                        // dialog is therefore already gone when the state change
                                        // swaps the body to another branch, and the confirm button
                                        // is tinted with the error colour.
                                        Text("خروج", color = Color.White)
                                    }
                                },
                                dismissButton = {
                                    TextButton(onClick = { showLogoutDialog = false }) {
                                        // Cancelling only hides the dialog. No view model call is
                                        // made, so the session and the WebView stay as they were.
                                        Text("انصراف", color = Color.LightGray)
                                    }
                                }
                            )
                        }
                    }
                }
            }
        }
    }
}
