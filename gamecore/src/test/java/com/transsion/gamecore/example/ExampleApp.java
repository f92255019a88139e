package com.transsion.gamecore.example;

import android.app.Application;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.httprequest.GameSdkRetrofitConfig;

import backend.BackendServer;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * The example game's Application: starts the library as a game does, with its requests pointed at
 * the back-end stand-in on this machine.
 */
public class ExampleApp extends Application {

    static BackendServer backend;

    @Override
    public void onCreate() {
        super.onCreate();
        backend = startBackend();
        GameCoreInitializer.init(new GameCoreInitializer.Builder(this).setEnv("debug").setDebuggable(true));
    }

    /**
     * Starts the back-end stand-in and rewrites the scheme, host and port of every library request
     * to it, through the library's own interceptor API.
     */
    public static BackendServer startBackend() {
        // Port 0 lets the system pick a free port; the interceptor reads the real one from
        // server.port().
        final BackendServer server = BackendServer.start(0);
        GameSdkRetrofitConfig.addInterceptor(chain -> {
            Request request = chain.request();
            HttpUrl url = request.url().newBuilder().scheme("http").host("127.0.0.1").port(server.port()).build();
            return chain.proceed(request.newBuilder().url(url).build());
        });
        return server;
    }
}
