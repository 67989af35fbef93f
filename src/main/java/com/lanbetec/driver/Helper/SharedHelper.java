/*
 * Reads and writes string values in the app's private "Cache" preferences. putKey uses apply, so
 * the value is written to disk asynchronously, but later getKey calls in this process see it at
 * once.
 */
package com.lanbetec.driver.Helper;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedHelper {
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("Cache", Context.MODE_PRIVATE);
    }

    public static void putKey(Context context, String key, String value) {
        preferences(context).edit().putString(key, value).apply();
    }

    /** A key that was never stored gives "". */
    public static String getKey(Context context, String key) {
        return preferences(context).getString(key, "");
    }
}
