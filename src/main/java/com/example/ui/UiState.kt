/*
 * Closed set of screen states; an exhaustive when over UiState covers splash check, logged out,
 * authenticated and expired.
 */
package com.example.ui

import com.example.data.SessionState

/**
 * Sealed UI state.
 */
sealed interface UiState {
    object SplashChecking : UiState
    data class LoggedOut(val errorMessage: String? = null) : UiState
    data class Authenticated(val session: SessionState) : UiState
    data class Expired(val session: SessionState, val message: String) : UiState
}
