/*
 * Robolectric tests of the launcher screen's home against StubBackend: the overlay a waiting trip
 * raises, accepting, rejecting or letting it time out, the notification asking for overlay
 * permission, token refresh and its refusal, and the home's buttons. Each test launches the app
 * through HostTest.launch, clicks views, and checks both the screen and the backend's data arrays.
 */
package com.lanbetec.driver.Fragment

import android.app.NotificationManager
import android.content.Context
import android.os.Looper
import android.provider.Settings
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import com.lanbetec.driver.Activities.fav_block_driver.BlockDriverActivity
import com.lanbetec.driver.Helper.SharedHelper
import com.lanbetec.driver.HostTest
import com.lanbetec.driver.R
import com.lanbetec.driver.activity.AddVehicleActivity
import com.lanbetec.driver.activity.MainActivity
import com.lanbetec.driver.activity.NotificationActivity
import com.lanbetec.driver.activity.WalletActivity
import com.lanbetec.driver.activity.WelcomeScreenActivity
import com.lanbetec.driver.activity.referral.ReferralActivity
import com.lanbetec.driver.price_negot_module.CustomerRequestActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowSettings
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.time.Duration

class HomeTest : HostTest() {
    private val windowManager: ShadowWindowManagerImpl get() = Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))

    /**
     * An overlay window is told apart from other windows the app adds by its accept button.
     */
    private fun overlays() = windowManager.views.filter { it.findViewById<View>(R.id.button_accept) != null }

    private fun overlay(): View {
        waitFor { overlays().isNotEmpty() }
        // single() fails the test if more than one overlay is shown, such as one trip raising two.
        return overlays().single()
    }

    /**
     * Holding the backend's lock keeps its synchronized handler from changing the array while the
     * ids are read.
     */
    private fun trips(list: String) = synchronized(backend) { backend.data.getAsJsonArray(list).map { it.asJsonObject["id"].asInt } }

    @Test
    fun aWaitingRequestShowsInTheOverlayAndAcceptOpensTheApp() {
        ShadowSettings.setCanDrawOverlays(true)
        SharedHelper.putKey(app, "currency", "$")
        launch()
        val shown = texts(overlay())
        assertTrue(shown.containsAll(listOf("Maya Rao", "12 Park Street", "Central Station",
            "Scheduled at 24 Dec 2026 at 02:30 PM", "Sedan", "$150.00", "Two suitcases")))

        overlay().findViewById<View>(R.id.button_accept).performClick()
        // Accepting posts to the trip's id, which moves 501 from "trips" to "accepted".
        waitFor { trips("accepted") == listOf(501) }
        waitForStart(MainActivity::class.java)
        assertEquals(app.getString(R.string.request_accept), ShadowToast.getTextOfLatestToast())
        assertEquals(emptyList<Int>(), trips("trips"))
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun rejectAndTheCountdownsEndPassTheRequestOn() {
        ShadowSettings.setCanDrawOverlays(true)
        launch()
        overlay().findViewById<View>(R.id.button_reject).performClick()
        waitFor { trips("passed") == listOf(501) }
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.request_reject) }

        // Copies the passed trip back into the waiting list while it stays in "passed", so passing
        // it again makes that list [501, 501].
        synchronized(backend) { backend.data.getAsJsonArray("trips").add(backend.data.getAsJsonArray("passed")[0]) }
        launch()
        overlay()
        // Thirty-one seconds of looper time let the overlay's countdown run out with no click,
        // after which the app passes the request on again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31))
        waitFor { trips("passed") == listOf(501, 501) }
        assertEquals(emptyList<Int>(), trips("accepted"))
        assertTrue(overlays().isEmpty())
    }

    @Test
    fun withoutOverlayPermissionANotificationAsksForItAndNoOverlayShows() {
        launch()
        waitFor { SharedHelper.getKey(app, "currency").isNotEmpty() }
        val notifications = shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(notifications.single().contentIntent).savedIntent.action)
        assertTrue(notifications.single().contentIntent.isImmutable)
        // Real time for the trip call to answer before the looper runs its result, so the empty
        // overlay list below means something.
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(overlays().isEmpty())
        assertEquals(listOf(501), trips("trips"))
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheProfileAndRequestLoad() {
        ShadowSettings.setCanDrawOverlays(true)
        // The first calls get 401, so the profile switch being saved shows the profile call was
        // made again after the refresh.
        backend.expireToken()
        launch()
        overlay()
        waitFor { SharedHelper.getKey(app, "multi_service_module") == "0" }
    }

    @Test
    fun aRefusedRefreshEndsOnTheWelcomeScreen() {
        // The backend never issued this token, so the refresh answers 401 too.
        SharedHelper.putKey(app, "access_token", "never-issued")
        launch()
        // Builds the welcome screen from the intent the app started, to check what it shows.
        val welcome = Robolectric.buildActivity(WelcomeScreenActivity::class.java,
            waitForStart(WelcomeScreenActivity::class.java)).setup().get()
        assertEquals(listOf("Driver"), texts(welcome))
        assertEquals("false", SharedHelper.getKey(app, "loggedIn"))
    }

    @Test
    fun theHomeOpensEachScreenAndItsBackPutsANewHomeInContent() {
        val main = launch() as AppCompatActivity
        assertEquals("Driver", texts(main)[0])
        mapOf(
            R.id.btn_open_add_vehicle to AddVehicleActivity::class.java,
            R.id.btn_open_referral to ReferralActivity::class.java,
            R.id.btn_open_wallet to WalletActivity::class.java,
            R.id.btn_open_customer_offers to CustomerRequestActivity::class.java,
            R.id.btn_open_notifications to NotificationActivity::class.java,
            R.id.btn_open_block_user to BlockDriverActivity::class.java
        ).forEach { (button, screen) ->
            main.findViewById<View>(button).performClick()
            waitForStart(screen)
        }

        // Back must put a new HomeFragment in content, not show this instance again.
        val home = main.supportFragmentManager.findFragmentById(R.id.content)
        main.findViewById<View>(R.id.btn_back_toolbar).performClick()
        // Fragment transactions run on the main looper, so idling applies the replacement before
        // it is read.
        shadowOf(Looper.getMainLooper()).idle()
        val newHome = main.supportFragmentManager.findFragmentById(R.id.content)
        assertTrue(newHome is HomeFragment)
        assertNotSame(home, newHome)
    }
}
