/*
 * Setup hooks for the SDK's Retrofit and OkHttp clients. They supply the base URL from HostEnv,
 * callbacks on the initializer's executor, 20-second connect and read timeouts, the ad and pay
 * header interceptors, and a package-name global header. Interceptors registered through
 * addInterceptor are collected until the first OkHttp client is configured, then moved into the
 * shared HookInterceptor.
 */
package com.transsion.gamecore.httprequest;

import androidx.collection.SimpleArrayMap;

import com.transsion.gamecore.GameCoreInitializer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import retrofit2.Retrofit;

public class GameSdkRetrofitConfig implements IConfig {

    /**
     * popInterceptors sets this to null; any addInterceptor call after that is dropped without
     * notice.
     */
    private static List<Interceptor> sInterceptors = new ArrayList<>();

    public static synchronized void addInterceptor(Interceptor interceptor) {
        if (sInterceptors != null) {
            sInterceptors.add(interceptor);
        }
    }

    /**
     * Takes the list and nulls the field in one synchronized step, so a later client gets null
     * here and adds nothing new.
     */
    private static synchronized List<Interceptor> popInterceptors() {
        final List<Interceptor> tmp = sInterceptors;
        sInterceptors = null;
        return tmp;
    }

    @Override
    public String defaultBaseUrl() {
        return HostEnv.getHost();
    }

    @Override
    public void retrofitOnBuild(Retrofit.Builder builder) {
        GameCoreInitializer gameCoreInitializer = GameCoreInitializer.get();
        // Retrofit delivers response callbacks on this executor instead of its default one.
        builder.callbackExecutor(gameCoreInitializer.executor);
    }

    @Override
    public void okHttpClientOnBuild(OkHttpClient.Builder builder) {
        builder.connectTimeout(20 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(20 * 1000, TimeUnit.MILLISECONDS);

        builder.addInterceptor(new AdHeaderInterceptor());
        builder.addInterceptor(new PayHeaderIntercept());
        // The interceptors collected here go to the shared hook, once, and every client runs it.
        final List<Interceptor> added = popInterceptors();
        if (added != null) {
            for (Interceptor interceptor : added) {
                HookInterceptor.addInterceptor(interceptor);
            }
        }
        // Added after the header interceptors, so the hooked interceptors see requests that
        // already carry those headers.
        builder.addInterceptor(HookInterceptor.get());
    }

    @Override
    public void globalHeaders(SimpleArrayMap<String, String> map) {
        map.put("X-PackageName", GameCoreInitializer.getApp().getPackageName());
    }
}
