/*
 * OkHttp interceptor that adds version headers to each request. X-AriesVer comes from this app's
 * manifest meta-data, and X-SdkVer comes from the SDK version list entry with id "pay". Both
 * values are looked up lazily and cached per instance, with an empty string standing for "not
 * found". Only the pay value can be refreshed after setReload; the manifest value is read once per
 * instance. findVersionNameById is also used by AdHeaderInterceptor.
 */
package com.transsion.gamecore.httprequest;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.SdkManager;
import com.transsion.gamecore.SdkVersion;

import java.io.IOException;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class PayHeaderIntercept implements Interceptor {
    private static final String TAG = PayHeaderIntercept.class.getSimpleName();
    private static final boolean DEBUG = false;

    /**
     * This flag is separate from AdHeaderInterceptor's. The first instance here that reads it
     * clears it.
     */
    private static volatile boolean sReload;
    private String payVersionName;
    private String ariesVersionName;

    public static void setReload() {
        sReload = true;
    }

    /**
     * Linear scan that returns the versionName of the first entry whose id matches, or null when
     * no entry matches. id must not be null.
     */
    static String findVersionNameById(String id) {
        final List<SdkVersion> list = SdkManager.getSdkVersionList();
        for (SdkVersion sdkVersion : list) {
            if (id.equals(sdkVersion.id)) {
                return sdkVersion.versionName;
            }
        }
        return null;
    }

    /**
     * Returns null when the package lookup fails, when there is no meta-data bundle, or when the
     * key is absent.
     */
    private static String findAriesVersionName() {
        final Application application = GameCoreInitializer.getApp();

        String versionName = null;
        try {
            final PackageManager packageManager = application.getPackageManager();
            // GET_META_DATA is needed; without it, info.metaData is not filled in.
            ApplicationInfo info = packageManager.getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                versionName = info.metaData.getString("tran_aries_sdk_version");
            }
        } catch (PackageManager.NameNotFoundException e) {
        }

        return versionName;
    }

    public String getPayVersionName() {
        if (payVersionName == null || sReload) {
            sReload = false;
            String versionName = findVersionNameById("pay");
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
            payVersionName = versionName;
        }

        return payVersionName;
    }

    private String ariesVersionName() {
        // Unlike getPayVersionName, this ignores sReload, so the manifest value stays for the life
        // of the instance.
        String versionName = ariesVersionName;
        if (versionName == null) {
            versionName = findAriesVersionName();
            if (TextUtils.isEmpty(versionName)) {
                versionName = "";
            }
            ariesVersionName = versionName;
        }

        return versionName;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        final Request request = chain.request();

        // The builder is made only when a header is added, so a request that needs none is passed
        // on as the same object. For example, an empty aries value with pay "1.2" adds only
        // X-SdkVer.
        Request.Builder builder = null;

        final String ariesVersionName = ariesVersionName();
        if (!TextUtils.isEmpty(ariesVersionName)) {
            if (builder == null) {
                builder = request.newBuilder();
            }
            builder.addHeader("X-AriesVer", ariesVersionName);
        }

        final String payVersionName = getPayVersionName();
        if (!TextUtils.isEmpty(payVersionName)) {
            if (builder == null) {
                builder = request.newBuilder();
            }
            builder.addHeader("X-SdkVer", payVersionName);
        }

        return chain.proceed(builder == null ? request : builder.build());
    }
}
