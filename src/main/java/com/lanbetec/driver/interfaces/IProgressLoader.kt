/*
 * Loading toggle with an empty default body, so implementers may skip it.
 */
package com.lanbetec.driver.interfaces

interface IProgressLoader {
    fun setLoading(isLoading: Boolean) {}
}
