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
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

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
    }

    @After
    fun stopBackend() = backend.stop()

    /** Idles the main looper until the condition holds, failing after ten seconds. */
    fun waitFor(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline)
            shadowOf(Looper.getMainLooper()).idle()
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

    /** The next activity that the app started, skipping none. */
    fun nextStarted(): Intent? = shadowOf(app).nextStartedActivity

    /** The texts of the shown TextViews under view, in layout order. */
    fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotEmpty() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    fun texts(activity: Activity) = texts(activity.window.decorView)
}
