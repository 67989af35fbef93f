/*
 * Sends one request through RetrofitClient's favDriver call and passes the outcome to the
 * listener. The same call either fetches the list or toggles one provider, depending on whether
 * provider_id is empty.
 */
package com.lanbetec.driver.Activities.fav_block_driver

import com.lanbetec.driver.API.RetrofitClient
import com.lanbetec.driver.Helper.URLHelper
import com.lanbetec.driver.model.fav_driver_model.ProviderResponse

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class FavBlockDriverApiClient constructor(val listener: IBlockOrFavDriverApiClientListener) {

    // An empty provider_id fetches the list; otherwise the provider's state is toggled
    fun makeApiCall(
        apiUrl: String = URLHelper.base + "api/provider/block/",
        auth: String = "",
        provider_id: String = ""
    ) {
        // Shows the loader only for list fetches, which have an empty provider_id.
        listener.setLoading(provider_id.isEmpty())
        RetrofitClient.getInstance(apiUrl).getApi().favDriver(auth, apiUrl, provider_id)
            .enqueue(object : Callback<ProviderResponse> {
                override fun onResponse(
                    call: Call<ProviderResponse>,
                    response: Response<ProviderResponse>
                ) {
                    listener.stopRefresh()
                    // A 200 reply matters only for list fetches. A 401 asks for a token refresh,
                    // and every other code shows the empty state.
                    when (response.code()) {
                        200 -> {
                            if (provider_id.isEmpty())
                                listener.handleResponseData(response)
                        }
                        401 -> listener.refreshAccessToken()
                        else -> listener.noDataFound()
                    }
                }

                // Network failures end the loading state and show the empty state, the same as an
                // unexpected status code.
                override fun onFailure(call: Call<ProviderResponse>, t: Throwable) {
                    listener.stopRefresh()
                    listener.noDataFound()
                }
            })
    }
}
