package com.lanbetec.driver.price_negot_module

import org.json.JSONObject

/**
 * Receives an offer or skip from CustomerRequestAdapter: request_id with offer_price or
 * skip_request.
 */
interface ProviderOfferClick {
    fun onOfferClick(submitObjData: JSONObject)
}
