// Stand-in for the maker's com.transsion.game.analytics library (not available here): only the members this project calls, doing the real work.
package com.transsion.game.analytics;

import android.content.Context;

/**
 * Keeps the context it was initialised with.
 */
public class GameAnalytics {

    private static volatile Context sContext;
    private static volatile boolean sInitialized;

    public static void init(Builder builder) {
        if (builder == null || builder.context == null) {
            return;
        }
        Context app = builder.context.getApplicationContext();
        sContext = app != null ? app : builder.context;
        sInitialized = true;
    }

    public static boolean isInitialized() {
        return sInitialized;
    }

    public static Context getContext() {
        return sContext;
    }

    public static class Builder {

        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }
    }
}
