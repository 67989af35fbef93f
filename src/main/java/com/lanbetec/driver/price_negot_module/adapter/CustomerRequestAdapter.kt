/*
 * Shows incoming customer requests as RecyclerView rows, built from a JSONArray whose entries each
 * hold a "request" object that is bound into a row with addresses, customer details, service and
 * prices. Tapping accept, one of three counter-offer hints, or a valid custom amount builds a JSON
 * object with request_id and offer_price, passes it to the ProviderOfferClick listener and then
 * drops the row. Skip sends request_id with skip_request true instead. updateList, removeItem and
 * clearAll all change the shared dataList and then call notifyDataSetChanged. Currency and the
 * weight and custom-amount switches are read from SharedHelper keys.
 */
package com.lanbetec.driver.price_negot_module.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast
import androidx.recyclerview.widget.RecyclerView
import com.lanbetec.driver.Helper.SharedHelper
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.R
import com.lanbetec.driver.Utilities.Utilities
import com.lanbetec.driver.price_negot_module.ProviderOfferClick
import com.squareup.picasso.Picasso
import kotlinx.android.synthetic.main.item_customer_request.view.*
import org.json.JSONArray
import org.json.JSONObject

class CustomerRequestAdapter(
    var context: Context,
    var dataList: JSONArray?,
    var listener: ProviderOfferClick
) : RecyclerView.Adapter<CustomerRequestAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.item_customer_request, parent, false)
        return MyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        dataList?.let { data ->
            val dataObj = data[position] as JSONObject
            val jobReqObj = dataObj.getJSONObject("request")
            holder.setData(jobReqObj, position)
        }
    }

    override fun getItemCount(): Int {
        // A null list, as left by clearAll, shows zero rows.
        return dataList?.length() ?: 0
    }

    /**
     * A null or empty array is ignored and the current rows stay. Otherwise the whole list is
     * replaced and every row is redrawn.
     */
    fun updateList(newItems: JSONArray?) {
        newItems?.let {
            if(it.length()!=0){
                dataList = it
                notifyDataSetChanged()
            }
        }
    }

    fun removeItem(position: Int) {
        // JSONArray.remove shifts later entries down by one. The full refresh rebinds every row,
        // so each click listener picks up its row's new position.
        dataList?.remove(position)
        notifyDataSetChanged()
    }

    fun clearAll() {
        // A later updateList with a non-empty array brings rows back.
        dataList = null
        notifyDataSetChanged()
    }

    fun isOfferValid(offer: String): Boolean {
        // Check if the offer string is not empty and can be parsed to a number greater than 0
        return offer.isNotEmpty()
                && offer.toDoubleOrNull()?.let { it > 0.0 } == true
    }

    /**
     * The listener is called first and the row is removed after; the skip button does these in the
     * reverse order.
     */
    private fun onOfferButtonClick(reqId: String, offerPrice: String, position: Int) {
        val submitObjData = JSONObject().apply {
            put("request_id", reqId)
            put("offer_price", offerPrice)
        }
        // Send data to update
        listener.onOfferClick(submitObjData)
        // Remove item based on position
        removeItem(position)
    }

    /**
     * Read from SharedHelper on every access, so binding one row reads it four times: once for the
     * accept button and once for each hint.
     */
    val currency: String
        get() = SharedHelper.getKey(context, "currency")

    private fun showToast(message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }

    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        /**
         * Keys read with getString or getJSONObject without a has check must be present, or
         * binding throws JSONException. Those keys are s_address, id, d_address, user,
         * service_type, orders_count, client_offer and the three counter_offer keys. Only
         * vehicle_make, vehicle_number, pickup_duration, pickup_distance and vweight are guarded
         * by has.
         */
        fun setData(jobReqObj: JSONObject?, position: Int) {
            with(itemView) {
                val srcAddress = jobReqObj?.getString("s_address") ?: ""
                val reqId = jobReqObj?.getString("id") ?: ""
                val dstAddress = jobReqObj?.getString("d_address") ?: ""
                val userObj = jobReqObj?.getJSONObject("user")
                var vehicleMakeName = if (jobReqObj!!.has("vehicle_make")) jobReqObj.getString("vehicle_make") ?: "" else ""
                var vehicleNumber = if (jobReqObj.has("vehicle_number")) jobReqObj.getString("vehicle_number") ?: "" else ""
                var serviceName = jobReqObj.getJSONObject("service_type").getString("name") ?: ""
                var serviceType = jobReqObj.getJSONObject("service_type").getString("type") ?: ""
                val customerName = userObj?.getString("first_name") ?: ""
                val customerLastName = userObj?.getString("last_name") ?: ""

                // For extra_seat or road_assistance, service "Seat" with make "Van" and number
                // "X1" shows "Seat | Van | X1". An empty make gives "Seat | X1".
                if (serviceType.equals("extra_seat", true) || serviceType.equals("road_assistance", true)) {
                    if (vehicleMakeName.isNotEmpty()) {
                        serviceName = "$serviceName | $vehicleMakeName"
                    }
                    if (vehicleNumber.isNotEmpty()) {
                        serviceName = "$serviceName | $vehicleNumber"
                    }
                }

                // Road Assistance
                if (serviceType.equals("road_assistance", true)) {
                    // Road assistance requests have no drop-off address shown.
                    locDropTv.visibility = View.GONE
                } else {
                    locDropTv.visibility = View.VISIBLE
                }

                // Set texts
                customerName.also { itemView.customerName.text = it }
                srcAddress.also { locPickupTv.text = it }
                dstAddress.also { locDropTv.text = it }
                serviceName.also { serviceTv.text = it }

                val userRating = userObj?.getString("rating") ?: "0"
                userRating.also { ratingTv.text = it }
                val userOrderCount = jobReqObj.getString("orders_count") ?: "0"
                "($userOrderCount)".also { jobsCountTv.text = it }

                // Visibility is set in both branches because holders are recycled, and a row that
                // hid this view must show it again for the next request.
                if (jobReqObj.has("pickup_duration")) {
                    minAwayTv.visibility = View.VISIBLE
                    (jobReqObj.getString("pickup_duration") ?: "").also { minAwayTv.text = it }
                } else {
                    minAwayTv.visibility = View.GONE
                }
                if (jobReqObj.has("pickup_distance")) {
                    distanceAwayTv.visibility = View.VISIBLE
                    "${jobReqObj.getString("pickup_distance") ?: ""}".also { distanceAwayTv.text = it }
                } else {
                    distanceAwayTv.visibility = View.GONE
                }

                // The weight row appears only when the stored setting is "1" and the request has
                // vweight, so vweight "500" shows "500 KG".
                val vWeight = "${SharedHelper.getKey(itemView.context, "vehicle_weightage")}"
                if (vWeight == "1" && jobReqObj.has("vweight")) {
                    weightTv.visibility = View.VISIBLE
                    "${jobReqObj.getString("vweight") ?: ""} KG".also { weightTv.text = it }
                } else {
                    weightTv.visibility = View.GONE
                }

                // Offers
                val clientOffer = jobReqObj.getString("client_offer") ?: "0"
                "${context.getString(R.string.accept_for)} ${Utilities.twoDecimalPlace(Utilities.getAppLocale(itemView.context), clientOffer)} ${currency}".also { acceptOfferBtn.text = it }

                // Hints' Text
                val hintOneText = Utilities.twoDecimalPlace(Utilities.getAppLocale(itemView.context), jobReqObj.getString("counter_offer_one") ?: "0")
                "$hintOneText $currency".also { hintOne.text = it }

                // Unlike accept, each hint sends its formatted text as offer_price.
                val hintTwoText = Utilities.twoDecimalPlace(Utilities.getAppLocale(itemView.context), jobReqObj.getString("counter_offer_two") ?: "0")
                "$hintTwoText $currency".also { hintTwo.text = it }

                val hintThreeText = Utilities.twoDecimalPlace(Utilities.getAppLocale(itemView.context), jobReqObj.getString("counter_offer_three") ?: "0")
                "$hintThreeText $currency".also { hintThree.text = it }

                // Load image
                val ratedImage = "${URLHelper.base}storage/${userObj?.getString("picture")}"
                // The URL is URLHelper.base plus "storage/" plus the user's picture. The
                // placeholder is shown while loading and also on error.
                Picasso.get().load(ratedImage).placeholder(R.drawable.img_profile_placehodler).error(R.drawable.img_profile_placehodler).into(img01User)

                // Listeners
                skipOfferBtn.setOnClickListener {
                    // Remove item based on position
                    removeItem(position)
                    // Send data to update
                    val submitObjData = JSONObject().apply {
                        // A skip carries no offer_price, only the request id and the skip flag.
                        put("request_id", reqId)
                        put("skip_request", true)
                    }
                    listener.onOfferClick(submitObjData)
                }
                // Listeners are replaced on every bind, so they always capture this bind's reqId
                // and position.
                acceptOfferBtn.setOnClickListener { onOfferButtonClick(reqId, clientOffer, position) }
                hintOne.setOnClickListener { onOfferButtonClick(reqId, hintOneText, position) }
                hintTwo.setOnClickListener { onOfferButtonClick(reqId, hintTwoText, position) }
                hintThree.setOnClickListener { onOfferButtonClick(reqId, hintThreeText, position) }

                // Custom input offer
                if (SharedHelper.getKey(itemView.context, "custom_amount_driver").equals("1", true)){
                    // An invalid custom amount only shows a toast; nothing is sent and the row
                    // stays.
                    lay_custom_offer.visibility=View.VISIBLE
                    btnCustomOffer.setOnClickListener {
                        val customOfferText = et_custom_offer.text.toString()
                        if(isOfferValid(customOfferText)){
                            onOfferButtonClick(reqId,customOfferText,position)
                        }else{
                            showToast(itemView.context.getString(R.string.str_invalid_amount))
                        }
                    }
                }
            }
        }
    }
}
