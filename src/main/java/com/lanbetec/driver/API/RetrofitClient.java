/*
 * Builds and caches one Retrofit ApiInterface for the backend. getInstance keeps a single client
 * and builds a new one only when it is asked for a different base URL, so a change to
 * URLHelper.base takes effect on the next getInstance() call. An OkHttp interceptor on each client
 * adds the stored token, and answers are handled on the main thread.
 */
package com.lanbetec.driver.API;

import android.os.Handler;
import android.os.Looper;

import com.lanbetec.driver.DriverApplication;
import com.lanbetec.driver.Helper.SharedHelper;
import com.lanbetec.driver.Helper.URLHelper;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitClient {
    private static RetrofitClient instance;
    /**
     * getInstance compares this to decide whether the cached client still fits.
     */
    private final String baseUrl;
    private final ApiInterface api;

    private RetrofitClient(String baseUrl) {
        this.baseUrl = baseUrl;
        // A call that names no Authorization header carries the driver's stored token.
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(chain -> {
            Request request = chain.request();
            // A header the caller set, as favDriver does, is kept unchanged.
            if (request.header("Authorization") != null) return chain.proceed(request);
            // The token is read on every request, so a token stored by a refresh applies without
            // building a new client.
            return chain.proceed(request.newBuilder().header("Authorization", "Bearer "
                    + SharedHelper.getKey(DriverApplication.getInstance(), "access_token")).build());
        }).build();
        // Callbacks touch views, so they run on the main thread.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        api = new Retrofit.Builder().baseUrl(baseUrl).client(client)
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(ApiInterface.class);
    }

    /** One client at a time, made again when the base URL changes. */
    public static synchronized RetrofitClient getInstance(String baseUrl) {
        if (instance == null || !instance.baseUrl.equals(baseUrl)) instance = new RetrofitClient(baseUrl);
        return instance;
    }

    public static RetrofitClient getInstance() {
        return getInstance(URLHelper.base);
    }

    public ApiInterface getApi() {
        return api;
    }
}
