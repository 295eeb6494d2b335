/*
 * Handles login, verification and logout against the licence server, and mirrors the resulting
 * session into SharedPreferences and a StateFlow. login and verifySession both go through call.
 * call sends the request and turns any error into a failed Result; a 2xx answer with a body
 * becomes a new SessionState, which save writes to prefs and then publishes. At construction
 * restore reads the prefs back, so the flow starts from the last stored session. Each instance has
 * its own flow, so two instances would not see each other's changes until rebuilt.
 */
package com.example.data

import android.content.Context
import android.webkit.CookieManager
import com.squareup.moshi.Moshi
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.moshi.MoshiConverterFactory

/**
 * Talks to the licence server and keeps the session in the app's SharedPreferences, so that a
 * restart resumes the stored session.
 */
class AuthRepository(context: Context) {

    private val prefs = context.getSharedPreferences("auth_session", Context.MODE_PRIVATE)
    private val moshi = Moshi.Builder().build()
    /**
     * baseUrl is read once, when the repository is built. A later change to api.base.url does not
     * reach this instance's Retrofit.
     */
    private val api = Retrofit.Builder()
        .baseUrl(baseUrl)
        .addConverterFactory(MoshiConverterFactory.create(moshi))
        .build()
        .create(JaheshAuthApi::class.java)

    /**
     * restore() runs during construction. It relies on prefs being initialised above it, because
     * property initialisers run in declaration order.
     */
    private val _sessionState = MutableStateFlow(restore())
    val sessionState: StateFlow<SessionState> = _sessionState.asStateFlow()

    /**
     * The only previous value is the typed username, so an answer without user data still keeps
     * that name.
     */
    suspend fun login(username: String, password: String): Result<AuthResponse> =
        call(SessionState(username = username)) { api.login(LoginRequest(username, password)) }

    suspend fun verifySession(): Result<AuthResponse> {
        val session = _sessionState.value
        // Without a stored token no request is sent, and the stored session is left untouched.
        val token = session.token ?: return Result.failure(IllegalStateException("No stored session."))
        return call(session) {
            // The token goes both in the Authorization header and in the body; a missing username
            // is sent as an empty string.
            api.verifySession("Bearer $token", VerifyRequest(token, session.username ?: ""))
        }
    }

    /** Clears the stored session and the WebView's cookies. */
    fun logout() {
        // apply() writes to disk in the background, but the flow is reset right after, so
        // observers see the logged-out state at once.
        prefs.edit().clear().apply()
        _sessionState.value = SessionState()
        CookieManager.getInstance().removeAllCookies(null)
        CookieManager.getInstance().flush()
    }

    /**
     * A 2xx answer is stored as the session, over [previous] where it leaves a value out. A non-2xx
     * answer fails with its JSON message, when it has one; neither it nor a network error changes
     * the stored session.
     */
    private suspend fun call(
        previous: SessionState,
        request: suspend () -> Response<AuthResponse>
    ): Result<AuthResponse> {
        // A thrown network or conversion error returns here as the failure, before anything is
        // stored.
        val response = runCatching { request() }.getOrElse { return Result.failure(it) }
        val body = response.body()
        if (!response.isSuccessful || body == null) {
            // If reading or parsing the error body fails, the message is simply left null.
            val message = runCatching {
                response.errorBody()?.string()?.let { moshi.adapter(AuthResponse::class.java).fromJson(it)?.message }
            }.getOrNull()
            return Result.failure(Exception(message))
        }
        // A missing token keeps the previous one. For example, {authenticated:true,
        // daysRemaining:5} with no token keeps the stored token and is saved as logged in and not
        // expired. A missing daysRemaining counts as 0 and so marks the session expired.
        val token = body.token ?: previous.token
        save(
            SessionState(
                isLoggedIn = body.authenticated == true && token != null,
                // The same rule that MainViewModel applies to answers.
                isExpired = body.expired == true || (body.daysRemaining ?: 0) <= 0 || body.status == "expired",
                token = token,
                username = body.user?.username ?: previous.username,
                fullName = body.user?.fullName ?: previous.fullName,
                licenseKey = body.licenseKey ?: previous.licenseKey,
                daysRemaining = body.daysRemaining ?: 0,
                expiresAt = body.expiresAt ?: previous.expiresAt,
                lastVerifiedTimestamp = System.currentTimeMillis(),
                renewUrl = body.renewUrl ?: previous.renewUrl,
                statusMessage = body.message
            )
        )
        return Result.success(body)
    }

    /**
     * Uses the same keys that restore reads, so renaming a key here means renaming it there too.
     * The flow is updated only after the edit has been queued.
     */
    private fun save(session: SessionState) {
        prefs.edit()
            .putBoolean("isLoggedIn", session.isLoggedIn)
            .putBoolean("isExpired", session.isExpired)
            .putString("token", session.token)
            .putString("username", session.username)
            .putString("fullName", session.fullName)
            .putString("licenseKey", session.licenseKey)
            .putInt("daysRemaining", session.daysRemaining)
            .putString("expiresAt", session.expiresAt)
            .putLong("lastVerifiedTimestamp", session.lastVerifiedTimestamp)
            .putString("renewUrl", session.renewUrl)
            .putString("statusMessage", session.statusMessage)
            .apply()
        _sessionState.value = session
    }

    /**
     * Missing keys read as false, null, 0 or 0L. A missing renewUrl instead takes the default of a
     * fresh SessionState.
     */
    private fun restore() = SessionState(
        isLoggedIn = prefs.getBoolean("isLoggedIn", false),
        isExpired = prefs.getBoolean("isExpired", false),
        token = prefs.getString("token", null),
        username = prefs.getString("username", null),
        fullName = prefs.getString("fullName", null),
        licenseKey = prefs.getString("licenseKey", null),
        daysRemaining = prefs.getInt("daysRemaining", 0),
        expiresAt = prefs.getString("expiresAt", null),
        lastVerifiedTimestamp = prefs.getLong("lastVerifiedTimestamp", 0L),
        renewUrl = prefs.getString("renewUrl", null) ?: SessionState().renewUrl,
        statusMessage = prefs.getString("statusMessage", null)
    )

    /**
     * The getter reads the property on every access, so it must be set before the repository or
     * the WebView is created.
     */
    companion object {
        /** The licence server and the web panel; the system property api.base.url points them elsewhere. */
        val baseUrl: String
            get() = System.getProperty("api.base.url") ?: "https://vendor.example/"
    }
}
