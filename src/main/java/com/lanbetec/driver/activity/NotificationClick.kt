/*
 * Implemented by NotificationActivity, which deletes the given notification on the backend.
 */
package com.lanbetec.driver.activity

import com.lanbetec.driver.model.notif_model.Notification

interface NotificationClick {
    fun onDelNotifClick(data: Notification)
}
