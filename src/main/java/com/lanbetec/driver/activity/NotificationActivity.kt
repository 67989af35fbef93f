/*
 * Lists the driver's notifications and deletes one when onDelNotifClick is called. Both the load
 * and each delete go through callApi, and after a delete the row is dropped from the adapter's
 * current list instead of reloading it. Both calls share the tag "getNotifications", so after a
 * 401 on a delete, refreshTokenResponse reloads the list rather than retrying the delete.
 */
package com.lanbetec.driver.activity

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.google.gson.Gson
import com.lanbetec.driver.R
import com.lanbetec.driver._base.BaseActivity
import com.lanbetec.driver.adapter.NotifAdapter
import com.lanbetec.driver.model.notif_model.Notification
import kotlinx.android.synthetic.main.activity_list.*
import org.json.JSONObject

class NotificationActivity : BaseActivity(), NotificationClick {
    /**
     * Created with no list; getNotifications fills it.
     */
    private val adapter = NotifAdapter(null, this)

    override fun getToolbarTitle(): String {
        return getString(R.string.notifications)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_list)
        super.onCreate(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        getNotifications()
    }

    private fun getNotifications() {
        callApi(Request.Method.GET, "api/provider/notifications", null, "getNotifications") {
            adapter.updateList(Gson().fromJson(it, Array<Notification>::class.java).toList())
        }
    }

    override fun onDelNotifClick(data: Notification) {
        callApi(Request.Method.DELETE, "api/provider/notifications/${data.id}", null, "getNotifications") {
            adapter.updateList(adapter.notifList?.filter { it.id != data.id })
        }
    }

    override fun refreshTokenResponse(tokenObj: JSONObject) {
        if (tokenObj.optString("tag") == "getNotifications") getNotifications()
    }
}
