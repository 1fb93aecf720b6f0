/*
 * Retrofit interface for the MicroMDM server, created by RetrofitClient5.
 */
package com.alravan.phonelockerkeygen.api.apple;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

// The MicroMDM server's API.
public interface PostService5 {

    /**
     * Same path and form fields as PostService3; only the base URL and the reply type differ.
     */
    @FormUrlEncoded
    @POST("generate_code")
    Call<AppleQRPost> generate_code(@Field("user_id") String user_id, @Field("customer_id") String customer_id, @Field("api_key") String api_key);
}
