/*
 * Tests the price-negotiation request list against StubBackend's customer-requests and offer
 * routes: accepting the client's price, a hint price, skipping, refusing bad custom amounts, the
 * road-assistance row and replacing the list. Currency, weight and custom-amount switches are
 * saved before opening so each row shows those parts. Each offer or skip takes the request off the
 * backend's list, and its row then leaves the screen.
 */
package com.lanbetec.driver.price_negot_module

import android.view.View
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonObject
import com.lanbetec.driver.Helper.SharedHelper
import com.lanbetec.driver.HostTest
import com.lanbetec.driver.R
import com.lanbetec.driver.price_negot_module.adapter.CustomerRequestAdapter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.json.JSONArray
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast

// Tall enough for both rows to be laid out
@Config(qualifiers = "h1000dp")
class CustomerRequestTest : HostTest() {
    private lateinit var list: RecyclerView

    private fun open() {
        SharedHelper.putKey(app, "currency", "$")
        SharedHelper.putKey(app, "vehicle_weightage", "1")
        SharedHelper.putKey(app, "custom_amount_driver", "1")
        val screen = Robolectric.buildActivity(CustomerRequestActivity::class.java).setup().get()
        list = screen.findViewById(R.id.recyclerView)
        waitFor { list.childCount == 2 }
    }

    private fun click(row: Int, id: Int) = list.getChildAt(row).findViewById<View>(id).performClick()

    /**
     * Read under the backend's lock, since its handler changes the array on another thread.
     */
    private fun offers() = synchronized(backend) { backend.data.getAsJsonArray("offers").map { it as JsonObject } }

    @Test
    fun acceptingTheClientsOfferStoresItAndDropsTheRow() {
        open()
        assertEquals(
            listOf("Lena", "4.8", "(12)", "6 mins", "2.5 km", "Airport Terminal 1", "Hotel Grand", "Sedan", "40 KG",
                "Accept for 20.00 $", "22.00 $", "24.50 $", "27.00 $", "Skip", "Send offer"),
            texts(list.getChildAt(0))
        )
        click(0, R.id.acceptOfferBtn)
        waitFor { offers().size == 1 }
        // Accepting sends the client's price as "20", with no decimals, unlike a hint, which sends
        // its two-decimal text.
        assertEquals("""{"request_id":"801","offer_price":"20"}""", offers()[0].toString())
        assertEquals(1, backend.data.getAsJsonArray("customer_requests").size())
        waitFor { list.childCount == 1 }
    }

    @Test
    fun aHintSendsItsTwoDecimalTextAndSkipSendsSkipRequest() {
        open()
        // The second hint, shown as "24.50 $".
        click(0, R.id.hintTwo)
        waitFor { offers().size == 1 }
        assertEquals("24.50", offers()[0]["offer_price"].asString)
        waitFor { list.childCount == 1 }
        // Once the first row has left, row 0 is request 802.
        click(0, R.id.skipOfferBtn)
        waitFor { offers().size == 2 }
        assertEquals("""{"request_id":"802","skip_request":true}""", offers()[1].toString())
    }

    @Test
    fun anInvalidCustomAmountOnlyShowsAMessage() {
        open()
        // Empty, zero and non-numeric amounts are each refused with a toast as soon as the button
        // is clicked.
        for (amount in listOf("", "0", "abc")) {
            list.getChildAt(0).findViewById<EditText>(R.id.et_custom_offer).setText(amount)
            click(0, R.id.btnCustomOffer)
            assertEquals(app.getString(R.string.str_invalid_amount), ShadowToast.getTextOfLatestToast())
        }
        waitFor { true }
        assertEquals(0, offers().size)
        assertEquals(2, list.adapter!!.itemCount)
    }

    @Test
    fun aRoadAssistanceRowHidesTheDropAndShowsTheVehicle() {
        open()
        val row = texts(list.getChildAt(1))
        assertTrue(row.contains("Tow truck | Honda City | KA03GH3456"))
        assertTrue(row.contains("Highway 4, km 12"))
        assertEquals(View.GONE, list.getChildAt(1).findViewById<View>(R.id.locDropTv).visibility)
        // A row that showed road assistance, recycled for an ordinary request
        val adapter = list.adapter as CustomerRequestAdapter
        // A holder bound first to the road-assistance row, then to the ordinary one, checks that
        // binding resets the drop field's visibility.
        val recycled = adapter.createViewHolder(list, 0)
        adapter.bindViewHolder(recycled, 1)
        adapter.bindViewHolder(recycled, 0)
        assertEquals(View.VISIBLE, recycled.itemView.findViewById<View>(R.id.locDropTv).visibility)
    }

    @Test
    fun aNewListReplacesTheRowsShown() {
        open()
        // Copies the server's list into the org.json type that updateList takes, minus its first
        // request.
        val requests = JSONArray(backend.data.getAsJsonArray("customer_requests").toString())
        requests.remove(0)
        (list.adapter as CustomerRequestAdapter).updateList(requests)
        waitFor { list.childCount == 1 }
        assertEquals("Omar", texts(list.getChildAt(0))[0])
    }
}
