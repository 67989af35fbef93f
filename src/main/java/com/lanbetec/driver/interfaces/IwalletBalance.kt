/*
 * Callback delivering the wallet balance, as text, after a transfer.
 */
package com.lanbetec.driver.interfaces

interface IwalletBalance {
    fun walletTransferSuccess(walletBalance : String)
}
