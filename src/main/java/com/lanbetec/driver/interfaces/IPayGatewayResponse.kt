/*
 * Callback pair reporting a payment-gateway success or failure, each with a message.
 */
package com.lanbetec.driver.interfaces

interface IPayGatewayResponse {
    fun onPGSuccess(message: String)
    fun onPGFailure(message: String)
}
