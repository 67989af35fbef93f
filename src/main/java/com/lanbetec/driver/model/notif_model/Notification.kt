/*
 * One notification as Gson reads it; id identifies it for deletion and filtering.
 */
package com.lanbetec.driver.model.notif_model

import com.google.gson.annotations.SerializedName

class Notification(
    val id: Int,
    val title: String?,
    val message: String?,
    @SerializedName("created_at") val createdAt: String?
)
