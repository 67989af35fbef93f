/*
 * Callback for vehicle list actions, passing the vehicle and the clicked view's id.
 */
package com.lanbetec.driver.activity

import com.lanbetec.driver.model.vehicle_model.Vehicle

interface IRvItemClickInterface {
    fun rvItemClick(dataObj: Vehicle, viewId: Int)
}
