/*
 * Shares RetrofitClient3's builder, so its callbacks also arrive on the main thread.
 */
package com.alravan.phonelockerkeygen.api;

import com.alravan.phonelockerkeygen.BuildConfig;
import com.alravan.phonelockerkeygen.api.apple.PostService5;

// Client of the MicroMDM server. The system property Base_URL_5, when set, replaces BuildConfig's URL.
public class RetrofitClient5 {

    /**
     * The property is read on every call, so a later change redirects the next request.
     */
    public static PostService5 getPostService() {
        return RetrofitClient3.build(System.getProperty("Base_URL_5", BuildConfig.Base_URL_5)).create(PostService5.class);
    }
}
