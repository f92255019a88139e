// Stand-in for the maker's com.transsion.game.datastore library (not available here): only the members this project calls, doing the real work.
package com.transsion.game.datastore;

import android.app.Application;

/**
 * Keeps the application the datastore works with.
 */
public class DataInitializer {

    private static volatile Application sApplication;

    public static void init(Builder builder) {
        if (builder != null && builder.application != null) {
            sApplication = builder.application;
        }
    }

    public static Application getApplication() {
        return sApplication;
    }

    public static class Builder {

        private final Application application;

        public Builder(Application application) {
            this.application = application;
        }
    }
}
