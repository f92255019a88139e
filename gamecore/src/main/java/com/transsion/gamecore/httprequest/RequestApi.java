/*
 * Builds JSON POST requests to paths on HostEnv's host. sync sends a raw string through the shared
 * OkHttpClient with a plain okhttp Callback. signUpload and syncAdConfig serialize a RequestFormat
 * with Gson and send it through the Retrofit EncryptApi, so the reply reaches an EncryptCB.
 */
package com.transsion.gamecore.httprequest;

import com.google.gson.Gson;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.bean.EncryptResponseFormat;
import com.transsion.gamecore.bean.RequestFormat;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

public class RequestApi {
    public static final MediaType JSON = MediaType.get("application/json");

    /**
     * Delivers an encrypted reply to an EncryptCB, which okhttp's own Callback can't take.
     */
    interface EncryptApi {
        @POST
        retrofit2.Call<EncryptResponseFormat> post(@Url String url, @Body RequestBody body);
    }

    public static void sync(String data, Callback cb) {
        // data must already be JSON text; it is sent exactly as given.
        RequestBody body = RequestBody.create(JSON, data);
        Request request = new Request.Builder()
                .url(HostEnv.getHost() + "/activity/list")
                .post(body)
                .build();
        RetrofitHelper.getOkHttpClient().newCall(request).enqueue(cb);
    }

    public static void signUpload(RequestFormat requestFormat, EncryptCB cb) {
        Gson gson = new Gson();
        RequestBody body = RequestBody.create(JSON, gson.toJson(requestFormat));
        Request request = new Request.Builder()
                .url(HostEnv.getHost() + "/game/sign-upload")
                .post(body)
                .build();
        // The okhttp Request is built only to resolve the full URL string, which is passed to the
        // @Url parameter along with the same body.
        RetrofitHelper.create(EncryptApi.class).post(request.url().toString(), body).enqueue(cb);
    }

    public static void syncAdConfig(RequestFormat requestFormat, EncryptCB cb) {
        Gson gson = new Gson();
        RequestBody body = RequestBody.create(JSON, gson.toJson(requestFormat));
        Request request = new Request.Builder()
                .url(HostEnv.getHost() + "/app/coldStart")
                .post(body)
                .build();
        // Same path as signUpload; only the endpoint differs.
        RetrofitHelper.create(EncryptApi.class).post(request.url().toString(), body).enqueue(cb);
    }
}
