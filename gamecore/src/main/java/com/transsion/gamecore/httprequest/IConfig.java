/*
 * Lets a setup supply a base URL and adjust the Retrofit and OkHttp builders before they build.
 */
package com.transsion.gamecore.httprequest;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public interface IConfig {
  String defaultBaseUrl();
  void retrofitOnBuild(Retrofit.Builder builder);
  void okHttpClientOnBuild(OkHttpClient.Builder builder);
}
