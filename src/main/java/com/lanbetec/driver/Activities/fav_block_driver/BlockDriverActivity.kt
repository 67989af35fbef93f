/*
 * Sets up the shared screen for blocked users, with the block endpoint and the block item type so
 * switches show, plus a block-specific title, empty-state image and message.
 */
package com.lanbetec.driver.Activities.fav_block_driver

import com.lanbetec.driver.Constants.Constants
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.R

class BlockDriverActivity : BaseBlockFavDriverActivity() {
    override fun getToolbarTitle(): String = getString(R.string.block_user)

    override fun getErrorMsg(): String {
        return getString(R.string.no_block_driver_found)
    }

    override fun getItemType(): Int = Constants.ITEM_TYPE_BLOCK_USER

    override fun getApiUrl(): String = URLHelper.base + "api/provider/block/"

    override fun getErrorImg(): Int = R.drawable.o_block_driver

    override fun getLayoutId(): Int = R.layout.activity_fav_block_driver
}
