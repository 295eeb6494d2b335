/*
 * Runs as a JUnit test only to boot the app in a fixed 360x720dp xhdpi window with native
 * graphics, so the screen can be drawn into a bitmap. It waits for the splash to go, logs in first
 * when start.login is set, prints every text node and saves a PNG of the decor view.
 */
package com.example

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasTestTag
import androidx.compose.ui.test.isNotEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.test.core.app.ActivityScenario
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start (README: scripts/start.sh), not a test: Robolectric, the Android host here, launches
 * MainActivity with api.base.url pointed at the licence-server stand-in. It prints the texts on the
 * screen and writes target/start-screen.png. With start.login=username:password it first types that
 * login and submits it. Surefire runs only *Test classes, so the test command leaves it out.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
class StartApp {
    @get:Rule
    val compose = createEmptyComposeRule()

    @Test
    fun start() {
        val scenario = ActivityScenario.launch(MainActivity::class.java)
        // Waits up to 30 seconds for the start-up check to finish, which is shown by the splash
        // tag disappearing.
        compose.waitUntil(30_000) { compose.onAllNodes(hasTestTag("splash_screen")).fetchSemanticsNodes().isEmpty() }
        // limit = 2 keeps any further colons in the password, so a:b:c gives user a and password
        // b:c. An empty value, or one without a colon, skips the login.
        val login = System.getProperty("start.login").orEmpty().split(":", limit = 2)
        if (login.size == 2 && login[0].isNotEmpty()) {
            compose.onNodeWithTag("login_username").performTextInput(login[0])
            compose.onNodeWithTag("login_password").performTextInput(login[1])
            compose.onNodeWithTag("login_button").performClick()
            // The button is disabled while the login runs. The wait ends once no disabled login
            // button remains, either because the screen changed or because the button came back
            // enabled.
            compose.waitUntil(30_000) {
                compose.onAllNodes(hasTestTag("login_button") and isNotEnabled()).fetchSemanticsNodes().isEmpty()
            }
        }
        // The unmerged tree lists each Text node on its own, so texts merged into buttons are
        // printed as well.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.Text), useUnmergedTree = true)
            .fetchSemanticsNodes()
            .forEach { node -> node.config[SemanticsProperties.Text].forEach { println(it) } }
        scenario.onActivity { activity ->
            val view = activity.window.decorView
            // Draws the decor view at its laid-out size into a full-colour bitmap.
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory, and its target directory must already
            // exist, since the stream does not create it.
            File("target/start-screen.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        println("Screenshot: target/start-screen.png")
    }
}
