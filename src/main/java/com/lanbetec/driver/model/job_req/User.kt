/*
 * The user in a job request. Gson maps first_name, last_name and picture to these nullable
 * properties, which stay null when a key is absent.
 */
package com.lanbetec.driver.model.job_req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
class User {
    @SerializedName("first_name")
    @Expose
    var firstName: String? = null

    @SerializedName("last_name")
    @Expose
    var lastName: String? = null

    @SerializedName("picture")
    @Expose
    var picture: String? = null
}
