/*
 * Binds a nullable list of notifications to item_notif rows showing title, message and a relative
 * time, and passes delete taps to the NotificationClick listener. A null list counts as empty, and
 * both clearAll and updateList replace the whole list and redraw every row.
 */
package com.lanbetec.driver.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.lanbetec.driver.R
import com.lanbetec.driver.Utilities.Utilities
import com.lanbetec.driver.activity.NotificationClick
import com.lanbetec.driver.model.notif_model.Notification

class NotifAdapter(
    var notifList: List<Notification>?,
    var listener: NotificationClick) :
    RecyclerView.Adapter<NotifAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_notif,
            parent, false
        )
        return MyViewHolder(
            view
        )

    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // getItemCount reports zero while the list is null, so this only binds positions within
        // the list it counted.
        notifList?.run {
            holder.setData(this[position])
        }
    }

    override fun getItemCount(): Int {
        return (notifList?.size ?: 0)
    }

    fun clearAll() {
        notifList = null
        notifyDataSetChanged()
    }


    fun updateList(notifList: List<Notification>?) {
        this.notifList = notifList
        notifyDataSetChanged()
    }


    @Suppress("PROPERTY_NAME_INVALID_CASE")
    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(
        itemView
    ) {
        /**
         * Runs on every bind, so the delete listener is replaced each time and passes the
         * notification now shown in this row, not one bound to it earlier.
         */
        fun setData(data: Notification) {
            with(itemView) {
                findViewById<AppCompatTextView>(R.id.tv_notif_title).text = data.title
                findViewById<AppCompatTextView>(R.id.tv_notif_desc).text = data.message
                findViewById<AppCompatTextView>(R.id.dateTimeTv).text=  Utilities.getTimeDifference(data.createdAt)
                findViewById<AppCompatImageView>(R.id.btn_delete).setOnClickListener {
                    listener.onDelNotifClick(data)
                }

            }
        }
    }
}
