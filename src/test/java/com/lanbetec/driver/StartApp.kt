package com.lanbetec.driver

import com.lanbetec.driver.Helper.SharedHelper
import org.junit.Test

/**
 * The start: the app's launcher screen against the backend stand-in, printing what it shows.
 * Run by the README's start command, not by the test suite.
 */
class StartApp : HostTest() {
    @Test
    fun start() {
        val home = launch()
        waitFor { SharedHelper.getKey(app, "currency").isNotEmpty() }
        println(texts(home).joinToString("\n"))
    }
}
