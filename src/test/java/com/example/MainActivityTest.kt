/*
 * Drives MainActivity end to end under Robolectric against a MockWebServer. The server's URL goes
 * into api.base.url before each launch, so both AuthRepository and the WebView talk to it. A test
 * seeds SharedPreferences through storeSession when it needs a stored session, queues the answers
 * it expects and launches through launch(). It then waits on text or test tags, because start-up
 * checks and requests finish asynchronously. Any request without a queued answer gets the
 * fail-fast 401. Assertions read back the recorded requests, the prefs, the cookies, the started
 * intents and the WebView's shadow.
 */
package com.example

import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithTag
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.QueueDispatcher
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.concurrent.TimeUnit

/**
 * The jobs of the app through MainActivity, with a MockWebServer as the licence server. No answer
 * here is "authenticated": tests behind the check start from a session stored as a past login left it.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule
    val compose = createEmptyComposeRule()

    /**
     * JUnit creates a new instance for every test, so each test gets its own server.
     */
    private val server = MockWebServer()
    private val context: Context get() = ApplicationProvider.getApplicationContext()
    /**
     * The same file and keys that AuthRepository uses, so tests can seed and inspect the session
     * directly.
     */
    private val prefs get() = context.getSharedPreferences("auth_session", Context.MODE_PRIVATE)

    @Before
    fun setUp() {
        // Lifecycle keeps the first Application in a static factory, and Robolectric makes one an
        // app start: without this, MainViewModel would get the first test's application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("_instance")
            .apply { isAccessible = true }.set(null, null)
        // Every request that the test does not answer itself is refused, as the stand-in does.
        server.dispatcher = QueueDispatcher().apply { setFailFast(answer(401, """{"authenticated":false,"message":"refused"}""")) }
        server.start()
        // Must happen before launch, because the repository and the WebView read baseUrl when they
        // are built.
        System.setProperty("api.base.url", server.url("/").toString())
    }

    @After
    fun tearDown() {
        scenario?.close()
        server.shutdown()
        // Clearing the property lets later tests fall back to the built-in base URL.
        System.clearProperty("api.base.url")
    }

    private fun answer(code: Int, json: String) = MockResponse().setResponseCode(code).setBody(json)

    /**
     * A 2xx answer that is not authenticated but is expired. call stores it with isLoggedIn false
     * and isExpired true, keeps the new token and records the answer's message.
     */
    private val expiredAnswer = """{"success":true,"authenticated":false,"expired":true,"daysRemaining":0,"token":"tok-2","message":"اشتراک تمام شد"}"""

    /**
     * Writes the keys that restore reads, using commit so they are on disk before the activity
     * starts. daysRemaining feeds the remaining-days text checked later.
     */
    private fun storeSession(isLoggedIn: Boolean = true, isExpired: Boolean = false, daysRemaining: Int = 12) {
        prefs.edit()
            .putBoolean("isLoggedIn", isLoggedIn)
            .putBoolean("isExpired", isExpired)
            .putString("token", "tok-1")
            .putString("username", "ali")
            .putString("fullName", "علی رضایی")
            .putString("licenseKey", "LIC-42")
            .putInt("daysRemaining", daysRemaining)
            .putString("expiresAt", "2027-01-01")
            .putLong("lastVerifiedTimestamp", 1_780_000_000_000L)
            .putString("renewUrl", "https://vendor.example/store/renew")
            .putString("statusMessage", "پیام ذخیره شده")
            .commit()
    }

    /**
     * Matches on substring, so a message inside a longer text is found. Throws if nothing appears
     * within 10 seconds.
     */
    private fun waitForText(text: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty() }

    private fun waitForTag(tag: String) =
        compose.waitUntil(10_000) { compose.onAllNodesWithTag(tag).fetchSemanticsNodes().isNotEmpty() }

    /**
     * Waits for the button first, because the splash screen comes before the login screen.
     */
    private fun submitLogin(username: String, password: String) {
        waitForTag("login_button")
        compose.onNodeWithTag("login_username").performTextInput(username)
        compose.onNodeWithTag("login_password").performTextInput(password)
        compose.onNodeWithTag("login_button").performClick()
    }

    private var scenario: ActivityScenario<MainActivity>? = null

    /**
     * Closes any earlier scenario first, so relaunching within a test acts as a restart with one
     * activity at a time.
     */
    private fun launch(): ActivityScenario<MainActivity> {
        scenario?.close()
        return ActivityScenario.launch(MainActivity::class.java).also { scenario = it }
    }

    /**
     * Walks the decor view tree depth first; the last WebView found wins, and !! fails the test
     * when there is none.
     */
    private fun webView(scenario: ActivityScenario<MainActivity>): WebView {
        var found: WebView? = null
        fun search(view: View) {
            if (view is WebView) found = view
            if (view is ViewGroup) (0 until view.childCount).forEach { search(view.getChildAt(it)) }
        }
        scenario.onActivity { search(it.window.decorView) }
        return found!!
    }

    @Test
    fun noStoredSessionShowsLoginAndBlankLoginSendsNothing() {
        launch()
        // A blank password must produce a prompt on the device while the server records no
        // request.
        submitLogin("ali", "")
        waitForText("لطفا نام کاربری و رمز عبور را وارد فرمایید.")
        assertEquals(0, server.requestCount)
    }

    @Test
    fun refusedLoginShowsItsMessageAndStoresNothing() {
        server.enqueue(answer(401, """{"success":false,"authenticated":false,"message":"رمز عبور اشتباه است"}"""))
        launch()
        submitLogin("ali", "secret")
        waitForText("رمز عبور اشتباه است")
        // The body is compared as an exact string, so the field order and the added product id
        // both matter.
        val request = server.takeRequest(1, TimeUnit.SECONDS)!!
        assertEquals("/api/app-auth", request.path)
        assertEquals("""{"username":"ali","password":"secret","productId":"pkg-amlak-jahesh"}""", request.body.readUtf8())
        // A refused login must leave no token in prefs.
        assertFalse(prefs.contains("token"))
    }

    @Test
    fun loginAnsweredExpiredShowsExpiredScreenAlsoAfterRestart() {
        server.enqueue(answer(200, expiredAnswer))
        launch()
        submitLogin("ali", "secret")
        waitForText("اشتراک تمام شد")

        // The relaunch restores the expired state from prefs. A request count of 1 means the
        // restart sent no further request.
        launch()
        waitForTag("expired_message")
        compose.onNodeWithText("اشتراک تمام شد").assertExists()
        assertEquals(1, server.requestCount)
    }

    @Test
    fun storedSessionOpensWebPanelWithTopBarAndBackGoesBackInTheWebView() {
        storeSession(daysRemaining = 12)
        val scenario = launch()
        waitForTag("app_webview")
        compose.onNodeWithText("اعتبار اشتراک: 12 روز باقیمانده").assertExists()
        val webView = webView(scenario)
        // The panel loads at the server's root.
        assertEquals(server.url("/").toString(), shadowOf(webView).lastLoadedUrl)
        // The panel's own navigation, as Robolectric's WebView records it; a WebView tells its
        // client after each navigation.
        val navigated = { shadowOf(webView).webViewClient.doUpdateVisitedHistory(webView, webView.url, false); compose.waitForIdle() }
        // Two history entries give one step to go back.
        shadowOf(webView).pushEntryToHistory(server.url("/").toString())
        shadowOf(webView).pushEntryToHistory(server.url("/listings").toString())
        navigated()
        // The first back must go back inside the WebView, not leave the activity.
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        assertEquals(server.url("/").toString(), webView.url)
        // Once the client reports the shorter history, the next back is expected to finish the
        // activity.
        navigated()
        scenario.onActivity { assertFalse(it.isFinishing) }
        scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
        scenario.onActivity { assertTrue(it.isFinishing) }
    }

    @Test
    fun refreshSendsBearerTokenAndVerifyRequestAndAFailureLeavesThePanel() {
        storeSession()
        launch()
        waitForTag("app_webview")
        // Takes the start-up verify request out of the queue, so the next takeRequest returns the
        // refresh one.
        server.takeRequest(1, TimeUnit.SECONDS)
        compose.onNodeWithTag("refresh_subscription_button").performClick()
        val request = server.takeRequest(5, TimeUnit.SECONDS)!!
        assertEquals("/api/app-auth/verify", request.path)
        assertEquals("Bearer tok-1", request.getHeader("Authorization"))
        assertEquals("""{"token":"tok-1","username":"ali","productId":"pkg-amlak-jahesh"}""", request.body.readUtf8())
        // The button is re-enabled after the fail-fast 401, and the failure must not take the
        // panel away.
        compose.waitUntil(10_000) {
            compose.onAllNodes(hasTestTag("refresh_subscription_button") and isEnabled()).fetchSemanticsNodes().isNotEmpty()
        }
        compose.onNodeWithTag("app_webview").assertExists()
    }

    @Test
    fun verifyAnsweredExpiredAtStartShowsExpiredScreen() {
        storeSession()
        server.enqueue(answer(200, expiredAnswer))
        launch()
        waitForText("اشتراک تمام شد")
        compose.onNodeWithTag("expired_retry_button").assertExists()
        // The start-up check sends the stored token as a bearer header.
        assertEquals("Bearer tok-1", server.takeRequest(1, TimeUnit.SECONDS)!!.getHeader("Authorization"))
    }

    @Test
    fun storedExpiredLoginWithServerRefusingShowsExpiredScreen() {
        // The refused verify leaves the stored expired flag in place, so the expired screen shows
        // its own message rather than a server one.
        storeSession(isExpired = true)
        launch()
        waitForText("اعتبار اشتراک شما به پایان رسیده است.")
    }

    @Test
    fun heartbeatAfterFiveMinutesLocksOnAnExpiredAnswer() {
        storeSession()
        launch()
        waitForTag("app_webview")
        server.enqueue(answer(200, expiredAnswer))
        // idleFor advances the main looper's clock by five minutes, which runs the periodic check
        // without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5))
        waitForText("اشتراک تمام شد")
        // The expired answer must remove the panel, not merely cover it.
        compose.onNodeWithTag("app_webview").assertDoesNotExist()
    }

    @Test
    fun infoButtonShowsTheStoredLicenceUntilDismissed() {
        storeSession()
        launch()
        waitForTag("app_webview")
        compose.onNodeWithTag("license_info_button").performClick()
        compose.onNodeWithText("LIC-42").assertExists()
        compose.onNodeWithText("علی رضایی").assertExists()
        compose.onNodeWithTag("license_info_close").performClick()
        compose.onNodeWithText("LIC-42").assertDoesNotExist()
    }

    @Test
    fun logoutAfterConfirmClearsSessionAndCookies() {
        storeSession()
        launch()
        waitForTag("app_webview")
        val url = server.url("/").toString()
        CookieManager.getInstance().setCookie(url, "sid=1")
        // The first confirmation is cancelled and must leave the panel in place; only the second
        // one logs out.
        compose.onNodeWithTag("top_logout_button").performClick()
        compose.onNodeWithText("انصراف").performClick()
        compose.onNodeWithTag("app_webview").assertExists()
        compose.onNodeWithTag("top_logout_button").performClick()
        compose.onNodeWithText("خروج").performClick()
        waitForTag("login_button")
        assertFalse(prefs.contains("token"))
        // Logout must also clear the cookie set on the server URL.
        assertNull(CookieManager.getInstance().getCookie(url))
    }

    @Test
    fun storedExpiredSessionShowsExpiredScreenWithRenewAndLogout() {
        // isLoggedIn false with isExpired true still reaches the expired screen and shows the
        // stored message.
        storeSession(isLoggedIn = false, isExpired = true)
        launch()
        waitForText("پیام ذخیره شده")
        compose.onNodeWithTag("expired_renew_button").performClick()
        val intent = shadowOf(ApplicationProvider.getApplicationContext<Application>()).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://vendor.example/store/renew", intent.dataString)
        // Neither the start-up of this stored state nor the renew tap sends a request.
        assertEquals(0, server.requestCount)
        compose.onNodeWithTag("expired_retry_button").performClick()
        // Retry sends a verify with the stored token.
        assertEquals("Bearer tok-1", server.takeRequest(5, TimeUnit.SECONDS)!!.getHeader("Authorization"))
        compose.onNodeWithTag("expired_logout_button").performClick()
        waitForTag("login_button")
    }
}
