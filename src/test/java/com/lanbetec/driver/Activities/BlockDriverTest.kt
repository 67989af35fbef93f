/*
 * Robolectric tests of BlockDriverActivity against the backend that HostTest provides. Each test
 * opens the screen with openList and polls with waitFor until the asynchronous calls have
 * answered.
 */
package com.lanbetec.driver.Activities

import android.view.View
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.google.gson.JsonArray
import com.lanbetec.driver.Activities.fav_block_driver.BlockDriverActivity
import com.lanbetec.driver.Helper.SharedHelper
import com.lanbetec.driver.HostTest
import com.lanbetec.driver.R
import com.lanbetec.driver.activity.WelcomeScreenActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class BlockDriverTest : HostTest() {
    private fun openList(): RecyclerView {
        // setup() brings the activity to resumed, which starts the list request.
        val screen = Robolectric.buildActivity(BlockDriverActivity::class.java).setup().get()
        return screen.findViewById(R.id.recyclerView)
    }

    private fun emptyStateText(list: RecyclerView) =
        texts(list.rootView.findViewById<View>(R.id.errorLayoutFavDriver))

    @Test
    fun unblockingDropsEachRowOnServerAndScreenThenShowsTheEmptyState() {
        val list = openList()
        // The default backend data holds two blocked users; the first row shows the name, the
        // vehicle and the service type.
        waitFor { list.childCount == 2 }
        assertEquals(listOf("Ana Silva", "Corolla KA01AB1234", "Sedan"), texts(list.getChildAt(0)))

        list.getChildAt(0).findViewById<SwitchCompat>(R.id.sw_block_user).performClick()
        // Clicking a row's switch unblocks that user: the backend's blocked array shrinks by one,
        // and then the row leaves the list.
        waitFor { backend.data.getAsJsonArray("blocked").size() == 1 }
        waitFor { list.childCount == 1 }
        assertEquals("Ben Okafor", texts(list.getChildAt(0))[0])
        // The remaining row's switch stays on, because each listed user is blocked.
        assertTrue(list.getChildAt(0).findViewById<SwitchCompat>(R.id.sw_block_user).isChecked)

        list.getChildAt(0).findViewById<SwitchCompat>(R.id.sw_block_user).performClick()
        waitFor { backend.data.getAsJsonArray("blocked").size() == 0 }
        assertEquals(listOf(app.getString(R.string.no_block_driver_found)), emptyStateText(list))
    }

    @Test
    fun anEmptyListShowsTheEmptyState() {
        // Replacing "blocked" with an empty array before the screen opens makes the first load
        // empty.
        backend.data.add("blocked", JsonArray())
        val list = openList()
        waitFor { emptyStateText(list).isNotEmpty() }
        assertEquals(listOf(app.getString(R.string.no_block_driver_found)), emptyStateText(list))
    }

    @Test
    fun anExpiredTokenIsRefreshedAndTheListLoads() {
        val expired = backend.token()
        backend.expireToken()
        val list = openList()
        waitFor { list.childCount == 2 }
        // A different stored token shows that the refresh ran and stored its answer.
        assertNotEquals(expired, SharedHelper.getKey(app, "access_token"))
    }

    @Test
    fun aRefusedRefreshEndsOnTheWelcomeScreen() {
        // The backend never issued this token, so the refresh is refused and the screen logs the
        // driver out to the welcome screen.
        SharedHelper.putKey(app, "access_token", "never-issued")
        openList()
        waitForStart(WelcomeScreenActivity::class.java)
    }
}
