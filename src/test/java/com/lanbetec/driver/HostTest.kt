package com.lanbetec.driver

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import backend.StubBackend
import com.lanbetec.driver.Helper.SharedHelper
import com.lanbetec.driver.Helper.URLHelper
import com.squareup.picasso.PicassoProvider
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * Runs the app under Robolectric against the backend stand-in, signed in with a token it issued.
 */
@RunWith(RobolectricTestRunner::class)
abstract class HostTest {
    lateinit var backend: StubBackend
    val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        backend = StubBackend(0)
        URLHelper.base = backend.url()
        SharedHelper.putKey(app, "access_token", backend.token())
        SharedHelper.putKey(app, "token_type", "Bearer")
        // Android starts the manifest's providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(PicassoProvider::class.java)
    }

    @After
    fun stopBackend() {
        // Material's Snackbar queue outlives the test: let a message still shown time out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5))
        backend.stop()
    }

    /**
     * Runs the main looper until the condition holds, failing after ten seconds; its clock moves
     * with the real one, so messages on screen time out as they would.
     */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            Thread.sleep(10)
        }
    }

    /** Starts the activity that the manifest's launcher intent names. */
    fun launch(): Activity {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        @Suppress("UNCHECKED_CAST")
        val screen = Class.forName(intent.component!!.className) as Class<Activity>
        return Robolectric.buildActivity(screen, intent).setup().get()
    }

    /** Waits until the app starts the screen, and gives the intent that started it. */
    fun waitForStart(screen: Class<*>): Intent {
        val started = mutableListOf<Intent>()
        waitFor {
            shadowOf(app).nextStartedActivity?.let { started += it }
            started.any { it.component?.className == screen.name }
        }
        return started.first { it.component?.className == screen.name }
    }

    /** The texts of the shown TextViews under view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
