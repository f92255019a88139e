/*
 * Declares a Retrofit POST that sends a RequestFormat body to the game-platform endpoint and
 * returns the response as an EncryptResponseFormat.
 */
package com.transsion.gamecore.api;

import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface ChannelSyncService {

    @POST("/game-sdk/api/v2/user/game-platform")
    Call<EncryptResponseFormat> syncChannel(@Body RequestFormat body);
}
