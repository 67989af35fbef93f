/*
 * Provides a shared screen that lists providers fetched from an API and lets the user toggle each
 * one, while subclasses supply the URL, layout, item type and empty-state image and text. onCreate
 * sets the layout, builds the adapter and sends the first fetch, and a swipe refresh fetches
 * again. FavBlockDriverApiClient reports back to this activity: a list fills the adapter, and an
 * empty result or an error shows the error layout. A 401 starts a token refresh tagged
 * "makeApiCall", and its response repeats the fetch. Switch toggles from the adapter come back
 * through onDriverFavoriteStateChanged and go to the same URL with a provider id.
 */
package com.lanbetec.driver.Activities.fav_block_driver

import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.lanbetec.driver.Activities.faq.BlockDriverAdapter
import com.lanbetec.driver.R
import com.lanbetec.driver._base.BaseActivity
import com.lanbetec.driver.interfaces.IProgressLoader
import com.lanbetec.driver.model.fav_driver_model.ProviderResponse
import com.lanbetec.driver.model.fav_driver_model.User

import org.json.JSONObject

import retrofit2.Response

abstract class BaseBlockFavDriverActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener,
    IBlockOrFavDriverApiClientListener, IProgressLoader {
    /**
     * Assigned in setupRv before the first request is sent, so later callbacks find it set.
     */
    private lateinit var adapter: BlockDriverAdapter
    private var favDriverList: List<User>? = null
    val favDriverListener: IBlockOrFavDriverApiClientListener = this
    /**
     * Created during construction with this activity as its listener.
     */
    val favDriverApiClient: FavBlockDriverApiClient = FavBlockDriverApiClient(favDriverListener)
    abstract fun getApiUrl(): String
    abstract fun getLayoutId(): Int
    abstract fun getItemType(): Int
    abstract fun getErrorImg(): Int
    abstract fun getErrorMsg(): String

    override fun onCreate(savedInstanceState: Bundle?) {
        // setupRv and the swipe setup look up views in this layout, so it must be set first.
        setContentView(getLayoutId())
        super.onCreate(savedInstanceState)
        setupRv()
        findViewById<SwipeRefreshLayout>(R.id.lay_swipe).setOnRefreshListener(this)
    }

    private fun setupRv() {
        adapter = BlockDriverAdapter(favDriverListener, null, getItemType())
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.recyclerView).itemAnimator = DefaultItemAnimator()
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        // The empty provider id makes this a list fetch, so the progress loader is shown.
        favDriverApiClient.makeApiCall(getApiUrl(), getAuthToken())
    }

    override fun handleResponseData(response: Response<ProviderResponse>) {
        val list = response.body()?.users
        // A null body, a null user list and an empty list all lead to the empty state.
        if (!list.isNullOrEmpty()) {
            findViewById<RelativeLayout>(R.id.errorLayoutFavDriver).visibility = View.GONE
            findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
            favDriverList = list
            adapter.updateList(favDriverList)
        } else noDataFound()
    }

    /**
     * Also called by the adapter after its last row is removed, and by the API client on failures
     * and on status codes other than 200 and 401.
     */
    override fun noDataFound() {
        findViewById<AppCompatImageView>(R.id.error_image).setImageResource(getErrorImg())
        findViewById<RelativeLayout>(R.id.errorLayoutFavDriver).visibility = View.VISIBLE
        findViewById<RecyclerView>(R.id.recyclerView).visibility = View.GONE
        findViewById<AppCompatTextView>(R.id.tv_no_faq).text = getErrorMsg()
    }

    override fun onRefresh() {
        favDriverApiClient.makeApiCall(getApiUrl(), getAuthToken())
    }

    /**
     * Runs after every response and every failure; the swipe layout lookup is null-checked before
     * it stops spinning.
     */
    override fun stopRefresh() {
        setLoading(false)
        val laySwipe: SwipeRefreshLayout? = findViewById(R.id.lay_swipe)
        if (laySwipe != null && laySwipe.isRefreshing) laySwipe.isRefreshing = false
    }

    override fun refreshAccessToken() {
        // The tag tells refreshTokenResponse which request to repeat once a new token arrives.
        super.refreshAccessToken(JSONObject().put("tag", "makeApiCall"))
    }

    override fun refreshTokenResponse(tokenObj: JSONObject) {
        try {
            // Other tags are ignored, and a missing tag makes getString throw, which the catch
            // block prints.
            if (tokenObj.getString("tag").equals("makeApiCall"))
                favDriverApiClient.makeApiCall(getApiUrl(), getAuthToken())
        } catch (e: Exception) {
            System.out.print(e.message)
        }
    }

    override fun setLoading(isLoading: Boolean) {
        if (isLoading) getProgressLoader().show() else getProgressLoader().dismiss()
    }

    /**
     * A toggle request shows no loader, and its success response does not reload the list, because
     * the adapter has already removed the row locally.
     */
    override fun onDriverFavoriteStateChanged(providerId: String) =
        favDriverApiClient.makeApiCall(getApiUrl(), getAuthToken(), providerId)
}
