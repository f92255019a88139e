/*
 * Resolves the API base host once and caches it: first from a system property named from the
 * package, then from the initializer's env, and otherwise the release host.
 */
package com.transsion.gamecore.httprequest;

import com.transsion.gamecore.GameCoreInitializer;

import java.lang.reflect.InvocationTargetException;

public class HostEnv {
    private static volatile String cachedHost;

    public static String getHost() {
        String host = cachedHost;
        if (null == host) {
            GameCoreInitializer initializer = GameCoreInitializer.get();
            final String packageName = initializer.application.getPackageName();
            String key = null;
            try {
                // SystemProperties is a hidden platform class reached by reflection; any failure
                // is only printed and leaves key null.
                Object obj = Class.forName("android.os.SystemProperties")
                        .getMethod("get", String.class, String.class)
                        .invoke(null, "debug" + packageName + ".host", null);
                if (obj instanceof String) {
                    key = (String) obj;
                }
            } catch (ClassNotFoundException
                    | NoSuchMethodException
                    | IllegalAccessException
                    | InvocationTargetException e) {
                e.printStackTrace();
            }
            host = hostForEnv(key);
            if (null == host) {
                host = hostForEnv(initializer.env);
            }
            if (null == host) {
                host = CoreUrls.RELEASE_HOST;
            }
            // Unlocked, so concurrent first calls may each run the lookup before one host is
            // stored.
            cachedHost = host;
        }
        return host;
    }

    /**
     * Maps an env name to a host, e.g. "test" gives PRE_HOST; any other value, null included,
     * gives null so the caller falls back.
     */
    private static String hostForEnv(String key) {
        if ("debug".equals(key)) {
            return CoreUrls.TEST_HOST;
        } else if ("test".equals(key)) {
            return CoreUrls.PRE_HOST;
        } else if ("release".equals(key)) {
            return CoreUrls.RELEASE_HOST;
        }
        return null;
    }
}
