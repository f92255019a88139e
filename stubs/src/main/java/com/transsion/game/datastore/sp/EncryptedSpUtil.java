// Stand-in for the maker's com.transsion.game.datastore library (not available here): only the members this project calls, doing the real work.
// The real store is encrypted; this stand-in uses plain SharedPreferences.
package com.transsion.game.datastore.sp;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.transsion.game.datastore.DataInitializer;

public class EncryptedSpUtil {

    public static final String SP_NAME = "game_datastore_secure";

    public static SharedPreferences getSecuritySp() {
        Application application = DataInitializer.getApplication();
        if (application == null) {
            throw new IllegalStateException("DataInitializer.init has not been called");
        }
        return application.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }
}
