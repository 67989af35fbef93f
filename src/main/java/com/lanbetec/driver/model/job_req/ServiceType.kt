/*
 * A job request's service type. Gson maps name and type through SerializedName, and the class is
 * also marked for kotlinx serialization.
 */
package com.lanbetec.driver.model.job_req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
class ServiceType {
    @SerializedName("name")
    @Expose
    var name: String? = null

    @SerializedName("type")
    @Expose
    var type: String? = null
}
