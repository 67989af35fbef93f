/*
 * Wires each home button to its screen and, on every resume, fetches the driver's pending trips
 * with Volley through the shared queue. Only the first trip in the answer is parsed and handed to
 * HandleJobReqPopup. Tokens follow the tag pattern from BaseFragment: a 401 asks for a refresh
 * tagged "getWaitingRequest", and refreshTokenResponse repeats the fetch for that tag alone.
 */
package com.lanbetec.driver.Fragment

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.toolbox.JsonArrayRequest
import com.google.gson.Gson
import com.lanbetec.driver.Activities.fav_block_driver.BlockDriverActivity
import com.lanbetec.driver.DriverApplication
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.Helper.job_req_overlay_helper.HandleJobReqPopup
import com.lanbetec.driver.R
import com.lanbetec.driver.activity.AddVehicleActivity
import com.lanbetec.driver.activity.NotificationActivity
import com.lanbetec.driver.activity.WalletActivity
import com.lanbetec.driver.activity.referral.ReferralActivity
import com.lanbetec.driver.model.job_req.JobRequestModel
import com.lanbetec.driver.price_negot_module.CustomerRequestActivity
import org.json.JSONObject

/**
 * The home: a button for each screen, and a waiting job request shown in the overlay whenever
 * the home resumes.
 */
class HomeFragment : BaseFragment() {
    override fun getToolbarTitle(): String? {
        return getString(R.string.app_name)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        // Each pair maps a button id in fragment_home to the activity it starts, so adding a
        // screen means adding one pair here.
        mapOf(
            R.id.btn_open_add_vehicle to AddVehicleActivity::class.java,
            R.id.btn_open_referral to ReferralActivity::class.java,
            R.id.btn_open_wallet to WalletActivity::class.java,
            R.id.btn_open_customer_offers to CustomerRequestActivity::class.java,
            R.id.btn_open_notifications to NotificationActivity::class.java,
            R.id.btn_open_block_user to BlockDriverActivity::class.java
        ).forEach { (buttonId, screen) ->
            view.findViewById<View>(buttonId).setOnClickListener { startActivity(Intent(activity, screen)) }
        }
        return view
    }

    override fun onResume() {
        super.onResume()
        // Fetching here rather than in onCreateView checks again for a trip each time the driver
        // comes back to the home from another screen.
        getWaitingRequest()
    }

    private fun getWaitingRequest() {
        // A JSON array request, because the endpoint answers with a list; an empty list shows
        // nothing.
        val request = object : JsonArrayRequest(Request.Method.GET, URLHelper.base + "api/provider/trip", null,
            Response.Listener { requests ->
                // A home replaced before the answer drops it; the home now shown asks on its resume.
                if (requests.length() > 0 && isAdded) HandleJobReqPopup(
                    requireContext().applicationContext,
                    Gson().fromJson(requests.getJSONObject(0).toString(), JobRequestModel::class.java)
                )
            },
            Response.ErrorListener { error ->
                if (error.networkResponse?.statusCode == 401)
                    refreshAccessToken(JSONObject().put("tag", "getWaitingRequest"))
                else displayMessage(getString(R.string.something_went_wrong))
            }) {
            // The Authorization header is set here because this request goes through Volley, not
            // through the Retrofit client whose interceptor adds the token.
            override fun getHeaders(): Map<String, String> {
                return mapOf("X-Requested-With" to "XMLHttpRequest", "Authorization" to getAuthToken())
            }
        }
        // The application's queue outlives the fragment, which is why the listener checks isAdded.
        DriverApplication.getInstance().addToRequestQueue(request)
    }

    override fun refreshTokenResponse(tokenObj: JSONObject) {
        // Other tags are ignored, because this fragment refreshes no other call.
        if (tokenObj.optString("tag") == "getWaitingRequest") getWaitingRequest()
    }
}
