/*
 * Tests the notifications screen, whose delete removes the item both from StubBackend's
 * "notifications" array and from the list, and Utilities.getTimeDifference, which turns a
 * "yyyy-MM-dd HH:mm:ss" time into minutes, hours or days ago.
 */
package com.lanbetec.driver.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.lanbetec.driver.HostTest
import com.lanbetec.driver.R
import com.lanbetec.driver.Utilities.Utilities
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class NotificationTest : HostTest() {
    @Test
    fun deletingANotificationRemovesItOnServerAndScreen() {
        val screen = Robolectric.buildActivity(NotificationActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { list.childCount == 2 }
        assertEquals(listOf("Welcome ✓", "Your account is active."), texts(list.getChildAt(0)).take(2))

        list.getChildAt(0).findViewById<View>(R.id.btn_delete).performClick()
        waitFor { list.childCount == 1 }
        assertEquals("Documents", texts(list.getChildAt(0))[0])
        assertEquals(listOf(2), backend.data.getAsJsonArray("notifications").map { it.asJsonObject["id"].asInt })
    }

    @Test
    fun timeDifferenceIsInMinutesHoursOrDays() {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
        // Each age is a few minutes past a whole unit, such as 185 minutes for "3 hours ago", so
        // none sits on a boundary.
        fun ago(minutes: Long) = Utilities.getTimeDifference(format.format(Date(System.currentTimeMillis() - minutes * 60_000)))
        assertEquals("5 min ago", ago(5))
        assertEquals("3 hours ago", ago(3 * 60 + 5))
        assertEquals("2 days ago", ago(2 * 24 * 60 + 5))
    }
}
