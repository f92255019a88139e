/*
 * Retrofit API with one POST to /user/firstPlatform that sends a RequestFormat body and returns an
 * EncryptResponseFormat.
 */
package com.transsion.gamecore.api;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface FirstPlatformService {

    @POST("/user/firstPlatform")
    Call<EncryptResponseFormat> firstPlatform(@Body RequestFormat requestFormat);

}
