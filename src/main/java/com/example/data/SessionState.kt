/*
 * Immutable snapshot of login and license status; defaults describe a logged-out session with no
 * token, zero days left and no verification.
 */
package com.example.data

data class SessionState(
    val isLoggedIn: Boolean = false,
    val isExpired: Boolean = false,
    val token: String? = null,
    val username: String? = null,
    val fullName: String? = null,
    val licenseKey: String? = null,
    val daysRemaining: Int = 0,
    val expiresAt: String? = null,
    val lastVerifiedTimestamp: Long = 0L,
    val renewUrl: String = "https://vendor.example/store",
    val statusMessage: String? = null
)
