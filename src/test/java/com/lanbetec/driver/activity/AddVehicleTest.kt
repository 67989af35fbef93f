/*
 * Tests of the add-vehicle screen against StubBackend's services and create-vehicle routes: single
 * and multi service modes, the field checks in turn, a taken plate, and an expired token before
 * and during a submit. The backend is seeded with one vehicle, so a stored vehicle makes the
 * list's size 2 and a refused one leaves it at 1.
 */
package com.lanbetec.driver.activity

import android.content.DialogInterface
import android.os.Looper
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import com.anurag.multiselectionspinner.MultiSpinner
import com.google.gson.JsonObject
import com.lanbetec.driver.Helper.SharedHelper
import com.lanbetec.driver.HostTest
import com.lanbetec.driver.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlertDialog

class AddVehicleTest : HostTest() {
    private lateinit var screen: AddVehicleActivity

    private fun open() {
        screen = Robolectric.buildActivity(AddVehicleActivity::class.java).setup().get()
    }

    private fun field(id: Int) = screen.findViewById<EditText>(id)

    private fun submit(model: String, plate: String) {
        field(R.id.et_model_color).setText(model)
        field(R.id.et_numb_plate).setText(plate)
        screen.findViewById<Button>(R.id.btn_add_vehicle).performClick()
    }

    /**
     * Read under the backend's lock, since its handler changes the array on another thread.
     */
    private fun vehicles() = synchronized(backend) { backend.data.getAsJsonArray("vehicles").map { it as JsonObject } }

    /** Ticks exactly the given rows of the multi-select dialog, then presses its OK. */
    private fun chooseServices(vararg rows: Int) {
        screen.findViewById<MultiSpinner>(R.id.spinnerMultiServiceSpinner).performClick()
        // Lets the dialog show before getLatestAlertDialog reads it.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        for (row in 0 until dialog.listView.count)
            // Clicks only rows whose state differs from the wanted one, since the dialog keeps
            // earlier ticks: with rows 0 and 2 on three unticked rows it clicks those two, and
            // with no rows it unticks all.
            if (dialog.listView.isItemChecked(row) != (row in rows)) shadowOf(dialog).clickOnItem(row)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun aVehicleAddedInSingleModeIsStoredAndOpensItsDocuments() {
        open()
        val spinner = screen.findViewById<Spinner>(R.id.serviceSpinnerSingle)
        // The spinner is filled from the services route.
        waitFor { spinner.adapter?.count == 3 }
        spinner.setSelection(2)
        submit("Swift red", "KA09ZZ0001")
        val documents = waitForStart(UploadDocumentActivity::class.java)
        val stored = vehicles().last()
        // Position 2 is the third service, sent as "3".
        assertEquals("3", stored["service_type_id"].asString)
        assertEquals("KA09ZZ0001", stored["vehicle_number"].asString)
        assertEquals(stored["id"].asString, documents.getStringExtra("vid"))
        assertTrue(documents.getBooleanExtra("showMainActivity", false))
        // A stored vehicle clears the plate field.
        assertEquals("", field(R.id.et_numb_plate).text.toString())
    }

    @Test
    fun multiModeSendsTheChosenIdsAndRefusesAnEmptiedChoice() {
        // The launch saves the changed profile switch to SharedHelper, and the add screen is
        // opened only once the saved value is "1".
        backend.setSetting("multi_service_module", "1")
        launch()
        waitFor { SharedHelper.getKey(app, "multi_service_module") == "1" }
        open()
        waitFor { screen.findViewById<MultiSpinner>(R.id.spinnerMultiServiceSpinner).hasOnClickListeners() }
        chooseServices(0, 2)
        submit("Swift red", "KA09ZZ0001")
        waitFor { vehicles().size == 2 }
        // Rows 0 and 2 are sent as the comma-joined ids "1,3".
        assertEquals("1,3", vehicles().last()["service_type_id"].asString)

        // Unticks every row, so OK reports an empty list and the submit is refused with
        // select_service.
        chooseServices()
        submit("Swift red", "KA09ZZ0002")
        waitFor { app.getString(R.string.select_service) in texts(screen) }
        assertEquals(2, vehicles().size)
    }

    @Test
    fun eachCheckShowsItsOwnErrorInTurn() {
        // With weightage on, the weight field is checked too, after model and plate.
        SharedHelper.putKey(app, "vehicle_weightage", "1")
        open()
        waitFor { screen.findViewById<Spinner>(R.id.serviceSpinnerSingle).adapter != null }
        val empty = app.getString(R.string.str_field_empty)
        submit("", "")
        assertEquals(empty, field(R.id.et_model_color).error)
        // Checks stop at the first failure, so the empty plate has no error yet.
        assertNull(field(R.id.et_numb_plate).error)
        submit("Swift red", "")
        assertEquals(empty, field(R.id.et_numb_plate).error)
        submit("Swift red", "KA09ZZ0001")
        assertEquals(app.getString(R.string.error_vehicle_weight), field(R.id.et_weight_cpty).error)
        field(R.id.et_weight_cpty).setText("500")
        submit("Swift red", "KA09ZZ0001")
        waitFor { vehicles().size == 2 }
        // The weight is sent as "vweight".
        assertEquals("500", vehicles().last()["vweight"].asString)
    }

    @Test
    fun aTakenPlateShowsTheServersMessage() {
        open()
        waitFor { screen.findViewById<Spinner>(R.id.serviceSpinnerSingle).adapter != null }
        submit("Corolla", "KA05EF9012")
        // The server's 422 message for the field is shown on screen.
        waitFor { "The vehicle number has already been taken." in texts(screen) }
        assertEquals(1, vehicles().size)
    }

    @Test
    fun withoutTheServiceListSingleModeAsksForAService() {
        // The token expires before the services call, so the spinner stays empty and a filled-in
        // submit still asks for a service.
        backend.expireToken()
        open()
        Thread.sleep(300)
        shadowOf(Looper.getMainLooper()).idle()
        submit("Swift red", "KA09ZZ0001")
        waitFor { app.getString(R.string.select_service) in texts(screen) }
        assertEquals(1, vehicles().size)
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheVehicleSentOnce() {
        open()
        waitFor { screen.findViewById<Spinner>(R.id.serviceSpinnerSingle).adapter != null }
        // Expired after the services loaded, so the create call meets a 401 first; the list of
        // plates shows the vehicle was stored once after the refresh.
        backend.expireToken()
        submit("Swift red", "KA09ZZ0001")
        waitForStart(UploadDocumentActivity::class.java)
        assertEquals(listOf("KA05EF9012", "KA09ZZ0001"), vehicles().map { it["vehicle_number"].asString })
    }
}
