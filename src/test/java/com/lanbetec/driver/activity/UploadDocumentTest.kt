/*
 * Tests the document screen for vehicle 7: its rows come from StubBackend's documents route, a
 * tapped row picks an image through ACTION_GET_CONTENT, and the picked file is posted as multipart
 * and read back from the backend's storage byte for byte.
 */
package com.lanbetec.driver.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import androidx.recyclerview.widget.RecyclerView
import com.lanbetec.driver.HostTest
import com.lanbetec.driver.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.io.ByteArrayInputStream
import java.net.URL

class UploadDocumentTest : HostTest() {
    private fun open() = Robolectric.buildActivity(
        UploadDocumentActivity::class.java,
        Intent(app, UploadDocumentActivity::class.java).putExtra("vid", "7").putExtra("showMainActivity", true)
    ).setup().get()

    @Test
    fun aPickedImageIsUploadedAndTheRowShowsItsExpiry() {
        val screen = open()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 3 }
        assertEquals(listOf("Registration certificate", "vehicle"), texts(list.getChildAt(0)))

        list.getChildAt(0).performClick()
        val picker = shadowOf(screen).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, picker.intent.action)
        assertEquals("image/*", picker.intent.type)
        val image = Uri.parse("content://media/picked/1")
        // The bytes include 0, -1, CR LF and dashes, which a multipart body or a text decoding
        // could alter, so the round trip checks the file comes back unchanged.
        val bytes = byteArrayOf(1, 2, 3, 0, -1, 13, 10, 45, 45)
        shadowOf(app.contentResolver).registerInputStream(image, ByteArrayInputStream(bytes))
        shadowOf(screen).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(image))

        waitFor { texts(list.getChildAt(0)).size == 4 }
        // The backend gives each upload a 365-day expiry counted in whole days from today.
        assertEquals("365 days left", texts(list.getChildAt(0))[3])
        val upload = backend.data.getAsJsonArray("uploads")[0].asJsonObject
        assertEquals("1", upload["document_id"].asString)
        assertArrayEquals(bytes, URL(backend.url() + "storage/" + upload["path"].asString).readBytes())
    }

    @Test
    fun leavingOpensMainActivity() {
        open().onBackPressed()
        waitForStart(MainActivity::class.java)
    }
}
