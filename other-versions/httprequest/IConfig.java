/*
 * Hooks a client setup calls to supply the base URL, adjust the Retrofit and OkHttp builders, and
 * fill the global header map.
 */
package com.transsion.gamecore.httprequest;

import androidx.collection.SimpleArrayMap;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public interface IConfig {
    String defaultBaseUrl();

    void retrofitOnBuild(Retrofit.Builder builder);

    void okHttpClientOnBuild(OkHttpClient.Builder builder);

    // Example: map.put("X-PackageName", "packageName");
    void globalHeaders(SimpleArrayMap<String, String> map);
}
