/*
 * OkHttp interceptor that adds an X-AdVer header carrying the version name listed under id "ad" in
 * the SDK version list. The name is looked up once and cached per instance. The static flag set by
 * setReload forces one fresh lookup.
 */
package com.transsion.gamecore.httprequest;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class AdHeaderInterceptor implements Interceptor {
    /**
     * Static and shared by all instances. The first instance to read it after setReload clears it,
     * so other instances keep their old cached name.
     */
    private static volatile boolean sReload;
    private String adVersionName;

    public static void setReload() {
        sReload = true;
    }

    public String getAdVersionName() {
        if (adVersionName == null || sReload) {
            sReload = false;
            String versionName = PayHeaderIntercept.findVersionNameById("ad");
            if (TextUtils.isEmpty(versionName)) {
                // An empty string marks a finished lookup with no result, so the null check does
                // not repeat the search on every request.
                versionName = "";
            }
            adVersionName = versionName;
        }

        return adVersionName;
    }

    @NonNull
    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        final String name = getAdVersionName();
        // With no ad version, the original request passes through unchanged.
        if (!TextUtils.isEmpty(name)) {
            final Request.Builder builder = request.newBuilder();
            builder.addHeader("X-AdVer", name);
            return chain.proceed(builder.build());
        }
        return chain.proceed(request);
    }
}
