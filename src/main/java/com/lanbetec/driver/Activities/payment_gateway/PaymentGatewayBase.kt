/*
 * Gives payment gateways shared helpers: short toasts from a string resource id or from text, and
 * an Authorization value read from SharedHelper.
 */
package com.lanbetec.driver.Activities.payment_gateway

import android.content.Context
import android.widget.Toast
import com.lanbetec.driver.Helper.SharedHelper

open class PaymentGatewayBase {
    fun showMessage(context: Context?, msg: Int) {
        Toast.makeText(context, context?.getString(msg), Toast.LENGTH_SHORT).show()
    }

    fun showMessage(context: Context?, msg: String) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show()
    }

    fun getAccessToken(context: Context?): String {
        val tokenType = SharedHelper.getKey(context, "token_type")
        val accessToken = SharedHelper.getKey(context, "access_token")

        // For example, a token_type of "Bearer" and an access_token of "abc" give "Bearer abc".
        return "$tokenType $accessToken"
    }
}
