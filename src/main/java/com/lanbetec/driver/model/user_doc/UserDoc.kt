package com.lanbetec.driver.model.user_doc

/**
 * A document that a vehicle needs; url and the expiry fields stay null until it is uploaded.
 */
class UserDoc(
    val id: String,
    val name: String?,
    val type: String?,
    val url: String?,
    val expiry_date: String?,
    val expiry_days_left: String?
)
