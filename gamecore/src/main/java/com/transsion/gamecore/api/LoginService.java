/*
 * Retrofit API with one POST to /user/loginUser that sends a RequestFormat body and returns an
 * EncryptResponseFormat.
 */
package com.transsion.gamecore.api;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface LoginService {

    @POST("/user/loginUser")
    Call<EncryptResponseFormat> loginUser(@Body RequestFormat requestFormat);

}
