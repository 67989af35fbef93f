/*
 * Posts a high-importance notification that opens the system screen where the user can let this
 * package draw over other apps. On Android O and later, it first registers the channel that the
 * builder names. The notification uses id 0, so repeated calls replace the earlier one instead of
 * stacking, and auto-cancel removes it once tapped.
 */
package com.lanbetec.driver.Helper

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat

import com.lanbetec.driver.R

class Permission(val mContext: Context) {
    fun requestOverlayPermission() {
        val notificationChannel: NotificationChannel?
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notificationChannel = NotificationChannel(
                "overlay_permission_request",
                "Overlay Permission Request",
                NotificationManager.IMPORTANCE_HIGH
            )
        }else{
            notificationChannel = null
        }

        val builder = NotificationCompat.Builder(mContext, "overlay_permission_request")
            .setSmallIcon(R.drawable.ic_notif)
            .setContentTitle("Permission Required")
            .setContentText("Please grant permission to display overlays.")
            .setAutoCancel(true)
        val intent = Intent(
            Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
            Uri.parse("package:" + mContext.packageName)
        )
        // Needed because the activity starts from a notification and not from an activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val pendingIntent = PendingIntent.getActivity(
            mContext, 0, intent,
            PendingIntent.FLAG_IMMUTABLE
        )
        builder.setContentIntent(pendingIntent)
        val notificationManager =
            mContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Non-null here because it was built under the same version check, and registering a
            // channel that already exists does not add a second one.
            notificationManager.createNotificationChannel(notificationChannel!!)
        }
        notificationManager.notify(0, builder.build())
    }


}
