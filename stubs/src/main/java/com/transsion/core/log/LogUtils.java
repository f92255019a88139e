// Stand-in for the maker's com.transsion.core library (not available here): only the members this project calls, doing the real work.
package com.transsion.core.log;

import android.util.Log;

public class LogUtils {

    private static final String TAG = "LogUtils";

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
