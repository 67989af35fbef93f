/*
 * Binds a list of User records into item_block_user rows, each showing a name, vehicle text,
 * service type name, an avatar and a switch. Toggling a row's switch sends that user's user_id to
 * the listener. The row then removes the user from the adapter's own list, redraws, and asks the
 * listener to show the empty state once no rows are left. The owning screen replaces the list
 * through updateList, and a null list counts as zero rows.
 */
package com.lanbetec.driver.Activities.faq

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.lanbetec.driver.Activities.fav_block_driver.IBlockOrFavDriverApiClientListener
import com.lanbetec.driver.Constants.Constants
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.R
import com.lanbetec.driver.model.fav_driver_model.User

import de.hdodenhof.circleimageview.CircleImageView

/**
 * ITEM_TYPE only decides whether the switch is made visible; itemList stays null until the first
 * successful fetch.
 */
class BlockDriverAdapter(
    val favDriverListener: IBlockOrFavDriverApiClientListener,
    var itemList: List<User>?,
    val ITEM_TYPE: Int
) :
    RecyclerView.Adapter<BlockDriverAdapter.MyViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MyViewHolder {
        return MyViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.item_block_user, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MyViewHolder, position: Int) {
        // A null list binds nothing, and getItemCount reports 0 rows in that case.
        itemList?.let { holder.setData(it[position]) }
    }


    override fun getItemCount(): Int = itemList?.size ?: 0


    inner class MyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun setData(item: User) {
            // String templates print missing parts as the text "null", so a user with no last name
            // shows as "Ann null".
            itemView.findViewById<AppCompatTextView>(R.id.tv_user_name).text =
                "${item?.user?.first_name} ${item?.user?.last_name}"
            // Model and number are joined with no separator, so "Corolla" and "AB12" show as
            // "CorollaAB12".
            itemView.findViewById<AppCompatTextView>(R.id.tv_vehicle_info).text =
                "${item?.user?.service?.service_model}${item?.user?.service?.service_number}"
            itemView.findViewById<AppCompatTextView>(R.id.tv_active_service).text =
                item?.user?.service?.service_type?.name
            loadImage(item?.user?.avatar)
            val isStatusActive = item?.user?.service?.status ?: ""
            // Only block lists make the switch visible; other item types keep the layout's own
            // visibility.
            if (ITEM_TYPE == Constants.ITEM_TYPE_BLOCK_USER) {
                itemView.findViewById<SwitchCompat>(R.id.sw_block_user).visibility = View.VISIBLE
            }
            // A recycled row may hold another user's toggle: reset it before the new listener.
            itemView.findViewById<SwitchCompat>(R.id.sw_block_user).setOnCheckedChangeListener(null)
            // No listener is attached at this point, so setting the switch to checked fires no
            // callback, and every bound row starts checked.
            itemView.findViewById<SwitchCompat>(R.id.sw_block_user).isChecked = true
            // A change in either direction reports the user and removes the row.
            itemView.findViewById<SwitchCompat>(R.id.sw_block_user)
                .setOnCheckedChangeListener { buttonView, isChecked ->
                    favDriverListener.onDriverFavoriteStateChanged(item?.user_id.toString())
                    filterList(item)
                }

        }

        // Drops the toggled user from the list and shows the empty state when nothing is left
        private fun filterList(item: User) {
            // Rows are matched on id, while the listener is given user_id; for example, 3 users
            // with one toggled leave 2.
            itemList = itemList?.filter { it.id != item.id }
            updateList(itemList)
            if (itemList.isNullOrEmpty()) favDriverListener.noDataFound()
        }

        /**
         * With a null url nothing is loaded, and the image view keeps whatever it last showed.
         */
        private fun loadImage(url: String?) {
            if (url != null) {
                // Avatar values are relative paths, which are resolved under the "storage/" path
                // of the base URL.
                val baseUrl = URLHelper.base + "storage/"
                val fullUrl = baseUrl + url
                Glide.with(itemView.context)
                    .load(fullUrl)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.img_profile_placehodler)
                    .error(R.drawable.img_profile_placehodler)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(itemView.findViewById<CircleImageView>(R.id.imgProvider))
            }
        }
    }

    /**
     * The whole data set is redrawn; passing null clears every row.
     */
    fun updateList(userList: List<User>?) {
        itemList = userList
        notifyDataSetChanged()
    }
}
