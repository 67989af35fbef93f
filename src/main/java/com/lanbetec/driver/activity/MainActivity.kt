package com.lanbetec.driver.activity

import android.os.Bundle
import android.provider.Settings
import com.lanbetec.driver.Fragment.HomeFragment
import com.lanbetec.driver.Helper.Permission
import com.lanbetec.driver.R
import com.lanbetec.driver._base.BaseActivity
import org.json.JSONObject

/**
 * The launcher screen: HomeFragment in R.id.content, and the driver's profile settings loaded.
 */
class MainActivity : BaseActivity() {
    override fun getToolbarTitle(): String {
        return getString(R.string.app_name)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_main)
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null)
            supportFragmentManager.beginTransaction().replace(R.id.content, HomeFragment()).commit()
        getProfile()
        // Job requests show as an overlay, so ask for that permission when it is missing.
        if (!Settings.canDrawOverlays(this)) Permission(this).requestOverlayPermission()
    }

    override fun refreshTokenResponse(tokenObj: JSONObject) {
        if (tokenObj.optString("tag") == "getProfile") getProfile()
    }
}
