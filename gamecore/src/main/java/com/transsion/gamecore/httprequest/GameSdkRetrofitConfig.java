/*
 * Supplies the SDK's Retrofit and OkHttp setup through IConfig: the base URL from HostEnv,
 * callbacks on the shared executor, 20-second connect and read timeouts, and an ordered
 * interceptor list. Interceptors registered here are copied into each client when it is built, so
 * ones added later reach only clients built afterwards.
 */
package com.transsion.gamecore.httprequest;

import com.transsion.gamecore.GameCoreInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class GameSdkRetrofitConfig implements IConfig {
    private static List<Interceptor> interceptors = new ArrayList<>();

    /**
     * Guarded by the class lock, which okHttpClientOnBuild also takes while copying, so a
     * concurrent add cannot interleave with the copy.
     */
    public static synchronized void addInterceptor(Interceptor interceptor) {
        if (interceptors != null) {
            interceptors.add(interceptor);
        }
    }

    @Override
    public String defaultBaseUrl() {
        return HostEnv.getHost();
    }

    @Override
    public void retrofitOnBuild(Retrofit.Builder builder) {
        builder.callbackExecutor(GameCoreInitializer.get().executor);
    }

    @Override
    public void okHttpClientOnBuild(OkHttpClient.Builder builder) {
        builder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS);
        builder.addInterceptor(HeaderDynamicInterceptor.getInstance());
        HeaderDynamicInterceptor.add("X-PackageName", GameCoreInitializer.getApp().getPackageName());
        // Then the interceptors added here, and the hook that runs those added to HookInterceptor.
        synchronized (GameSdkRetrofitConfig.class) {
            builder.interceptors().addAll(interceptors);
        }
        builder.addInterceptor(HookInterceptor.getInstance());
    }
}
