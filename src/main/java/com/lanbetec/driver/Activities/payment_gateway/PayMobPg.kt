/*
 * Requests a PayMob payment key by posting a JSON body to the given URL, then opens the Pay
 * activity with the returned key, iframe id and endpoint. A progress dialog covers the request,
 * and the Authorization header comes from the stored token in the base class. The payment result
 * returns to the host activity's onActivityResult under WalletActivity.PAY_MOB_REQUEST_CODE.
 */
package com.lanbetec.driver.Activities.payment_gateway

import android.accounts.NetworkErrorException
import android.app.Activity
import android.content.Context
import android.content.Intent
import com.example.androidsdk.Pay
import com.google.gson.JsonObject
import com.lanbetec.driver.Helper.CustomDialog
import com.lanbetec.driver.R
import com.lanbetec.driver.activity.WalletActivity
import com.koushikdutta.ion.Ion
import org.json.JSONException
import org.json.JSONObject

class PayMobPg(
    var context: Context? = null,
    var activity: Activity? = null
) : PaymentGatewayBase() {

    /**
     * The dialog is built with the activity passed at construction, so that activity must be set
     * before this object is created.
     */
    val customDialog = CustomDialog(activity)

    val endpoint = "https://accept.paymobsolutions.com/api/acceptance/post_pay"

    fun callGetPaymentKeyApi(url: String, jsonObject: JsonObject) {
        // Shown before the request, then dismissed at the end of the callback or in the error
        // branch.
        customDialog.show()
        Ion.with(context)
            .load("POST", url)
            .setTimeout(60 * 1000)
            .addHeader("X-Requested-With", "XMLHttpRequest")
            .addHeader("Authorization", getAccessToken(context))
            .setJsonObjectBody(jsonObject)
            .asString()
            .withResponse()
            .setCallback { e, result ->
                if (e != null) {
                    // The dialog is dismissed here because the early return below skips the
                    // dismiss at the end. Every error but a network error, which is retried, ends
                    // with a message.
                    if (e !is NetworkErrorException) {
                        customDialog.dismiss()
                        showMessage(context, R.string.please_try_again)
                    }
                    if (e is NetworkErrorException) {
                        // Sends the same URL and body again; the dialog is not dismissed on this
                        // path, so it stays open during the retry.
                        callGetPaymentKeyApi(url, jsonObject)
                    }
                    return@setCallback
                } else if (result != null) {
                    // Only a 200 response starts the payment; 401, 400 and 422 each map to their
                    // own message, and any other code gets a generic one.
                    if (result.headers.code() == 200) {

                        try {
                            // The raw response body as a string, parsed here into fields.
                            val response = JSONObject(result.result)
                            val paymentKey =
                                response.optString("payment_key")  //  payment key
                            val iFrameId =
                                response.optString("iframe_id").toInt() //  parse iframe id
                            val endPoint =
                                response.optString("endpoint") //  get endPoint
                            StartPayMobActivity(paymentKey, iFrameId, endPoint) //  start payment activity


                        } catch (ex: JSONException) {
                            // On a malformed body no message is shown, but the dialog is still
                            // dismissed below.
                            ex.printStackTrace()
                        }
                    } else if (result.headers.code() == 401) {
                        showMessage(context, R.string.tokenExpired)
                    } else if (result.headers.code() == 400) {
                        showMessage(context, R.string.error_invalid_phone)

                    } else if (result.headers.code() == 422) {
                        showMessage(context, R.string.error_invalid_data)

                    } else {
                        showMessage(context, R.string.something_went_wrong)
                    }
                }
                // Reached for every response that did not throw, whatever its status code.
                customDialog.dismiss()
            }
    }


    private fun StartPayMobActivity(
        paymentKey: String,
        iFrameId: Int,
        endPoint: String
    ) {
        val theIntent = Intent(activity, Pay::class.java)
        theIntent.putExtra("payment_key", paymentKey)
        theIntent.putExtra("1", iFrameId)
        theIntent.putExtra("endpoint_url", endPoint)
        // If activity is null, no payment screen is started.
        activity?.startActivityForResult(theIntent, WalletActivity.PAY_MOB_REQUEST_CODE)
    }
}
