/*
 * Tests the wallet top-up: the amount goes to StubBackend's paymob route, whose answer is passed
 * to Pay, which finishes at once with RESULT_CANCELED; also the messages for an invalid amount, an
 * expired token and a refused connection.
 */
package com.lanbetec.driver.activity

import android.view.View
import android.widget.EditText
import com.example.androidsdk.Pay
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.HostTest
import com.lanbetec.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.net.ServerSocket

class WalletTest : HostTest() {
    private fun topUp(amount: String): WalletActivity {
        val screen = Robolectric.buildActivity(WalletActivity::class.java).setup().get()
        screen.findViewById<EditText>(R.id.et_amount).setText(amount)
        screen.findViewById<View>(R.id.btn_add_money).performClick()
        return screen
    }

    @Test
    fun aTopUpOpensPayMobWithTheServersKeyAndShowsTheUnpaidOutcome() {
        val screen = topUp("25")
        var started: IntentForResult? = null
        // Assigns and tests in one lambda, since reading nextStartedActivityForResult takes the
        // entry off the shadow's list.
        waitFor { started = shadowOf(screen).nextStartedActivityForResult; started != null }
        val pay = started!!
        assertEquals(WalletActivity.PAY_MOB_REQUEST_CODE, pay.requestCode)
        assertEquals(Pay::class.java.name, pay.intent.component!!.className)
        val payment = backend.data.getAsJsonArray("payments")[0].asJsonObject
        assertEquals(25.0, payment["amount"].asDouble, 0.0)
        assertEquals(payment["payment_key"].asString, pay.intent.getStringExtra("payment_key"))
        // The iframe id the backend reads from the profile is sent under the extra key "1".
        assertEquals(4321, pay.intent.getIntExtra("1", 0))
        assertEquals(payment["endpoint"].asString, pay.intent.getStringExtra("endpoint_url"))

        val card = Robolectric.buildActivity(Pay::class.java, pay.intent).setup().get()
        // Hands Pay's result back to the wallet as the framework would, which gives the unpaid
        // outcome.
        shadowOf(screen).receiveResult(pay.intent, shadowOf(card).resultCode, shadowOf(card).resultIntent)
        waitFor { app.getString(R.string.payment_not_done) in texts(screen) }
    }

    @Test
    fun refusedCallsShowTheirMessages() {
        topUp("")
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.error_invalid_data) }
        // The wallet shows tokenExpired rather than retrying after a refresh, so no payment is
        // stored.
        backend.expireToken()
        topUp("25")
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.tokenExpired) }
        assertEquals(0, backend.data.getAsJsonArray("payments").size())
    }

    @Test
    fun aRefusedConnectionClosesTheProgressDialogWithAMessage() {
        // Binds a free port and closes it at once, so connecting to it is refused.
        URLHelper.base = ServerSocket(0).use { "http://127.0.0.1:${it.localPort}/" }
        topUp("25")
        waitFor { ShadowToast.getTextOfLatestToast() == app.getString(R.string.please_try_again) }
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }
}
