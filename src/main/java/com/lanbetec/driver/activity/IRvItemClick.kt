/*
 * Callback for list row taps, reporting only the tapped position.
 */
package com.lanbetec.driver.activity

interface IRvItemClick {
    fun rvItemClick(position: Int)
}
