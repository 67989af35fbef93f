/*
 * Loads the customer requests as a raw JSON array into CustomerRequestAdapter, clearing its rows
 * first and then adding the new array. Each offer or skip from the adapter is posted as its JSON
 * body through callApi, and the backend's message is shown. Both calls use the tag "getRequests",
 * so a 401 on an offer ends in a reload, not in a resent offer.
 */
package com.lanbetec.driver.price_negot_module

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.android.volley.Request
import com.lanbetec.driver.R
import com.lanbetec.driver._base.BaseActivity
import com.lanbetec.driver.price_negot_module.adapter.CustomerRequestAdapter
import kotlinx.android.synthetic.main.activity_list.*
import org.json.JSONArray
import org.json.JSONObject

/**
 * Customers' price requests; each offer or skip from a row is posted to the backend.
 */
class CustomerRequestActivity : BaseActivity(), ProviderOfferClick {
    /**
     * Created with no list; getRequests fills it.
     */
    private val adapter = CustomerRequestAdapter(this, null, this)

    override fun getToolbarTitle(): String {
        return getString(R.string.customer_offers)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_list)
        super.onCreate(savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(this)
        recyclerView.adapter = adapter
        getRequests()
    }

    private fun getRequests() {
        callApi(Request.Method.GET, "api/provider/customer-requests", null, "getRequests") {
            adapter.clearAll()
            adapter.updateList(JSONArray(it))
        }
    }

    override fun onOfferClick(submitObjData: JSONObject) {
        callApi(Request.Method.POST, "api/provider/offer", submitObjData, "getRequests") {
            displayMessage(JSONObject(it).optString("message"))
        }
    }

    override fun refreshTokenResponse(tokenObj: JSONObject) {
        if (tokenObj.optString("tag") == "getRequests") getRequests()
    }
}
