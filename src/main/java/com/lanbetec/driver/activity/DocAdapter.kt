/*
 * Shows a list of UserDoc entries as item_driver_doc rows, each with name, type, optional expiry
 * details and a Glide-loaded image. A null dataList counts as zero rows. Row taps report only the
 * adapter position to IRvItemClick, so the caller looks the document up in its own list.
 */
package com.lanbetec.driver.activity

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.lanbetec.driver.R
import com.lanbetec.driver.model.user_doc.UserDoc
import kotlinx.android.synthetic.main.item_driver_doc.view.*

class DocAdapter(
    val context: Context,
    val itemClick: IRvItemClick,
    var dataList: List<UserDoc>?
) :
    RecyclerView.Adapter<DocAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_driver_doc, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // dataList is a var, so a replaced list appears only after the caller notifies the
        // adapter.
        dataList?.run {
            holder.setData(this[position])
        }
        // The position is captured at bind time; the listener is replaced on every bind, so
        // recycled rows report their current position.
        holder.itemView.setOnClickListener {
            itemClick.rvItemClick(position)
        }
    }

    override fun getItemCount(): Int {
        return dataList?.size ?: 0
    }


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun setData(dataObj: UserDoc) {
            itemView.run {
                tv_doc_title.text = dataObj.name
                tv_doc_cat.text = dataObj.type

                // Both texts are cleared when there is no expiry date, because a recycled row
                // would otherwise keep a previous document's dates.
                lay_doc_expiry_date.visibility =
                    if (dataObj.expiry_date == null) View.GONE else View.VISIBLE
                dataObj.expiry_date?.let {
                    tv_expiry_date.text = it
                    expiry_days_left.text = dataObj.expiry_days_left

                } ?: run {
                    tv_expiry_date.text = ""
                    expiry_days_left.text = ""
                }

                // The placeholder shows until the image loads, and Glide replaces any earlier load
                // on a recycled img_doc.
                Glide.with(itemView.context)
                    .load(dataObj.url)
                    .placeholder(
                        R.drawable.doc_placeholder
                    )
                    .into(img_doc)
            }
        }
    }

}
