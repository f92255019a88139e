/*
 * Builds one analytics event as a Bundle and sends it through AthenaCust under the event name
 * "game_sdk_trigger". The instance initializer fills the common fields on every new tracker: a
 * session time shared by all trackers, ad and pay versions read from manifest meta-data, and the
 * app key from GameCoreInitializer. Callers chain the fluent setters (put, target, action, result,
 * value), each of which returns the same tracker, and then call submit. Subclasses such as
 * AccountTracker preset target in their constructor.
 */
package com.transsion.gamecore.track;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.transsion.athenacust.AthenaCust;
import com.transsion.core.CoreUtil;
import com.transsion.gamecore.GameCoreInitializer;

public class BaseTracker {
    public Bundle bundle;
    /**
     * Set once when the class loads, so every tracker in the process reports the same session
     * value.
     */
    static long startTime = System.currentTimeMillis();
    static String adVersion = "";
    static String payVersion = "";
    static String appKey = "";


    {
        bundle = new Bundle();
        bundle.putLong("session", startTime);
        loadVersions();
        bundle.putString("ad_ver", adVersion);
        bundle.putString("pay_ver", payVersion);
        // The app key is cached after it is first read as non-empty; while it stays empty, each
        // new tracker asks GameCoreInitializer again.
        if (TextUtils.isEmpty(appKey)) {
            appKey = GameCoreInitializer.get().appKey;
        }
        bundle.putString("app_key", appKey);
    }

    private static void loadVersions() {
        // Manifest meta-data is read only while both versions are empty; once either key is
        // present, later trackers reuse the cached strings.
        if (TextUtils.isEmpty(adVersion) && TextUtils.isEmpty(payVersion)) {
            try {
                ApplicationInfo info = CoreUtil.getContext().getPackageManager().getApplicationInfo(CoreUtil.getContext().getPackageName(), PackageManager.GET_META_DATA);
                adVersion = info.metaData.getString("game_ad_version");
                payVersion = info.metaData.getString("game_pay_version");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    public BaseTracker put(String key, String value) {
        bundle.putString(key, value);
        return this;
    }

    public BaseTracker put(String key, boolean value) {
        bundle.putBoolean(key, value);
        return this;
    }

    public BaseTracker target(String value) {
        bundle.putString("target", value);
        return this;
    }

    public BaseTracker action(String value) {
        bundle.putString("action", value);
        return this;
    }

    public BaseTracker result(String value) {
        bundle.putString("result", value);
        return this;
    }

    public BaseTracker value(String value) {
        bundle.putString("value", value);
        return this;
    }

    public void submit() {
        // Sends the fields accumulated so far as a single event.
        new AthenaCust("game_sdk_trigger", 3622).trackCommon(bundle, null).submit();
    }
}
