/*
 * Lazily creates and caches one Retrofit-backed ApiService that every caller shares, with Gson
 * converting the JSON bodies and callbacks delivered on the main thread.
 */
package com.beltalor.sportzo.data.remote;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the one ApiService. The server is set by the system property sportzo.api.url (a base
 * URL ending in "/"); without it the API server on this machine's port 8080 is used.
 */
public final class ApiClient {

    public static final String BASE_URL_PROPERTY = "sportzo.api.url";
    private static final String DEFAULT_BASE_URL = "http://localhost:8080/";

    private static ApiService api;

    private ApiClient() {}

    /**
     * Synchronized so that two threads arriving first at the same time still build only one
     * instance. The base URL is read only on that first build, so setting the property afterwards
     * never changes the cached service.
     */
    public static synchronized ApiService api() {
        if (api == null) {
            Handler main = new Handler(Looper.getMainLooper());
            api = new Retrofit.Builder()
                    .baseUrl(System.getProperty(BASE_URL_PROPERTY, DEFAULT_BASE_URL))
                    // Callbacks run on the main thread, where the screens read and write their views.
                    .callbackExecutor(main::post)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return api;
    }
}
