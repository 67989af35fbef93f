/*
 * Collects a new vehicle's service types, model, plate number and optional weight capacity, then
 * posts them to the provider create-vehicle endpoint. On create it starts the asynchronous
 * service-list fetch. It then reads two SharedHelper flags: one decides whether the weight field
 * is shown, the other whether services come from a multi-select spinner (filling serviceidArr) or
 * a single spinner (filling serviceid). The save button runs isParamValid and then addVehicleApi,
 * which builds the body with getVehicleParam and sends it through the shared Volley queue. Success
 * moves to UploadDocumentActivity with the new vehicle id, while errors become messages, a token
 * refresh that replays the request, or a resend on timeout.
 */
package com.lanbetec.driver.activity

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import androidx.core.content.res.ResourcesCompat
import com.android.volley.AuthFailureError
import com.android.volley.NetworkError
import com.android.volley.NetworkResponse
import com.android.volley.NoConnectionError
import com.android.volley.Request
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.android.volley.toolbox.JsonObjectRequest
import com.lanbetec.driver.API.RetrofitClient
import com.lanbetec.driver.DriverApplication
import com.lanbetec.driver.Helper.SharedHelper
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.Models.Servicelist
import com.lanbetec.driver.Models.Servicelistresponse
import com.lanbetec.driver.R
import com.lanbetec.driver._base.BaseActivity
import kotlinx.android.synthetic.main.activity_add_vehicle.*
import org.json.JSONArray
import org.json.JSONObject
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class AddVehicleActivity : BaseActivity() {
    /**
     * Kept so getServiceIds can map selected names back to ids; it stays null until the service
     * list arrives.
     */
    private var serviceslist: List<Servicelist>? = null
    /**
     * Names and ids at the same index describe the same service; both arrays are filled only in
     * handleServiceResponse, so reading them before the list arrives throws.
     */
    private lateinit var totalservices: Array<String>
    private lateinit var totalservicesid: Array<String>
    /**
     * Set in onCreate from the multi_service_module flag; it picks the spinner built in
     * handleServiceResponse and which service field isParamValid and getVehicleParam read.
     */
    var isMultiServiceEnable: Boolean = false

    override fun getToolbarTitle(): String {
        return getString(R.string.add_vehicle)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_add_vehicle)
        super.onCreate(savedInstanceState)
        // The fetch is asynchronous and its Retrofit callback is posted to the main thread after
        // onCreate returns, so isMultiServiceEnable below is already set when
        // handleServiceResponse chooses a spinner.
        getServices()
        btn_add_vehicle.setOnClickListener {
            if (isParamValid())
                addVehicleApi()
        }

        // The weight field stays hidden unless vehicle_weightage is exactly "1", and its
        // visibility also decides whether isParamValid requires it.
        if (SharedHelper.getKey(this, "vehicle_weightage") == "1")
            lay_weigh_cpty.visibility = View.VISIBLE

        if (SharedHelper.getKey(this, "multi_service_module").equals("1", true)) {
            isMultiServiceEnable = true
            lay_multi_service.visibility = View.VISIBLE
        } else {
            lay_spinner_single_service.visibility = View.VISIBLE
        }
    }

    /**
     * Checks run in order and stop at the first failure: service choice, then model, then plate,
     * then weight only when its layout is shown. Service errors go to displayMessage, while
     * text-field errors are set on the field itself.
     */
    private fun isParamValid(): Boolean {
        if (isMultiServiceEnable) {
            // Null until the user changes the multi-select; an empty selection produces an empty
            // array, which is rejected the same way.
            if (serviceidArr == null) {
                displayMessage(resources.getString(R.string.select_service))

                return false
            } else if (serviceidArr!!.length() == 0) {
                displayMessage(resources.getString(R.string.select_service))

                return false
            }
        } else if (serviceid == null) {
            // Single mode has no service until the service list loads.
            displayMessage(resources.getString(R.string.select_service))
            return false
        }

        if (et_model_color?.text.toString().trim().isEmpty()) {
            et_model_color!!.error = getString(R.string.str_field_empty)
            return false
        } else if (et_numb_plate?.text.toString().trim().isEmpty()) {
            et_numb_plate!!.error = getString(R.string.str_field_empty)
            return false
        }
        if (lay_weigh_cpty.visibility == View.VISIBLE && et_weight_cpty?.text.toString()
                .trim().isEmpty()
        ) {
            et_weight_cpty!!.error = getString(R.string.error_vehicle_weight)
            return false
        }
        return true
    }

    private fun getVehicleParam(): JSONObject {
        val jsonObject = JSONObject()
        // Only called after isParamValid, so serviceid is non-null in single mode. Example: a
        // multi selection serialised as ["3","7"] becomes 3,7, while a single id 5 passes through
        // unchanged.
        val serviceIds = if (isMultiServiceEnable) serviceidArr.toString() else serviceid!!
        // Strip the JSON array syntax to leave a comma-separated list of ids
        jsonObject.put(
            "service_type_id",
            serviceIds
                .replace("\"", "")
                .replace("[", "")
                .replace("]", "")
        )
        jsonObject.put("vehicle_model", et_model_color?.text?.trim())
        jsonObject.put("vehicle_number", et_numb_plate?.text?.trim())
        // vweight is sent even when the weight field is hidden, holding whatever text the field
        // has.
        jsonObject.put("vweight", et_weight_cpty?.text?.trim())
        return jsonObject
    }

    /**
     * The multi-mode selection, rebuilt by getServiceIds on every change; the single-mode choice
     * is held in serviceid.
     */
    private var serviceidArr: JSONArray? = null
    private var serviceid: String? = null
    private fun getServices() {
        val retrofit = RetrofitClient.getInstance()
        // Unsuccessful responses are ignored and failures are only logged, so serviceid and
        // serviceidArr stay unset and validation keeps blocking the save.
        retrofit.api.getallservices().enqueue(object : Callback<Servicelistresponse?> {
            override fun onResponse(
                call: Call<Servicelistresponse?>,
                response: Response<Servicelistresponse?>
            ) {
                if (response.isSuccessful) {
                    response.body()?.let {
                        handleServiceResponse(it.serviceslist)
                    }
                }
            }

            override fun onFailure(call: Call<Servicelistresponse?>, t: Throwable) {
                Log.v("TAG", t.localizedMessage.toString())
            }
        })
    }

    /**
     * Stores the list and derives the parallel name and id arrays before building the spinner for
     * the current mode.
     */
    private fun handleServiceResponse(serviceListResponse: List<Servicelist>) {
        serviceslist = serviceListResponse
        totalservices = serviceListResponse.map { it.name }.toTypedArray()
        totalservicesid = serviceListResponse.map { it.id }.toTypedArray()
        if (isMultiServiceEnable) {
            setupMultiSpinner()
        } else {
            setupSingleServiceSpinner()
        }
    }

    private fun setupMultiSpinner() {
        spinnerMultiServiceSpinner.setAdapterWithOutImage(
            this,
            totalservices.toMutableList(),
            { selected -> getServiceIds(selected) })

        spinnerMultiServiceSpinner.initMultiSpinner(this, spinnerMultiServiceSpinner)
        spinnerMultiServiceSpinner.background =
            ResourcesCompat.getDrawable(
                resources,
                R.drawable.edittext_background_asset,
                null
            )
    }

    /**
     * Maps selected names back to ids with a case-insensitive match; if two services share a name,
     * both ids are added. The HashSet drops repeated ids, so the array order follows set iteration
     * rather than selection order.
     */
    private fun getServiceIds(selected: List<String>) {
        val set = HashSet<String>()
        serviceslist!!.forEach { service ->
            selected.forEach {
                if (service.name.equals(it, true)) {
                    set.add(service.id)
                }
            }
        }

        serviceidArr = JSONArray(set);
    }

    private fun setupSingleServiceSpinner() {
        val serviceAdapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, totalservices)
        serviceSpinnerSingle.adapter = serviceAdapter
        // Preselects the first id to match the spinner's initial position 0, so a user who never
        // touches the spinner still sends a service.
        serviceid = totalservicesid[0]
        serviceSpinnerSingle.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // getOrNull yields null for a position outside the id array instead of throwing.
                serviceid = totalservicesid.getOrNull(position)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {

            }

        }
    }


    /**
     * Rebuilds the body from the current form on every call, so a replay after a token refresh or
     * timeout sends the values shown at that moment. The loader shown here is dismissed by the
     * success or error handler.
     */
    private fun addVehicleApi() {
        progressLoader.show()
        val params = getVehicleParam()
        val jsonObjectRequest = object :
            JsonObjectRequest(
                Request.Method.POST,
                URLHelper.base + "api/provider/create-vehicle",
                params,
                com.android.volley.Response.Listener { response: JSONObject ->
                    handleVehicleAddResp(response)
                },
                com.android.volley.Response.ErrorListener { error: VolleyError ->
                    onAddVehicleError(error)
                }) {

            @Throws(AuthFailureError::class)
            override fun getHeaders(): Map<String, String> {
                val headers = HashMap<String, String>()
                headers["X-Requested-With"] = "XMLHttpRequest"
                // The token is read from SharedHelper each time Volley asks for headers, not when
                // this request object is created.
                headers["Authorization"] =
                    "Bearer " + SharedHelper.getKey(this@AddVehicleActivity, "access_token")
                return headers
            }
        }

        DriverApplication.getInstance().addToRequestQueue(jsonObjectRequest)
    }

    /**
     * A response with a body is parsed as JSON first. If the body is not JSON, the outer catch
     * shows the generic message whatever the status, so a 503 with a non-JSON body shows
     * something_went_wrong rather than server_down.
     */
    private fun onAddVehicleError(error: VolleyError) {
        progressLoader.dismiss()
        var json: String? = null
        val response: NetworkResponse? = error.networkResponse
        if (error.networkResponse?.data != null && response != null) {
            try {
                val errorObj = JSONObject(String(response.data))
                when (response.statusCode) {
                    400, 405, 500 -> {
                        try {
                            val msg = errorObj.getString("message")
                            displayMessage(msg)
                        } catch (e: Exception) {
                            displayMessage(getString(R.string.something_went_wrong))
                        }
                    }

                    401 -> {
                        // The tag tells refreshTokenResponse which call to replay once a new token
                        // is obtained.
                        refreshAccessToken(JSONObject().put("tag", "addVehicleApi"))
                    }

                    422 -> {

                        // trimMessage works on the raw body text, and an empty or null result
                        // falls back to the retry prompt.
                        json = DriverApplication.trimMessage(String(response.data))
                        if (json != "" && json != null) {
                            displayMessage(json)
                        } else {
                            displayMessage(getString(R.string.please_try_again))
                        }
                    }

                    503 -> {
                        displayMessage(getString(R.string.server_down))
                    }
                    else -> {
                        displayMessage(getString(R.string.please_try_again))
                    }
                }

            } catch (e: Exception) {
                displayMessage(getString(R.string.something_went_wrong))
            }
        } else if (error is NoConnectionError) {
            displayMessage(getString(R.string.oops_connect_your_internet))
        } else if (error is NetworkError) {
            displayMessage(getString(R.string.oops_connect_your_internet))
        } else if (error is TimeoutError) {
            // A timeout resends by calling addVehicleApi again, which shows the loader once more.
            addVehicleApi()
        }
    }

    /**
     * Expects a message and a vehicle object with an id; a missing key throws JSONException after
     * the loader is dismissed. The new vehicle id goes to UploadDocumentActivity, and this
     * activity is not finished here.
     */
    fun handleVehicleAddResp(response: JSONObject) {
        progressLoader.dismiss()
        resetForm()
        displayMessage(response.getString("message"))
        val intent = Intent(this, UploadDocumentActivity::class.java)
            .putExtra("vid", response.getJSONObject("vehicle").getString("id"))
            .putExtra("showMainActivity", true)
        startActivity(intent)
    }


    /**
     * Clears only model and plate; the weight field and the service selection keep their values.
     */
    private fun resetForm() {
        et_model_color.setText("")

        et_numb_plate.setText("")
    }

    /**
     * Replays the call named by the tag passed to refreshAccessToken; unknown tags are ignored and
     * a missing tag is swallowed by the catch.
     */
    override fun refreshTokenResponse(tokenObj: JSONObject) {
        try {
            when (tokenObj.getString("tag")) {
                "addVehicleApi" -> addVehicleApi()
            }
        } catch (ex: Exception) {
        }
    }
}
