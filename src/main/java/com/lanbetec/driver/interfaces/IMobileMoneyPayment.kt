/*
 * Callback for reporting a completed mobile-money transfer with a message.
 */
package com.lanbetec.driver.interfaces

interface IMobileMoneyPayment {
    fun mobileMoneyTransferSuccess(msg : String)
}
