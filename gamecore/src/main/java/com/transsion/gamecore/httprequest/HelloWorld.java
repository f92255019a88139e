/*
 * Writes the host package name and a caller-supplied digest to a content provider unless the MD5
 * of the package name matches a fixed value. The update goes through the app's ContentResolver,
 * and any exception, such as no provider for that authority, is swallowed, so a failed update is
 * not passed to the caller.
 */
package com.transsion.gamecore.httprequest;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.transsion.game.datastore.util.MD5Utils;

public class HelloWorld {
    public static void hi(Context ctx, byte[] digest) {
        String CONST_CHECKVALUE = "05ef18194e7ba2e26e20b21238aea1be";
        if (CONST_CHECKVALUE.equals(MD5Utils.md5(ctx.getPackageName()))) {
            return;
        }

        String AUTHORITY = "com.statistics.tg.GameInfoProvider";
        String URL_PART = "content://";
        String uriString = URL_PART + AUTHORITY;
        Uri uri = Uri.parse(uriString);
        ContentResolver resolverInstance = ctx.getContentResolver();

        ContentValues values = new ContentValues();
        values.put("packageName", ctx.getPackageName());
        values.put("digest", digest);
        try{
            resolverInstance.update(uri,values,null,null);
        } catch (Exception e) {
        }
    }
}
