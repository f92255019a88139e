/*
 * Stores key-value settings in an encrypted MMKV instance, falling back to plain SharedPreferences
 * of the same name when MMKV cannot start. init must run before any other call. Each accessor uses
 * SharedPreferences when it was created and MMKV otherwise, so an accessor called before init
 * throws NullPointerException. The string constants are keys shared with callers.
 */
package com.transsion.gamecore.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.mmkv.MMKV;

public class EncryptSP {
    public static final String KEY_KEY_INIT_TIME = "init_time";
    public static final String KEY_VAR_ID = "key_var_id";
    public static final String KEY_FIRST_LAUNCH = "first_launch";
    public static final String KEY_PRELOAD_HS = "preload_hs";
    public static final String KEY_OFFLINE_AD_ENABLE = "offline_ad_enable";

    private static SharedPreferences preferences;
    private static MMKV mmkv;

    public static void init(Context context) {
        try {
            // Any Throwable is caught, so init itself does not fail; mmkv stays null and the
            // fallback below is used.
            MMKV.initialize(context.getApplicationContext());
            mmkv = MMKV.mmkvWithID("GameAdConfig", 1, "GameAdEncryptKey");
        } catch (Throwable e) {
            GameSDKUtils.LOG.e("MMKV initialize failed,replace with SharedPreferences.");
        }

        // mmkv is null only when MMKV setup failed. A non-null preferences is what switches every
        // accessor to SharedPreferences.
        if (mmkv == null) {
            preferences = context.getSharedPreferences("GameAdConfig", Context.MODE_PRIVATE);
        }
    }

    public static void putString(String key, String value) {
        if (preferences != null) {
            // apply() writes to disk asynchronously, but reads in this process see the new value
            // at once.
            preferences.edit().putString(key, value).apply();
        } else {
            mmkv.encode(key, value);
        }
    }

    public static String getString(String key, String def) {
        if (preferences != null) {
            return preferences.getString(key, def);
        } else {
            return mmkv.getString(key, def);
        }
    }

    public static void putBoolean(String key, boolean value) {
        if (preferences != null) {
            preferences.edit().putBoolean(key, value).apply();
        } else {
            mmkv.encode(key, value);
        }
    }

    public static boolean getBoolean(String key, boolean def) {
        if (preferences != null) {
            return preferences.getBoolean(key, def);
        } else {
            return mmkv.getBoolean(key, def);
        }
    }

    /**
     * Unlike getString(key, def), a missing key gives the empty string rather than a caller-chosen
     * default.
     */
    public static String getString(String key) {
        if (preferences != null) {
            return preferences.getString(key, "");
        } else {
            return mmkv.getString(key, "");
        }
    }

    /**
     * The second argument is the default returned when the key is absent, not a value to store.
     */
    public static int getInt(String key, int value) {
        if (preferences != null) {
            return preferences.getInt(key, value);
        } else {
            return mmkv.getInt(key, value);
        }
    }

    public static void putInt(String key, int value) {
        if (preferences != null) {
            preferences.edit().putInt(key, value).apply();
        } else {
            mmkv.encode(key, value);
        }
    }

    public static void remove(String key) {
        if (preferences != null) {
            preferences.edit().remove(key).apply();
        } else {
            mmkv.removeValueForKey(key);
        }
    }

}
