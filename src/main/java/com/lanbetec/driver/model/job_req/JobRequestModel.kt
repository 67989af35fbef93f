/*
 * Carries one job request decoded from server JSON, with every field nullable, so a missing or
 * null key leaves that field null. Gson fills the fields by reflection, matching each
 * @SerializedName key, and @Expose keeps them when Gson is built to drop unexposed fields. Under
 * kotlinx.serialization, @Serializable uses the Kotlin property names as keys instead, so the two
 * libraries expect different JSON.
 */
package com.lanbetec.driver.model.job_req

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

import kotlinx.serialization.Serializable

@Serializable
class JobRequestModel {
    /**
     * Gson also accepts a quoted number here, turning "12.5" into 12.5.
     */
    @SerializedName("amount")
    @Expose
    var amount: Double? = null

    @SerializedName("assigned_at")
    @Expose
    var assignedAt: String? = null

    @SerializedName("booking_id")
    @Expose
    var bookingId: String? = null

    /**
     * Typed Any?, so Gson stores whatever arrives: a string as String, any number as Double, an
     * object as a map, an array as a list.
     */
    @SerializedName("cancel_reason")
    @Expose
    var cancelReason: Any? = null

    @SerializedName("cancelled_by")
    @Expose
    var cancelledBy: String? = null

    @SerializedName("created_at")
    @Expose
    var createdAt: String? = null

    @SerializedName("current_provider_id")
    @Expose
    var currentProviderId: Int? = null

    @SerializedName("d_address")
    @Expose
    var dAddress: String? = null

    // Filled by Gson only; no accessors
    @SerializedName("d_latitude")
    @Expose
    private var dLatitude: Double? = null

    @SerializedName("d_longitude")
    @Expose
    private var dLongitude: Double? = null

    @SerializedName("deleted_at")
    @Expose
    var deletedAt: Any? = null

    @SerializedName("distance")
    @Expose
    var distance: Double? = null

    /**
     * Left untyped, so readers must check the runtime type; a JSON 40 arrives as the Double 40.0.
     */
    @SerializedName("driver_amount")
    @Expose
    var driver_amount: Any? = null

    /**
     * A String field, yet Gson turns a JSON number such as 3.2 into the text "3.2" rather than
     * failing.
     */
    @SerializedName("drop_distance")
    @Expose
    var drop_distance: String? = null

    @SerializedName("drop_duration")
    @Expose
    var drop_duration: String? = null

    @SerializedName("finished_at")
    @Expose
    var finishedAt: Any? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("is_track")
    @Expose
    var isTrack: String? = null

    @SerializedName("only_pickup")
    @Expose
    var onlyPickup: Int? = null

    /**
     * Gson parses "1234" or 1234 into the Int, but a fractional value like 12.5 throws
     * JsonSyntaxException and aborts the whole decode.
     */
    @SerializedName("otp")
    @Expose
    var otp: Int? = null

    @SerializedName("paid")
    @Expose
    var paid: Int? = null

    @SerializedName("payment_mode")
    @Expose
    var paymentMode: String? = null

    @SerializedName("pickup_distance")
    @Expose
    var pickup_distance: String? = null

    @SerializedName("pickup_duration")
    @Expose
    var pickup_duration: String? = null

    @SerializedName("provider")
    @Expose
    var provider: Any? = null

    @SerializedName("provider_id")
    @Expose
    var providerId: Int? = null

    @SerializedName("provider_rated")
    @Expose
    var providerRated: Int? = null

    @SerializedName("request_category")
    @Expose
    var requestCategory: String? = null

    @SerializedName("returntrip")
    @Expose
    var returntrip: Int? = null

    @SerializedName("route_key")
    @Expose
    var routeKey: String? = null

    @SerializedName("s_address")
    @Expose
    var sAddress: String? = null

    /**
     * The pickup coordinates are private too, so callers get sAddress but no position.
     */
    @SerializedName("s_latitude")
    @Expose
    private var sLatitude: Double? = null

    @SerializedName("s_longitude")
    @Expose
    private var sLongitude: Double? = null

    @SerializedName("schedule_at")
    @Expose
    var scheduleAt: Any? = null

    @SerializedName("service_type")
    @Expose
    var serviceType: ServiceType? = null

    @SerializedName("service_type_id")
    @Expose
    var serviceTypeId: Int? = null

    @SerializedName("service_name")
    @Expose
    var service_name: String? = null

    @SerializedName("set_dest_later")
    @Expose
    var set_dest_later: Int? = null

    /**
     * Unlike its neighbours the key is camelCase, so the JSON must send exactly specialNote for it
     * to fill.
     */
    @SerializedName("specialNote")
    @Expose
    var specialNote: String? = null

    @SerializedName("started_at")
    @Expose
    var startedAt: Any? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    @SerializedName("surge")
    @Expose
    var surge: Int? = null

    /**
     * Set once at decode; nothing here counts it down, so it keeps the server's value from that
     * moment.
     */
    @SerializedName("time_left_to_respond")
    @Expose
    var timeLeftToRespond: Int? = null

    @SerializedName("tip_amount")
    @Expose
    var tipAmount: Any? = null

    @SerializedName("track_distance")
    @Expose
    var trackDistance: Int? = null

    @SerializedName("track_latitude")
    @Expose
    var trackLatitude: Double? = null

    @SerializedName("track_longitude")
    @Expose
    var trackLongitude: Double? = null

    @SerializedName("travel_time")
    @Expose
    var travelTime: Any? = null

    @SerializedName("updated_at")
    @Expose
    var updatedAt: String? = null

    @SerializedName("use_wallet")
    @Expose
    var useWallet: Any? = null

    /**
     * Decoded from the nested object; userId is a separate key, and Gson does not check it against
     * user.
     */
    @SerializedName("user")
    @Expose
    var user: User? = null

    @SerializedName("user_id")
    @Expose
    var userId: Int? = null

    @SerializedName("user_rated")
    @Expose
    var userRated: Int? = null

    /**
     * Gson ignores any JSON keys beyond these fields rather than rejecting them.
     */
    @SerializedName("vehicle_make")
    @Expose
    var vehicle_make: String? = null

    @SerializedName("vehicle_number")
    @Expose
    var vehicle_number: String? = null


}
