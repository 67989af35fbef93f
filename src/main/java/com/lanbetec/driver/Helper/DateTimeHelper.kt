/*
 * Reads timestamps in the form "yyyy-MM-dd HH:mm:ss" and returns a single reformatted part: month,
 * day, year or 12-hour time. Every call goes through formatDate, which uses one shared parser and
 * one Calendar held by the object.
 */
package com.lanbetec.driver.Helper

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateTimeHelper {
    private val DATE_FORMAT = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)
    private val CALENDAR: Calendar = Calendar.getInstance()

    @Throws(ParseException::class)
    fun getMonth(date: String): String {
        return formatDate(date, "MMM")
    }

    @Throws(ParseException::class)
    fun getDate(date: String): String {
        return formatDate(date, "dd")
    }

    @Throws(ParseException::class)
    fun getYear(date: String): String {
        return formatDate(date, "yyyy")
    }

    @Throws(ParseException::class)
    fun getTime(date: String): String {
        return formatDate(date, "hh:mm a")
    }

    @Throws(ParseException::class)
    private fun formatDate(date: String, format: String): String {
        val finalDate: Date = DATE_FORMAT.parse(date)
        CALENDAR.time = finalDate
        // Parsing uses an English locale, but this formatter uses the device's default locale, so
        // month names and the AM/PM marker follow the device. For example, "14:07:00" gives "02:07
        // PM" in English.
        return SimpleDateFormat(format).format(CALENDAR.getTime())
    }
}
