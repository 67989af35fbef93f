/*
 * Shows the driver's referral counts and referral code, loaded from the provider profile endpoint,
 * and lets the driver share that code as plain text through an app chooser. onCreate sets the
 * layout, starts the profile request and wires the share button. The profile callback writes three
 * JSON fields into text views, and shareRefCode later reads the code back from one of them. On a
 * 401 response, getProfile passes refreshAccessToken a JSON object tagged "getProfile", and
 * refreshTokenResponse uses that tag to run the profile request again.
 */
package com.lanbetec.driver.activity.referral

import android.accounts.NetworkErrorException
import android.content.Intent
import android.os.Bundle
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.AppCompatButton
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.R
import com.lanbetec.driver._base.BaseActivity
import com.koushikdutta.ion.Ion
import org.json.JSONException
import org.json.JSONObject

class ReferralActivity : BaseActivity() {
    override fun getToolbarTitle(): String {
        return getString(R.string.referral)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_refferal)
        super.onCreate(savedInstanceState)
        getProfile()
        findViewById<AppCompatButton>(R.id.btn_share_ref_code).setOnClickListener { shareRefCode() }
    }

    private fun shareRefCode() {
        val appname = getString(R.string.app_name)
        // The code is read from the text view that getProfile fills, so a tap before the response
        // arrives shares whatever that view holds at that moment.
        val refCode = findViewById<TextView>(R.id.tv_ref_code).text.toString()
        // The message is the offer string, the app name, a blank line, then the code and the
        // closing message; the raw string keeps its line breaks as written.
        val shareBody = """${getString(R.string.str_chk_offer)}$appname

$refCode ${getString(R.string.ref_code_msg)}"""
        val sharingIntent = Intent(Intent.ACTION_SEND)
        sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody)
        sharingIntent.type = "text/plain"
        try {
            // If starting the chooser throws, the driver sees a toast instead of the activity
            // crashing.
            startActivity(Intent.createChooser(sharingIntent, getString(R.string.str_tel_friend_using)))
        } catch (e: Exception) {
            e.printStackTrace()
            Toast.makeText(this, getString(R.string.app_not_found), Toast.LENGTH_SHORT).show()
        }
    }

    override fun getProfile() {
        // The loader is dismissed at the start of the callback, so it closes on both success and
        // failure.
        progressLoader!!.show()
        Ion.with(this)
            .load(URLHelper.base + "api/provider/profile")
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .addHeader("Authorization", getAuthToken())
            .asString()
            .withResponse()
            .setCallback { e, result ->
                progressLoader!!.dismiss()
                // A NetworkErrorException sends the request again, and any other error shows a
                // message.
                if (e != null) {
                    if (e !is NetworkErrorException) {
                        displayMessage(resources.getString(R.string.please_try_again))
                    }
                    if (e is NetworkErrorException) {
                        getProfile()
                    }
                    return@setCallback
                }

                result?.run {
                    // Only 200 and 401 are handled; any other status leaves the views as they were
                    // and shows no message.
                    if (headers.code() == 200) {
                        try {
                            val mResult = result.result
                            if (mResult != null) {
                                val jsonObj = JSONObject(mResult)
                                // optString returns an empty string for a missing key, so an
                                // absent field blanks its view instead of throwing.
                                findViewById<TextView>(R.id.tv_pass_count).text = jsonObj.optString("user_referral_count")
                                findViewById<TextView>(R.id.tv_driver_count).text = jsonObj.optString("provider_referral_count")
                                findViewById<TextView>(R.id.tv_ref_code).text = jsonObj.optString("referral_code")
                            }
                        } catch (je: JSONException) {
                            je.printStackTrace()
                        }
                    } else if (headers.code() == 401) {
                        // Token expired: refresh it, then retry via refreshTokenResponse
                        try {
                            // The tag must equal the string that refreshTokenResponse compares
                            // against, or the profile request is not run again.
                            val jsonToken = JSONObject().put("tag","getProfile")
                            refreshAccessToken(jsonToken)
                        }catch (je: JSONException){
                            je.printStackTrace()
                        }

                    }
                }
            }
    }

    override fun refreshTokenResponse(tokenObj: JSONObject) {
        try{
            // getString throws when "tag" is missing, and the catch swallows that, so such a
            // response does nothing; other tags are ignored too.
            val tag : String = tokenObj.getString("tag")
            if(tag == "getProfile"){
                getProfile()
            }
        }catch (e: Exception){

        }
    }

}
