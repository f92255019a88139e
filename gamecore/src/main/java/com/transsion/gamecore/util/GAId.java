/*
 * Reads two device identifiers using the application held by GameCoreInitializer, which must
 * already be initialized before either method is called. Each method turns the failures it handles
 * into a null return instead of an exception, so callers only need a null check.
 */
package com.transsion.gamecore.util;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.transsion.gamecore.GameCoreInitializer;

import java.io.IOException;

public final class GAId {

    /**
     * google服务接口(阻塞)
     */
    public static String gAId() {
        Context context = GameCoreInitializer.get().application;
        try {
            // Blocks while it queries Google Play services. Only the three caught exception types
            // become null; any runtime exception is not caught here and reaches the caller.
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            if (adInfo == null) {
                return null;
            }
            return adInfo.getId();
        } catch (IOException | GooglePlayServicesRepairableException
                | GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * androidid(不会抛出异常)
     *
     * @return android id，异常时为null
     */
    public static String androidId() {
        Application application = GameCoreInitializer.get().application;
        final ContentResolver resolver = application.getContentResolver();
        try {
            // Any exception from the settings lookup is logged and turned into the null returned
            // below.
            return Settings.Secure.getString(resolver, Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
