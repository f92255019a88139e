/*
 * Resolves the base host on the first call and caches it in a static field. A system property
 * named after the package plus ".Host" is tried first, then the initializer's env, and
 * RELEASE_HOST otherwise. Each source gives an env word, not a URL, which getHostByEnv maps to a
 * host.
 */
package com.transsion.gamecore.httprequest;

import com.transsion.gamecore.GameCoreInitializer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class HostEnv {
    private static volatile String sHost;

    public static String getHost() {
        // Not synchronized, so concurrent first calls may each resolve the host; they store the
        // same value as long as the inputs are unchanged.
        if (sHost == null) {
            GameCoreInitializer gameCoreInitializer = GameCoreInitializer.get();
            String tmpHost = findAdbProp(gameCoreInitializer.application.getPackageName());
            if (tmpHost == null) {
                tmpHost = getHostByEnv(gameCoreInitializer.env);
            }
            if (tmpHost == null) {
                tmpHost = CoreUrls.RELEASE_HOST;
            }
            sHost = tmpHost;
        }
        return sHost;
    }

    private static String findAdbProp(String packageName) {
        String env = null;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getMethod("get", String.class, String.class);
            // Reflection reaches SystemProperties.get(key, default) with a null default.
            Object valueObj = method.invoke(null, packageName + ".Host", null);
            if (valueObj instanceof String) {
                env = (String) valueObj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InvocationTargetException e) {
            // On a reflection failure, env stays null and getHostByEnv returns null, so the caller
            // falls through to the next source.
            e.printStackTrace();
        }
        return getHostByEnv(env);
    }


    private static String getHostByEnv(String env) {
        String hostUrl = null;
        // For example, "test" gives PRE_HOST, while any unlisted value, including null, gives
        // null.
        if ("debug".equals(env)) {
            hostUrl = CoreUrls.TEST_HOST;
        } else if ("test".equals(env)) {
            hostUrl = CoreUrls.PRE_HOST;
        } else if ("release".equals(env)) {
            hostUrl = CoreUrls.RELEASE_HOST;
        }
        return hostUrl;
    }

}
