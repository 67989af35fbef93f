/*
 * Constructing this object immediately shows a job request popup, taking the window manager,
 * layout inflater and a main-looper handler from the context and handing them, with the request,
 * to JobRequestOverlayManager.
 */
package com.lanbetec.driver.Helper.job_req_overlay_helper

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.WindowManager
import com.lanbetec.driver.model.job_req.JobRequestModel

class HandleJobReqPopup(context: Context, jobRequest: JobRequestModel) {

    init {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        // Bound to the main looper whichever thread builds this object.
        val mainHandler = Handler(Looper.getMainLooper())

        val jobRequestOverlayManager = JobRequestOverlayManager(
            context,
            windowManager,
            inflater,
            mainHandler,
            jobRequest
        )

        jobRequestOverlayManager.showJobRequestPopup()
    }
}
