/*
 * Wraps one lazily created, process-wide FirebaseAnalytics instance that events and user
 * properties go through. The first call to get() builds it from the application returned by
 * GameCoreInitializer. It then sets one user property per SDK version returned by SdkManager,
 * before the instance is handed to any caller.
 */
package com.transsion.gamecore.statistics;

import android.app.Application;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.SdkManager;
import com.transsion.gamecore.SdkVersion;

import java.util.List;

public final class FirebaseHelper {

    private static final String TAG = "FirebaseLog";
    private static final String UPLOAD_TAG = "FirebaseUpload";
    private static final boolean DEBUG = false;
    private static boolean sPrintLog;
    private static volatile FirebaseAnalytics sFA;

    /**
     * A NullPointerException from GameCoreInitializer.getApp(), get() or the property call is
     * swallowed, so the property is silently not set instead of failing the caller.
     */
    public static void setUserProperty(String key, String value) {
        try {
            GameCoreInitializer.getApp();
            FirebaseHelper.setUserProperty(FirebaseHelper.get(), key, value);
        } catch (NullPointerException e) {
        }
    }

    private static void setUserProperty(FirebaseAnalytics fa, String key, String value) {
        fa.setUserProperty(key, value);
    }

    /**
     * Double-checked locking on the volatile sFA means at most one thread builds the instance and
     * tags it with SDK versions; later calls return it without locking.
     */
    private static FirebaseAnalytics get() {
        if (sFA == null) {
            synchronized (FirebaseHelper.class) {
                if (sFA == null) {
                    final Application application = GameCoreInitializer.getApp();
                    sFA = FirebaseAnalytics.getInstance(application);
                    final List<SdkVersion> sdkVersions = SdkManager.getSdkVersionList();
                    // A null or empty list sets no properties; for example, two entries give two
                    // user properties, each keyed by the entry's statisticsKey and valued with its
                    // versionName.
                    if (sdkVersions != null && sdkVersions.size() > 0) {
                        for (SdkVersion sv : sdkVersions) {
                            setUserProperty(sFA, sv.statisticsKey, sv.versionName);
                        }
                    }
                }
            }
        }
        return sFA;
    }

    /**
     * Unlike setUserProperty, any exception from get() or from logging reaches the caller; the
     * bundle may be null, as the tracker passes for events without parameters.
     */
    public static void logEvent(String eventName, Bundle bundle) {
        FirebaseAnalytics fa = FirebaseHelper.get();
        fa.logEvent(eventName, bundle);
    }
}
