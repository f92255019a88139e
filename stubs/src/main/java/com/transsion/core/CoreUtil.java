// Stand-in for the maker's com.transsion.core library (not available here): only the members this project calls, doing the real work.
package com.transsion.core;

import android.content.Context;

/**
 * Holds the application context for the rest of the core library.
 */
public class CoreUtil {

    private static volatile Context sContext;

    public static void init(Context context) {
        if (context == null) {
            return;
        }
        Context app = context.getApplicationContext();
        sContext = app != null ? app : context;
    }

    public static Context getContext() {
        return sContext;
    }
}
