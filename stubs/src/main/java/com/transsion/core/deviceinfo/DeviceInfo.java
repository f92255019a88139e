// Stand-in for the maker's com.transsion.core library (not available here): only the members this project calls, doing the real work.
package com.transsion.core.deviceinfo;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.transsion.core.CoreUtil;

/**
 * Device facts read from the context kept by {@link CoreUtil}.
 */
public class DeviceInfo {

    private static final String TAG = "DeviceInfo";

    private static volatile String sGAId;

    /**
     * Reads the advertising id on a new thread and stores it; it stays null when absent.
     */
    public static void getGAIdInThread() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Context context = CoreUtil.getContext();
                if (context == null) {
                    return;
                }
                try {
                    sGAId = Settings.Secure.getString(context.getContentResolver(), "advertising_id");
                } catch (Exception e) {
                    Log.e(TAG, "read advertising id failed: " + e);
                }
            }
        }, "gaid-reader");
        thread.setDaemon(true);
        thread.start();
    }

    public static String getGAId() {
        return sGAId;
    }

    public static String getSimOperator() {
        try {
            Context context = CoreUtil.getContext();
            if (context == null) {
                return "";
            }
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String operator = tm.getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }
}
