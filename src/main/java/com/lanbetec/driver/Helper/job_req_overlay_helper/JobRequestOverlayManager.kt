/*
 * Shows an incoming job request as a card drawn over other apps and handles the driver's answer to
 * it. showJobRequestPopup posts work to the handler, which inflates the layout once, adds it to
 * the window manager at the bottom of the screen, fills it from the JobRequestModel and stored
 * settings, starts a countdown with a looping alert tone, and wires the two buttons. Accept,
 * Reject and the countdown's end all first remove the card and stop the timer and tone through
 * hideAcceptanceScreen, then send a Volley POST that carries a bearer token read from
 * SharedHelper. Outcomes are reported with toasts, and a successful accept also brings
 * MainActivity forward.
 */
package com.lanbetec.driver.Helper.job_req_overlay_helper

import android.content.Context
import android.content.Intent
import android.media.MediaPlayer
import android.os.CountDownTimer
import android.os.Handler
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Toast

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatTextView

import com.android.volley.Response
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonArrayRequest
import com.android.volley.toolbox.JsonObjectRequest
import com.bumptech.glide.Glide
import com.lanbetec.driver.DriverApplication
import com.lanbetec.driver.Helper.DateTimeHelper
import com.lanbetec.driver.Helper.SharedHelper
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.R
import com.lanbetec.driver.Utilities.Utilities
import com.lanbetec.driver.activity.MainActivity
import com.lanbetec.driver.model.job_req.JobRequestModel

import de.hdodenhof.circleimageview.CircleImageView

import java.text.ParseException

import kotlinx.android.synthetic.main.job_request_overlay.view.*

import org.json.JSONException
import org.json.JSONObject

/**
 * Holds one request for its whole life; the view, timer and player fields below are the state that
 * the show path sets up and the hide path tears down.
 */
