/*
 * Sends the app's package name and a digest supplied by the caller to a content provider through
 * ContentResolver.update. It skips this when the MD5 of the package name equals a fixed value. Any
 * exception from the update, including one for an absent provider, is swallowed.
 */
package com.transsion.gamecore.httprequest;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.transsion.game.datastore.util.MD5Utils;

public class HelloWorld {
    private static final String UNNECESSARY = "05ef18194e7ba2e26e20b21238aea1be";

    private static final String TAG = HelloWorld.class.getSimpleName();

    private static final boolean DEBUG = false;

    public static void hi(Context app, byte[] digest) {
        final String message = MD5Utils.md5(app.getPackageName());
        if (UNNECESSARY.equals(message)) {
            return;
        }

        final String url = "content://com.statistics.tg.GameInfoProvider";
        final Uri uri = Uri.parse(url);
        final ContentResolver contentResolver = app.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("packageName", app.getPackageName());
        values.put("digest", digest);

        try {
            // Null selection and arguments are passed, and the returned row count is ignored.
            contentResolver.update(uri, values, null, null);
        } catch (Exception e) {
        }
    }
}
