/*
 * Builds Retrofit clients for the EMM API and lends its builder to RetrofitClient5, so both share
 * the Gson converter and the main-thread callbacks.
 */
package com.alravan.phonelockerkeygen.api;

import android.os.Handler;
import android.os.Looper;

import com.alravan.phonelockerkeygen.BuildConfig;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

// Client of the EMM server. The system property Base_URL_3, when set, replaces BuildConfig's URL.
public class RetrofitClient3 {

    /**
     * A new Retrofit is built on every call, so a property changed between calls, as the tests do,
     * reaches the next request.
     */
    public static PostService3 getPostService() {
        return build(System.getProperty("Base_URL_3", BuildConfig.Base_URL_3)).create(PostService3.class);
    }

    // Callbacks come on the main thread, as the screen's toasts and dialog need.
    static Retrofit build(String baseUrl) {
        Handler main = new Handler(Looper.getMainLooper());
        // Gson maps the JSON reply into the interface's reply type, and Retrofit rejects a base
        // URL that does not end in a slash.
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .callbackExecutor(main::post)
                .build();
    }
}
