/*
 * Declares the Retrofit endpoints that RetrofitClient builds. favDriver posts a form-encoded
 * provider_id to a URL the caller gives, with its own Authorization header, and getallservices
 * fetches the service list.
 */
package com.lanbetec.driver.API;

import com.lanbetec.driver.Models.Servicelistresponse;
import com.lanbetec.driver.model.fav_driver_model.ProviderResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

public interface ApiInterface {
    /** An empty providerId lists the users; otherwise that user's state is toggled. */
    @FormUrlEncoded
    @POST
    Call<ProviderResponse> favDriver(@Header("Authorization") String auth, @Url String url,
                                     @Field("provider_id") String providerId);

    /**
     * The relative path is joined to the client's base URL, which ends in "/".
     */
    @GET("api/provider/services")
    Call<Servicelistresponse> getallservices();
}
