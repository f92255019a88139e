/*
 * Declares the login call: a POST to the login path that sends a RequestFormat as the body and
 * yields an EncryptResponseFormat.
 */
package com.transsion.gamecore.api;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AccountSyncService {
    @POST("/game-sdk/api/login")
    Call<EncryptResponseFormat> login(@Body RequestFormat requestFormat);
}
