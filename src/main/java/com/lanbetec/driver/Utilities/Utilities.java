package com.lanbetec.driver.Utilities;

import android.content.Context;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utilities {
    public static void print(String tag, String message) {
        Log.d(tag, message);
    }

    /** For example "12.5" gives "12.50", with the locale's decimal separator. */
    public static String twoDecimalPlace(Locale locale, String value) {
        return String.format(locale, "%.2f", Double.parseDouble(value));
    }

    public static Locale getAppLocale(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    /** How long ago a "yyyy-MM-dd HH:mm:ss" time was, in minutes, hours or days; "" when it does not parse. */
    public static String getTimeDifference(String dateTime) {
        try {
            Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).parse(dateTime);
            long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
            if (minutes < 60) return minutes + " min ago";
            if (minutes < 24 * 60) return minutes / 60 + " hours ago";
            return minutes / (24 * 60) + " days ago";
        } catch (ParseException e) {
            return "";
        }
    }
}
