/*
 * Tests HelloWorld.hi against a content provider registered under a fixed authority: with no
 * provider the call must not throw, for one package name it must leave the provider alone, and
 * otherwise it must update the provider with the package name and the given digest.
 */
package com.transsion.gamecore.httprequest;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelloWorldTest {

    /**
     * A provider that only keeps the values of its last update; every other method returns an
     * empty answer.
     */
    public static class GameInfoProvider extends ContentProvider {
        ContentValues updated;

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            updated = values;
            return 1;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void hiUpdatesTheProviderUnlessThePackageHashMatches() {
        Context app = RuntimeEnvironment.getApplication();
        HelloWorld.hi(app, new byte[]{1});  // no provider yet: the failure is swallowed
        GameInfoProvider provider = Robolectric.setupContentProvider(
                GameInfoProvider.class, "com.statistics.tg.GameInfoProvider");

        // A context reporting the store package: with it and digest {1}, hi makes no update.
        HelloWorld.hi(new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "net.bat.store";
            }
        }, new byte[]{1});
        assertNull(provider.updated);

        // From the real app with digest {7, 8}, the update holds the app's package name and the
        // same bytes.
        HelloWorld.hi(app, new byte[]{7, 8});
        assertEquals(app.getPackageName(), provider.updated.getAsString("packageName"));
        assertArrayEquals(new byte[]{7, 8}, provider.updated.getAsByteArray("digest"));
    }
}
