/*
 * Keeps the running Application in a static field for code that has no Context, and owns the one
 * Volley queue that addToRequestQueue calls share. Also pulls a readable message out of a backend
 * error body.
 */
package com.lanbetec.driver;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DriverApplication extends Application {
    private static DriverApplication instance;
    private RequestQueue requestQueue;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this has run.
        instance = this;
    }

    public static DriverApplication getInstance() {
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        // The queue is created on first use and reused after that.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this);
        requestQueue.add(request);
    }

    /**
     * The first message of an error body such as {"vehicle_number":["taken"]}, else "".
     */
    public static String trimMessage(String json) {
        try {
            JSONObject errors = new JSONObject(json);
            if (!errors.keys().hasNext()) return "";
            Object first = errors.get(errors.keys().next());
            // For {"vehicle_number":["taken"]} the value is an array, so "taken" is returned; a
            // value that is not an array is returned as its text.
            return first instanceof JSONArray ? ((JSONArray) first).optString(0) : String.valueOf(first);
        } catch (JSONException e) {
            return "";
        }
    }
}
