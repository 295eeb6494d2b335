/*
 * Drives the app's top-level screen state from the auth repository and publishes it to the UI as
 * StateFlows. On creation it checks the stored session, confirms it with the backend and then
 * settles on logged-out, expired or authenticated. Login and manual refresh use the same expiry
 * test on the backend's reply. A background loop re-verifies every five minutes, but only while
 * the user is authenticated. All paths write the shared _uiState, and they read sessionState.value
 * only after each repository call returns.
 */
package com.example.ui

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.example.data.AuthRepository
import com.example.data.SessionState
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class MainViewModel(application: Application) : AndroidViewModel(application) {

    private val authRepository = AuthRepository(application)

    /**
     * The repository's flow is exposed directly; this class takes snapshots with .value instead of
     * collecting it.
     */
    val sessionState: StateFlow<SessionState> = authRepository.sessionState

    /**
     * Starts at SplashChecking, so the UI shows the splash screen until checkInitialSession picks
     * a real state.
     */
    private val _uiState = MutableStateFlow<UiState>(UiState.SplashChecking)
    val uiState: StateFlow<UiState> = _uiState.asStateFlow()

    // Login form state
    private val _isLoggingIn = MutableStateFlow(false)
    val isLoggingIn: StateFlow<Boolean> = _isLoggingIn.asStateFlow()

    private val _loginError = MutableStateFlow<String?>(null)
    val loginError: StateFlow<String?> = _loginError.asStateFlow()

    // Verification loading (silent background verification)
    private val _isVerifying = MutableStateFlow(false)
    val isVerifying: StateFlow<Boolean> = _isVerifying.asStateFlow()

    /**
     * Kept so the loop can be cancelled before a restart and when the ViewModel is cleared.
     */
    private var heartbeatJob: Job? = null

    /**
     * The session check is launched first; the heartbeat sleeps a full interval before its first
     * check, so the two do not race at startup.
     */
    init {
        checkInitialSession()
        startHeartbeatTimer()
    }

    fun checkInitialSession() {
        viewModelScope.launch {
            _uiState.value = UiState.SplashChecking
            val currentSession = sessionState.value

            // No stored login: show either the expired screen or the login screen
            if (!currentSession.isLoggedIn) {
                // With no login, an expired flag chooses the expired screen over the login screen;
                // a fixed message is used when statusMessage is null.
                if (currentSession.isExpired) {
                    _uiState.value = UiState.Expired(
                        currentSession,
                        currentSession.statusMessage ?: "مدت زمان اشتراک شما به پایان رسیده است."
                    )
                } else {
                    _uiState.value = UiState.LoggedOut()
                }
                return@launch
            }

            // Session exists, verify with backend
            _isVerifying.value = true
            // The spinner flag is true only while awaiting the repository's Result.
            val verifyResult = authRepository.verifySession()
            _isVerifying.value = false

            if (verifyResult.isSuccess) {
                val resp = verifyResult.getOrThrow()
                // Any one of three signals counts as expired, and a null daysRemaining counts as
                // 0. For example, daysRemaining=3, expired=null and status "active" gives
                // Authenticated, while daysRemaining=null gives Expired. The same test is repeated
                // in login, refreshSubscription and the heartbeat.
                if (resp.expired == true || (resp.daysRemaining ?: 0) <= 0 || resp.status == "expired") {
                    _uiState.value = UiState.Expired(
                        sessionState.value,
                        resp.message ?: "مدت زمان اشتراک شما به پایان رسیده است. جهت تمدید به سایت نمونه مراجعه کنید."
                    )
                } else {
                    _uiState.value = UiState.Authenticated(sessionState.value)
                }
            } else {
                // Verification failed: fall back to the locally cached session
                val cachedSession = sessionState.value
                // If the backend cannot be reached, the cached session is trusted offline as long
                // as it is not marked expired locally.
                if (cachedSession.isLoggedIn && !cachedSession.isExpired) {
                    // Cached session is valid and subscription has not expired locally
                    _uiState.value = UiState.Authenticated(cachedSession)
                } else if (cachedSession.isExpired) {
                    _uiState.value = UiState.Expired(
                        cachedSession,
                        "اعتبار اشتراک شما به پایان رسیده است."
                    )
                } else {
                    _uiState.value = UiState.LoggedOut("امکان اتصال به سرور جهت تایید اشتراک وجود ندارد.")
                }
            }
        }
    }

    fun login(username: String, password: String) {
        // Blank or whitespace-only input is rejected here, before any coroutine or network call
        // starts.
        if (username.isBlank() || password.isBlank()) {
            _loginError.value = "لطفا نام کاربری و رمز عبور را وارد فرمایید."
            return
        }

        viewModelScope.launch {
            _isLoggingIn.value = true
            // Clears the previous attempt's error as the new attempt begins.
            _loginError.value = null

            val result = authRepository.login(username, password)
            _isLoggingIn.value = false

            if (result.isSuccess) {
                val resp = result.getOrThrow()
                // Expiry is checked before the authenticated flag, so an expired account lands on
                // Expired even when authenticated is true.
                if (resp.expired == true || (resp.daysRemaining ?: 0) <= 0 || resp.status == "expired") {
                    _uiState.value = UiState.Expired(
                        sessionState.value,
                        resp.message ?: "مدت زمان اشتراک این حساب به پایان رسیده است."
                    )
                } else if (resp.authenticated == true) {
                    _uiState.value = UiState.Authenticated(sessionState.value)
                } else {
                    // The reply is neither expired nor authenticated, so uiState stays as it is
                    // and only the form error changes.
                    _loginError.value = resp.message ?: "خطا در ورود به حساب."
                }
            } else {
                // Uses the exception's message when there is one; otherwise it falls back to a
                // fixed connection-error text.
                _loginError.value = result.exceptionOrNull()?.message ?: "خطا در برقراری ارتباط با سرور."
            }
        }
    }

    /**
     * Unlike checkInitialSession, a failed verification is ignored here and uiState is left
     * unchanged.
     */
    fun refreshSubscription() {
        viewModelScope.launch {
            _isVerifying.value = true
            val verifyResult = authRepository.verifySession()
            _isVerifying.value = false

            if (verifyResult.isSuccess) {
                val resp = verifyResult.getOrThrow()
                if (resp.expired == true || (resp.daysRemaining ?: 0) <= 0 || resp.status == "expired") {
                    _uiState.value = UiState.Expired(
                        sessionState.value,
                        resp.message ?: "مدت زمان اشتراک شما به پایان رسیده است."
                    )
                } else {
                    _uiState.value = UiState.Authenticated(sessionState.value)
                }
            }
        }
    }

    /**
     * Runs synchronously: the repository clears first, then the screen switches to the login form
     * with no error message.
     */
    fun logout() {
        authRepository.logout()
        _uiState.value = UiState.LoggedOut()
        _loginError.value = null
    }

    private fun startHeartbeatTimer() {
        // Cancels any earlier loop so that only one heartbeat ever runs.
        heartbeatJob?.cancel()
        heartbeatJob = viewModelScope.launch {
            while (isActive) {
                // 5 × 60 × 1000 = 300,000 ms, and the wait comes before each check.
                delay(5 * 60 * 1000L) // Check every 5 minutes in background
                // In any other state the loop just sleeps. Failed or non-expired replies leave the
                // state unchanged, so this loop can only move the app to Expired.
                if (_uiState.value is UiState.Authenticated) {
                    val result = authRepository.verifySession()
                    if (result.isSuccess) {
                        val resp = result.getOrThrow()
                        if (resp.expired == true || (resp.daysRemaining ?: 0) <= 0 || resp.status == "expired") {
                            // Instantly lock app mid-session
                            _uiState.value = UiState.Expired(
                                sessionState.value,
                                resp.message ?: "مدت زمان اشتراک شما به پایان رسیده است."
                            )
                        }
                    }
                }
            }
        }
    }

    /**
     * Stops the heartbeat loop when the ViewModel is destroyed.
     */
    override fun onCleared() {
        super.onCleared()
        heartbeatJob?.cancel()
    }
}
