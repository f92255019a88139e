/*
 * Keeps a process-wide registry of SDK versions keyed by id, created lazily on first use.
 * Registering a version stores it, flags the pay or ad request-header interceptor to reload when
 * the id matches, and records the version name as a Firebase user property. The list getter
 * returns a snapshot of what is registered.
 */
package com.transsion.gamecore;

import androidx.collection.SimpleArrayMap;

import com.transsion.gamecore.httprequest.AdHeaderInterceptor;
import com.transsion.gamecore.httprequest.PayHeaderIntercept;
import com.transsion.gamecore.statistics.FirebaseHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SdkManager {

    public static final String ID_AD = "ad";
    public static final String ID_PAY = "pay";
    private static volatile SdkManager sInstance;

    private static SdkManager get() {
        if (sInstance == null) {
            synchronized (SdkManager.class) {
                if (sInstance == null) {
                    sInstance = new SdkManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * A later version with the same id replaces the earlier one in the map. The interceptor reload
     * and the user property write happen on every call.
     */
    public static void addSdkVersion(SdkVersion version) {
        SdkManager.get().add(version);

        if (ID_PAY.equals(version.id)) {
            PayHeaderIntercept.setReload();
        } else if (ID_AD.equals(version.id)) {
            AdHeaderInterceptor.setReload();
        }

        FirebaseHelper.setUserProperty(version.statisticsKey, version.versionName);
    }

    public static List<SdkVersion> getSdkVersionList() {
        return SdkManager.get().getList();
    }

    private final SimpleArrayMap<String, SdkVersion> map = new SimpleArrayMap<>(4);

    private SdkManager() { }

    private void add(SdkVersion version) {
        if (version == null) {
            return;
        }
        final String id = version.id;
        synchronized (this) {
            map.put(id, version);
        }
    }

    /**
     * Copies the values under the same lock as add, so callers get a list that later registrations
     * don't change. With nothing registered it returns the shared immutable empty list.
     */
    private List<SdkVersion> getList() {
        List<SdkVersion> output;
        synchronized (this) {
            final int size = map.size();
            if (size > 0) {
                output = new ArrayList<>(size);
                for (int i = 0; i < size; i++) {
                    SdkVersion version = map.valueAt(i);
                    output.add(version);
                }
            } else {
                output = Collections.emptyList();
            }
        }
        return output;
    }
}
