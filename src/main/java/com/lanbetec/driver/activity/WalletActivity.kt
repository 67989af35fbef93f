/*
 * Reads the amount typed into et_amount, wraps it in a JSON object and passes it to PayMobPg
 * together with the backend's paymob URL. The card screen's answer arrives in onActivityResult
 * under PAY_MOB_REQUEST_CODE.
 */
package com.lanbetec.driver.activity

import android.content.Intent
import android.os.Bundle
import com.google.gson.JsonObject
import com.lanbetec.driver.Activities.payment_gateway.PayMobPg
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.R
import com.lanbetec.driver._base.BaseActivity
import kotlinx.android.synthetic.main.activity_wallet.*
import org.json.JSONObject

/**
 * Tops up the wallet through PayMob: the backend gives a payment key, and PayMob's card screen
 * answers under PAY_MOB_REQUEST_CODE.
 */
class WalletActivity : BaseActivity() {
    companion object {
        /**
         * onActivityResult reacts only to this request code.
         */
        const val PAY_MOB_REQUEST_CODE = 301
    }

    override fun getToolbarTitle(): String {
        return getString(R.string.wallet)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_wallet)
        super.onCreate(savedInstanceState)
        btn_add_money.setOnClickListener {
            val amount = JsonObject()
            // The amount is sent as the typed string, without checking or converting it.
            amount.addProperty("amount", et_amount.text.toString())
            PayMobPg(this, this).callGetPaymentKeyApi(URLHelper.base + "api/provider/paymob", amount)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == PAY_MOB_REQUEST_CODE)
            // Any result other than RESULT_OK, including a cancel, shows the not-done message.
            displayMessage(getString(if (resultCode == RESULT_OK) R.string.payment_done else R.string.payment_not_done))
    }

    // PayMobPg reports a 401 itself, so no call here is repeated.
    override fun refreshTokenResponse(tokenObj: JSONObject) {}
}
