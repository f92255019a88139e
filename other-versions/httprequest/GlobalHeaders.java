/*
 * OkHttp interceptor that adds to every request the headers the config wrote into its map at
 * construction. The map is filled once and only read after that.
 */
package com.transsion.gamecore.httprequest;

import androidx.collection.SimpleArrayMap;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class GlobalHeaders implements Interceptor {

    private final SimpleArrayMap<String, String> map = new SimpleArrayMap<>();

    public GlobalHeaders(GameSdkRetrofitConfig gameSdkRetrofitConfig) {
        gameSdkRetrofitConfig.globalHeaders(map);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        Request newRequest = request;
        final int size = map.size();
        // An empty map skips building a new request.
        if (size > 0) {
            final Request.Builder builder = request.newBuilder();
            for (int i = 0; i < size; i++) {
                // addHeader appends rather than replaces, so a header already on the request is
                // sent a second time.
                builder.addHeader(map.keyAt(i), map.valueAt(i));
            }
            newRequest = builder.build();
        }

        return chain.proceed(newRequest);
    }
}