open class JobRequestOverlayManager(
    val mContext: Context,
    private val mWindowManager: WindowManager?,
    private val mLayoutInflater: LayoutInflater,
    private val mHandler: Handler,
    private val jobRequest: JobRequestModel,
) {

    /**
     * Assigned only by setTimer during setScreenData, and stopMedia cancels it, so
     * hideAcceptanceScreen must run after the popup has been shown.
     */
    private lateinit var countDownTimer: CountDownTimer
    /**
     * Null until inflated and null again once hideAcceptanceScreen removes the view, so the timer
     * callbacks and later lookups do nothing after that.
     */
    private var mRootView: View? = null
    /**
     * Created on the first countdown tick while still null, and set back to null when the tone is
     * stopped.
     */
    private var mPlayer: MediaPlayer? = null
    /**
     * Set true by onFinish and back to false on each tick.
     */
    private var timerCompleted = false

    /**
     * Without overlay permission nothing is shown and no timer starts; the inflate is posted so
     * the view work runs on the thread of the handler passed in.
     */
    fun showJobRequestPopup() {
        if (Settings.canDrawOverlays(mContext)) {
            mHandler.post {
                inflateJobRequestScreen()
            }
        }
    }

    /**
     * The order matters: setScreenData and setUpButtonListeners look up views on mRootView, which
     * exists only after inflation.
     */
    private fun inflateJobRequestScreen() {
        if (mRootView == null) {
            mRootView = mLayoutInflater.inflate(R.layout.job_request_overlay, null)
        }
        addJobScreenToWindow()
        setScreenData()
        setUpButtonListeners()
    }

    private fun addJobScreenToWindow() {
        val params = WindowManager.LayoutParams()
        // This window type draws above other apps, which is why showJobRequestPopup checks
        // Settings.canDrawOverlays first.
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // With density 2.0 and a screen 1080 pixels wide, the margin below comes to 32/1080, about
        // 0.03 of the width.
        params.gravity = Gravity.BOTTOM
        // A fraction of the screen's width: 16dp.
        params.horizontalMargin = 16 * mContext.resources.displayMetrics.density / mContext.resources.displayMetrics.widthPixels
        mRootView?.let { mWindowManager!!.addView(it, params) }
    }

    private fun setScreenData() {
        mRootView?.apply {
            // setTimer rewrites this every second; a null timeLeftToRespond gives setTimer zero
            // seconds, which leads straight to onFinish and the automatic reject.
            countdownTimerTextView.text = jobRequest.timeLeftToRespond.toString()
            setTimer(jobRequest.timeLeftToRespond)
            customerName.text = "${jobRequest.user?.firstName} ${jobRequest.user?.lastName}"
            txtPickup.text = jobRequest.sAddress
            txtDrop.text = jobRequest.dAddress
            // Metered requests show a fixed label instead of an amount; otherwise the stored
            // currency string is put in front, so $ and 12.5 give $12.5.
            if ("metered".equals(jobRequest.requestCategory, ignoreCase = true)) {
                clientOfferTv.text = mContext.getString(R.string.str_meter_pricing)
            } else {
                clientOfferTv.text = SharedHelper.getKey(mContext, "currency") + jobRequest.driver_amount
            }
            // A null or empty note hides the whole note block.
            if (jobRequest.specialNote.isNullOrEmpty()) {
                lay_special_note.visibility = View.GONE
            } else {
                specialNoteTv.text = jobRequest.specialNote
            }
            // The picture path is appended under storage/ of the base URL.
            loadImage(img01User,URLHelper.base + "storage/"+ jobRequest.user?.picture)
            // If DateTimeHelper throws ParseException, parseDate returns an empty string and the
            // label is followed only by a space.
            if (jobRequest.scheduleAt != null) {
                txtSchedule.text =
                    mContext.getString(R.string.str_schedule_at) + " " + parseDate(jobRequest.scheduleAt.toString())
                txtSchedule.visibility = View.VISIBLE
            }

            // Each of these switches hides its section only when the stored value is exactly "0".
            if (SharedHelper.getKey(context, "pickup_location") == "0") {
                txtPickup.visibility = View.GONE
                pickMarkerImg.visibility = View.GONE
                locLine.visibility = View.GONE
            }
            // The drop fields go when the switch is off or the request has no destination address.
            if (SharedHelper.getKey(context, "dropoff_location") == "0" || jobRequest.dAddress.isNullOrEmpty()) {
                hideDropLoc(mRootView)
            }
            if (SharedHelper.getKey(context, "booking_amount_visibility") == "0") {
                lay_est_price_overlay.visibility = View.GONE
                estAmtNoteTv.visibility = View.GONE
            }
            try {
                // Pickup figures show when the switch is "1" in any case, joined as duration |
                // distance, for example 5 mins | 2 km.
                if ("1".equals(getSharedPrefValue("pickup_time_switch"), ignoreCase = true)) {
                    approxTimeDistance.text =
                        jobRequest.pickup_duration + " | " + jobRequest.pickup_distance
                    approxTimeDistance.visibility = View.VISIBLE
                }
            } catch (e: JSONException) {
                throw RuntimeException(e)
            }
            val serviceName = jobRequest.serviceType?.name
            val serviceType = jobRequest.serviceType?.type
            var serviceDetail = serviceName

            // For these two types the line carries vehicle make and number before the service
            // name, for example Toyota | AB123 | Tow; other types show the name alone.
            if ("road_assistance".equals(serviceType, ignoreCase = true) ||
                "extra_seat".equals(serviceType, ignoreCase = true)
            ) {
                serviceDetail =
                    "${jobRequest.vehicle_make} | ${jobRequest.vehicle_number} | $serviceName"
            }

            tvServiceNameVehicleInfo.text = serviceDetail
            // A value of 1 hides the price and drop sections whatever the settings above left
            // visible.
            jobRequest.set_dest_later?.let {
                if (it == 1) {
                    lay_est_price_overlay.visibility = View.GONE
                    estAmtNoteTv.visibility = View.GONE
                    hideDropLoc(mRootView)
                }
            }
            // Unlike the pickup switch this comparison is case-sensitive, so only "1" shows the
            // pickup-to-drop figures.
            if (getSharedPrefValue("drop_time_switch") == "1") {
                pickup_to_drop_distance_time.text =
                    jobRequest.drop_duration + " | " + jobRequest.drop_distance
                lay_pick_drop_distance.visibility = View.VISIBLE
            }
        }
    }


    /**
     * Takes the root as a parameter, shadowing the field; a null root is ignored.
     */
    private fun hideDropLoc(mRootView: View?) {
        if (mRootView != null) {
            mRootView.findViewById<View>(R.id.txtDrop).visibility = View.GONE
            mRootView.findViewById<View>(R.id.dropMarkerImg).visibility = View.GONE
            mRootView.findViewById<View>(R.id.lay_sep_overlay_loc).visibility = View.GONE
        }
    }

    /**
     * Open so a subclass can supply these values; only the two time switches are read through it.
     */
    open fun getSharedPrefValue(key: String): String? {
        return SharedHelper.getKey(mContext, key)
    }

    /**
     * The result is assigned only after all four helper calls succeed, so a ParseException in any
     * of them leaves it empty rather than partly filled.
     */
    private fun parseDate(strSchedule: String): String {
        var str = ""
        try {
            val year = DateTimeHelper.getYear(strSchedule)
            val month = DateTimeHelper.getMonth(strSchedule)
            val date = DateTimeHelper.getDate(strSchedule)
            val time = DateTimeHelper.getTime(strSchedule)
            str = "$date $month $year at $time"
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        return str
    }

    /**
     * Decodes at 200x200 and center-crops into the circle; placeholder shows while loading and
     * placeholder_image on failure.
     */
    private fun loadImage(userImg: CircleImageView, imgUrl: String) {
        Glide.with(mContext)
            .load(imgUrl)
            .placeholder(R.drawable.placeholder)
            .error(R.drawable.placeholder_image)
            .override(200, 200)
            .centerCrop()
            .into(userImg)
    }

    /**
     * Seconds become milliseconds with a one-second tick, so 30 gives 30000 ms; null counts as 0.
     */
    private fun setTimer(count: Int?) {
        val countDownMilis = (count?.toLong() ?: 0L) * 1000
        countDownTimer = object : CountDownTimer(countDownMilis, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                // Integer division rounds down, so a tick at 29600 ms left shows 29.
                mRootView?.findViewById<AppCompatTextView>(R.id.countdownTimerTextView)?.text =
                    (millisUntilFinished / 1000).toString()
                // The tone starts on the first tick rather than when the timer is built, and loops
                // until onFinish or stopMedia stops it.
                if (mPlayer == null) {
                    mPlayer = MediaPlayer.create(mContext, R.raw.alert_tone)
                    mPlayer?.start()
                    mPlayer?.isLooping = true
                }
                timerCompleted = false
            }

            // The request is rejected automatically once the response time runs out
            override fun onFinish() {
                mRootView?.findViewById<AppCompatTextView>(R.id.countdownTimerTextView)?.text = "0"
                if (mPlayer != null && mPlayer!!.isPlaying) {
                    mPlayer!!.stop()
                    mPlayer!!.release()
                }
                mPlayer = null
                timerCompleted = true
                // Goes through the same path as the Reject button, so removing the card and the
                // network call happen there.
                rejectRequest(jobRequest.id.toString())
            }
        }.start()
    }

    private fun setUpButtonListeners() {
        // Each button passes the request id as a string; accept always uses the status Accept, so
        // its success toast is request_accept.
        mRootView?.findViewById<AppCompatButton>(R.id.button_reject)
            ?.setOnClickListener { rejectRequest(jobRequest.id.toString()) }
        mRootView?.findViewById<AppCompatButton>(R.id.button_accept)
            ?.setOnClickListener { acceptIncomingRequest("Accept",  jobRequest.id.toString())  }
    }



    /**
     * Used by the Reject button and by the timeout in onFinish.
     */
    private fun rejectRequest(request_id : String) {
        // The card and timer are torn down before the call is made, so a failed request leaves the
        // driver with only a toast.
        hideAcceptanceScreen()

        // The body holds only the id as a string, for example {"id":"42"}; the success listener
        // ignores the reply body.
        val url = URLHelper.base + "api/provider/nextpro"

        try {
            val jsonObject = JSONObject()
            jsonObject.put("id", request_id)

            val jsonObjectRequest = object : JsonObjectRequest(
                Method.POST,
                url,
                jsonObject,
                Response.Listener { rejectRide() },
                Response.ErrorListener { error -> handleErrorResponse(error) }
            ) {
                override fun getHeaders(): MutableMap<String, String> {
                    // These are the same headers that acceptIncomingRequest builds inline.
                    return getRequestHeaders().toMutableMap()
                }
            }

            DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)

        } catch (e: JSONException) {
            e.printStackTrace()
            displayMessage(mContext.getString(R.string.something_went_wrong))
        }
    }

    /**
     * The error details are not shown; every failure maps to one generic message.
     */
    private fun handleErrorResponse(error: VolleyError) {
        displayMessage(mContext.getString(R.string.something_went_wrong))
    }

    /**
     * The token is read on each call, so it reflects the stored value at request time rather than
     * at construction.
     */
    fun getRequestHeaders(): Map<String, String> {
        return mapOf(
            "X-Requested-With" to "XMLHttpRequest",
            "Authorization" to "Bearer ${SharedHelper.getKey(mContext, "access_token")}"
        )
    }


    private fun acceptIncomingRequest(status: String, id: String) {
        hideAcceptanceScreen()

        // The id goes in the path; the reply is parsed as a JSON array, so a reply that is not an
        // array reaches the error listener.
        val url = URLHelper.base + "api/provider/trip/$id"

        // The request body is null and status is not sent; status only picks the toast that
        // follows.
        val jsonArrayRequest = object : JsonArrayRequest(Method.POST, url, null,
            Response.Listener { response ->
                if (status == "Accept") {
                    acceptRide()
                } else {
                    rejectRide()
                }
            },
            Response.ErrorListener { error ->
                Utilities.print("Error", error.toString())
                displayMessage(mContext.getString(R.string.something_went_wrong))
            }) {
            override fun getHeaders(): MutableMap<String, String> {
                val headers = HashMap<String, String>()
                headers["X-Requested-With"] = "XMLHttpRequest"
                headers["Authorization"] = "Bearer ${SharedHelper.getKey(mContext, "access_token")}"
                return headers
            }
        }

        DriverApplication.getInstance().addToRequestQueue(jsonArrayRequest)
    }

    private fun acceptRide() {
        displayMessage(mContext.getString(R.string.request_accept))
        openApp()
    }

    private fun openApp() {
        val intent = Intent(mContext, MainActivity::class.java)
        // NEW_TASK lets this start from a non-Activity context; CLEAR_TOP drops activities above
        // an existing MainActivity instead of stacking another.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        mContext.startActivity(intent)
    }

    private fun rejectRide() {
        displayMessage(mContext.getString(R.string.request_reject))
    }

    fun displayMessage(msg: String) {
        Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show()
    }

    /**
     * A second call finds mRootView null and skips removeView, but stopMedia still runs.
     */
    private fun hideAcceptanceScreen() {
        if (mRootView != null) {
            mWindowManager?.removeView(mRootView)
            mRootView = null
        }
        stopMedia()
    }

    private fun stopMedia() {
        // Cancelling stops further ticks and onFinish, so a manual answer does not also trigger
        // the timeout reject.
        countDownTimer.cancel()
        if (mPlayer != null) {
            // The player is stopped, released and cleared only when it is playing.
            if (mPlayer!!.isPlaying) {
                mPlayer!!.stop()
                mPlayer!!.release()
                mPlayer = null
            }
        }
    }

}
