package com.lanbetec.driver._base;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.lanbetec.driver.DriverApplication;
import com.lanbetec.driver.Helper.CustomDialog;
import com.lanbetec.driver.Helper.SharedHelper;
import com.lanbetec.driver.Helper.URLHelper;
import com.lanbetec.driver.R;
import com.lanbetec.driver.activity.WelcomeScreenActivity;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Base of the app's screens: toolbar, progress loader, messages, and the driver's token and profile.
 */
public abstract class BaseActivity extends AppCompatActivity {
    private CustomDialog progressLoader;

    public abstract String getToolbarTitle();

    /** Repeats the call that tokenObj's "tag" names, once a refreshed token is stored. */
    public abstract void refreshTokenResponse(JSONObject tokenObj);

    /** Subclasses call this after setContentView, so the toolbar views are in place. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        progressLoader = new CustomDialog(this);
        TextView title = findViewById(R.id.tv_title_toolbar);
        if (title != null) title.setText(getToolbarTitle());
        View back = findViewById(R.id.btn_back_toolbar);
        if (back != null) back.setOnClickListener(v -> onBackPressed());
    }

    public CustomDialog getProgressLoader() {
        return progressLoader;
    }

    public String getAuthToken() {
        return "Bearer " + SharedHelper.getKey(this, "access_token");
    }

    private Map<String, String> authHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Requested-With", "XMLHttpRequest");
        headers.put("Authorization", getAuthToken());
        return headers;
    }

    public void displayMessage(String message) {
        Snackbar.make(findViewById(android.R.id.content), message, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Loads the driver's profile and stores each of its keys, such as currency and the switches
     * the screens read.
     */
    public void getProfile() {
        callApi(Request.Method.GET, "api/provider/profile", null, "getProfile", response -> {
            try {
                JSONObject profile = new JSONObject(response);
                for (Iterator<String> keys = profile.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    SharedHelper.putKey(this, key, profile.optString(key));
                }
            } catch (JSONException e) {
                displayMessage(getString(R.string.something_went_wrong));
            }
        });
    }

    /**
     * Sends a backend call with the driver's token. A 401 refreshes the token and hands tag to
     * refreshTokenResponse, which repeats the call.
     */
    protected void callApi(int method, String path, JSONObject body, String tag,
                           Response.Listener<String> listener) {
        progressLoader.show();
        DriverApplication.getInstance().addToRequestQueue(new StringRequest(method, URLHelper.base + path,
                response -> {
                    progressLoader.dismiss();
                    listener.onResponse(response);
                }, error -> {
            progressLoader.dismiss();
            if (error.networkResponse != null && error.networkResponse.statusCode == 401)
                refreshAccessToken(new JSONObject(Collections.singletonMap("tag", tag)));
            else displayMessage(getString(R.string.something_went_wrong));
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public byte[] getBody() {
                return body == null ? null : body.toString().getBytes(StandardCharsets.UTF_8);
            }

            /** Decodes the answer as UTF-8 when its Content-Type names no charset, as JSON is. */
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    return Response.success(new String(response.data,
                                    HttpHeaderParser.parseCharset(response.headers, "utf-8")),
                            HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }
        });
    }

    /**
     * Stores a new token and calls refreshTokenResponse with tokenObj. A refused refresh logs the
     * driver out and a timeout tries again.
     */
    public void refreshAccessToken(JSONObject tokenObj) {
        DriverApplication.getInstance().addToRequestQueue(new JsonObjectRequest(Request.Method.POST,
                URLHelper.base + "api/provider/refresh/token", null, response -> {
            SharedHelper.putKey(this, "access_token", response.optString("access_token"));
            SharedHelper.putKey(this, "token_type", "Bearer");
            refreshTokenResponse(tokenObj);
        }, error -> {
            NetworkResponse networkResponse = error.networkResponse;
            if (networkResponse != null && networkResponse.data != null
                    && Arrays.asList(400, 401, 403, 405, 500).contains(networkResponse.statusCode))
                GoToBeginActivity();
            else if (error instanceof NetworkError)
                displayMessage(getString(R.string.oops_connect_your_internet));
            else if (error instanceof TimeoutError) refreshAccessToken(tokenObj);
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return authHeaders();
            }
        });
    }

    /** Marks the driver logged out and opens the welcome screen in a new task. */
    public void GoToBeginActivity() {
        SharedHelper.putKey(this, "loggedIn", getString(R.string.False));
        Intent intent = new Intent(this, WelcomeScreenActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
