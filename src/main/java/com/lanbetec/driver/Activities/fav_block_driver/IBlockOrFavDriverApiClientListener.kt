/*
 * Holds the callbacks that FavBlockDriverApiClient and BlockDriverAdapter use to report back. Only
 * refreshAccessToken must be implemented, and the others default to doing nothing.
 */
package com.lanbetec.driver.Activities.fav_block_driver

import com.lanbetec.driver.interfaces.IProgressLoader
import com.lanbetec.driver.model.fav_driver_model.ProviderResponse

import retrofit2.Response

interface IBlockOrFavDriverApiClientListener : IProgressLoader {
    fun handleResponseData(response: Response<ProviderResponse>) {}
    fun refreshAccessToken()
    fun stopRefresh() {}
    fun noDataFound() {}
    fun onDriverFavoriteStateChanged(providerId: String) {}
}
