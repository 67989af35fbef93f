/*
 * Base class for driver-app fragments that share toolbar setup, display toggles driven by stored
 * settings, an access-token refresh request and a logout path. onCreate builds the progress
 * dialog, and onActivityCreated fills the toolbar from the subclass's getToolbarTitle and wires
 * its back button. refreshAccessToken posts to the refresh endpoint, stores the new token and then
 * hands the caller's JSONObject to the subclass's refreshTokenResponse; failed requests go to
 * GoToBeginActivity, displayMessage or a retry. Stored flags count as on only when they equal "1",
 * ignoring case.
 */
package com.lanbetec.driver.Fragment

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.Toast

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment

import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.google.android.material.snackbar.Snackbar
import com.lanbetec.driver.DriverApplication
import com.lanbetec.driver.Helper.CustomDialog
import com.lanbetec.driver.Helper.SharedHelper
import com.lanbetec.driver.Helper.SharedHelper.getKey
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.R
import com.lanbetec.driver.activity.WelcomeScreenActivity

import org.json.JSONObject

abstract class BaseFragment : Fragment() {
    /**
     * Assigned in onCreate, so reading it any earlier throws UninitializedPropertyAccessException.
     */
    lateinit var progressLoader: CustomDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        progressLoader = CustomDialog(activity)
    }


    /**
     * Shows the card only when both the stored "dont_disturb_user" switch and the passed value are
     * "1". Like every handle* method, it needs a created view, and a layout without the id is
     * skipped through the safe call.
     */
    fun handleDontDisturbView(dont_disturb_user: String) {
        (requireView().findViewById<CardView>(R.id.lay_dont_disturb))?.apply {
            if (isSwitchEnable("dont_disturb_user") && dont_disturb_user == "1") {
                visibility = View.VISIBLE
            } else {
                visibility = View.GONE
            }

        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        setToolbar()
    }

    /**
     * Runs from onActivityCreated, which comes after onCreateView, so requireView has a view to
     * return here.
     */
    private fun setToolbar() {
        getToolbarTitle()?.let {
            (requireView().findViewById<AppCompatTextView>(R.id.tv_title_toolbar))?.apply {
                text = it
            }
        }
        (requireView().findViewById<AppCompatImageView>(R.id.btn_back_toolbar))?.setOnClickListener {
            // Puts a new HomeFragment into R.id.content without adding to the back stack.
            requireFragmentManager().beginTransaction().replace(R.id.content, HomeFragment()).commit();
        }
    }

    /**
     * Returning null leaves the layout's own title text in place.
     */
    abstract fun getToolbarTitle(): String?

    fun handleSpecialNote(note: String, catType: String) {
        (requireView().findViewById<LinearLayout>(R.id.lay_special_note))?.apply {
            // For example, note "x" with catType "luxury" shows the layout, while catType
            // "standard" or an empty note hides it.
            when {
                (note.isEmpty() || !(catType == "luxury" || catType == "extra_seat" || catType == "road_assistance")) -> visibility = View.GONE
                else -> visibility = View.VISIBLE
            }
        }
    }

    /**
     * Both commission layouts show together when "commission_deduction" is "1" and hide together
     * otherwise.
     */
    fun handleCommissionLayout() {

        (requireView().findViewById<LinearLayout>(R.id.lay_comm_percent))?.apply {
            if (getKey(this@BaseFragment.context, "commission_deduction").equals("1", true)) {
                visibility = View.VISIBLE

            } else {
                visibility = View.GONE
            }
        }

        (requireView().findViewById<LinearLayout>(R.id.lay_comm_source))?.apply {
            if (!getKey(this@BaseFragment.context, "commission_deduction").equals("1", true)) {
                visibility = View.GONE


            } else {
                visibility = View.VISIBLE
            }
        }
    }


    fun refreshAccessToken(tokenObj: JSONObject) {
        // The success path stores the returned token and a fixed "Bearer" type before calling
        // refreshTokenResponse, so the subclass retries its work with the new token.
        val jsonObjectRequest: JsonObjectRequest = object : JsonObjectRequest(Request.Method.POST, URLHelper.base + "api/provider/refresh/token", null, Response.Listener { response ->
            SharedHelper.putKey(activity, "access_token", response.optString("access_token"));
            SharedHelper.putKey(activity, "token_type", "Bearer");
            refreshTokenResponse(tokenObj)
        }, Response.ErrorListener { error ->
            val networkResponse: NetworkResponse? = error.networkResponse
            // Status 400, 401, 403, 405 or 500 with a body logs the user out. Connection errors
            // show a message, a timeout sends the same refresh again, and other errors do nothing.
            when {
                ((networkResponse != null) && (networkResponse.data != null) && ((networkResponse.statusCode == 400) || (networkResponse.statusCode == 401) || (networkResponse.statusCode == 403) || (networkResponse.statusCode == 405) || (networkResponse.statusCode == 500))) ->
                    GoToBeginActivity()
                (error is NoConnectionError) -> displayMessage(getString(R.string.oops_connect_your_internet))
                (error is NetworkError) -> displayMessage(getString(R.string.oops_connect_your_internet))
                (error is TimeoutError) -> refreshAccessToken(tokenObj)
            }
        }) {
            override fun getHeaders(): Map<String, String> {

                val headers: MutableMap<String, String> = HashMap<String, String>()
                headers.put("X-Requested-With", "XMLHttpRequest")
                // Sends the access token stored at the time of the request, which is the one being
                // refreshed.
                headers.put("Authorization", "Bearer " + getKey(context, "access_token"))
                return headers
            }
        }
        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    fun getAuthToken(): String {
        return "Bearer " + SharedHelper.getKey(activity, "access_token");
    }

    abstract fun refreshTokenResponse(tokenObj: JSONObject)


    /**
     * Tries a Snackbar on the fragment view first. If requireView throws because the view is gone,
     * it falls back to a Toast, and if that fails too, the trace is only printed.
     */
    open fun displayMessage(toastString: String) {
        try {
            val snackbar: Snackbar = Snackbar.make(requireView(), toastString, Snackbar.LENGTH_SHORT).setAction("Action", null).setTextColor(Color.WHITE)
            snackbar.show()
        } catch (e: Exception) {
            try {
                Toast.makeText(context, "" + toastString, Toast.LENGTH_SHORT).show()
            } catch (e1: Exception) {
                e1.printStackTrace()
            }
        }
    }

    /**
     * Clears the logged-in flag. NEW_TASK together with CLEAR_TASK makes the welcome screen the
     * root of a fresh task, and finish also ends the host activity.
     */
    open fun GoToBeginActivity() {
        SharedHelper.putKey(context, "loggedIn", getString(R.string.False));
        val mainIntent = Intent(context, WelcomeScreenActivity::class.java);
        mainIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                Intent.FLAG_ACTIVITY_CLEAR_TASK;
        startActivity(mainIntent);
        requireActivity().finish();
    }


    /**
     * True only when none of the thirteen gateway keys below is "1". For example, all "0" gives
     * true, and "CARD" set to "1" gives false. The "CASH" key is not part of this check.
     */
    fun isOnlyCashPg(): Boolean {
        return !(getKey(context, "paypal").equals(("1"), true)
                || getKey(context, "rave").equals("1", true)
                || getKey(context, "UPI").equals("1", true)
                || getKey(context, "razor").equals("1", true)
                || getKey(context, "mercado").equals("1", true)
                || getKey(context, "mtn").equals("1", true)
                || getKey(context, "araka").equals("1", true)
                || getKey(context, "paydunya").equals("1", true)
                || getKey(context, "stc").equals("1", true)
                || getKey(context, "payu").equals("1", true)
                || getKey(context, "CARD").equals("1", true)
                || getKey(context, "pay_mob").equals("1", true)
                || getKey(context, "mljan").equals("1", true)
                )
    }

    fun isCashPaymentDisable(): Boolean {
        return !(getKey(context, "CASH").equals("1", true))
    }

    /**
     * isSwitchEnable reads through this open method, so an override also changes switch results. A
     * null value compares unequal to "1" and counts as off.
     */
    open fun getSharedPrefValue(key: String): String? {
        return getKey(context, key);
    }

    fun isSwitchEnable(key: String): Boolean {
        return getSharedPrefValue(key).equals("1", true)
    }

    fun getCurrency(): String {
        return SharedHelper.getKey(activity, "currency");
    }

}
