/*
 * Tests the referral screen: it loads the profile from StubBackend to show the referral counts and
 * code, shares them through a chooser intent, and still loads after an expired token is refreshed.
 */
package com.lanbetec.driver.activity

import android.content.Intent
import android.widget.TextView
import com.lanbetec.driver.HostTest
import com.lanbetec.driver.R
import com.lanbetec.driver.activity.referral.ReferralActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class ReferralTest : HostTest() {
    private fun open() = Robolectric.buildActivity(ReferralActivity::class.java).setup().get()

    @Test
    fun showsTheCountsAndCodeAndSharesThem() {
        val screen = open()
        waitFor { screen.findViewById<TextView>(R.id.tv_ref_code).text.isNotEmpty() }
        assertEquals(listOf("Referral", "4", "2", "SAM2024"), texts(screen).take(4))

        screen.findViewById<TextView>(R.id.btn_share_ref_code).performClick()
        // Share starts a chooser wrapping the send intent, whose text is read from EXTRA_INTENT.
        val chooser = shadowOf(screen).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val share = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(
            "Check out this offer on Driver\n\nSAM2024 is my referral code. Use it when you sign up.",
            share.getStringExtra(Intent.EXTRA_TEXT)
        )
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheProfileShown() {
        backend.expireToken()
        val screen = open()
        // The code appears only from a loaded profile, so this wait fails unless the call is made
        // again after the refresh.
        waitFor { screen.findViewById<TextView>(R.id.tv_ref_code).text == "SAM2024" }
    }
}
