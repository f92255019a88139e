/*
 * Reads and writes Android system properties by reflection on the hidden
 * android.os.SystemProperties class. Each getter loads that class through the context's class
 * loader, looks up the matching overload and invokes it as a static method. Apart from
 * IllegalArgumentException, any failure falls back to the default, or to "" for the getter without
 * a default. set loads the class with Class.forName and discards every other failure.
 */
package com.transsion.gamecore.util;

import android.content.Context;

import dalvik.system.DexFile;

import java.io.File;
import java.lang.reflect.Method;

public class SystemPropertiesProxy {

    /**
     * IllegalArgumentException from Method.invoke (mismatched arguments) is rethrown. An exception
     * raised inside the property call arrives wrapped in InvocationTargetException and so takes
     * the "" fallback.
     */
    public static String get(Context context,String key) throws IllegalArgumentException {
        String ret = null;
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class);
            // The Class object passed as receiver is ignored, because invoke does not use the
            // receiver for static methods.
            ret = (String)get.invoke(SystemProperties, new String(key));
        } catch (IllegalArgumentException e) {
            throw e;
        }catch (Exception e) {
            ret = "";
        }
        return ret;
    }
    /**
     * Unset keys return def through the platform call itself; lookup failures return def through
     * the catch.
     */
    public static String get(Context context,String key,String def) throws IllegalArgumentException {
        String ret = null;
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("get", String.class,String.class);
            ret = (String)get.invoke(SystemProperties, new String(key),new String(def));
        } catch (IllegalArgumentException e) {
            throw e;
        }catch (Exception e) {
            ret = def;
        }
        return ret;
    }
    public static Integer getInt(Context context,String key,int def) throws IllegalArgumentException {
        Integer ret = def;
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getInt", String.class,int.class);
            // invoke returns the boxed result, which is cast back to Integer.
            ret = (Integer)get.invoke(SystemProperties, new String(key),new Integer(def));
        } catch (IllegalArgumentException e) {
            throw e;
        }catch (Exception e) {
            ret = def;
        }
        return ret;
    }
    public static Long getLong(Context context,String key,long def) throws IllegalArgumentException {
        Long ret = def;
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            Method get = SystemProperties.getMethod("getLong", String.class,long.class);
            // Same pattern as getInt, with long values boxed as Long.
            ret = (Long)get.invoke(SystemProperties, new String(key),new Long(def));
        } catch (IllegalArgumentException e) {
            throw e;
        }catch (Exception e) {
            ret = def;
        }
        return ret;
    }
    public static Boolean getBoolean(Context context,String key,boolean def) throws IllegalArgumentException {
        Boolean ret = def;
        try {
            Class<?> SystemProperties = context.getClassLoader().loadClass("android.os.SystemProperties");
            // Same pattern as getInt, with boolean values boxed as Boolean.
            Method get = SystemProperties.getMethod("getBoolean", String.class,boolean.class);
            ret = (Boolean)get.invoke(SystemProperties, new String(key),new Boolean(def));
        } catch (IllegalArgumentException e) {
            throw e;
        }catch (Exception e) {
            ret = def;
        }
        return ret;
    }

    public static void set(Context context,String key, String val) throws IllegalArgumentException {
        try {
            // If opening the DexFile at this path throws, the property is not set and the failure
            // is discarded.
            final File file = new File("/system/app/Settings.apk");
            new DexFile(file).close();
            Class<?> cls = Class.forName("android.os.SystemProperties");
            Method set = cls.getMethod("set", String.class,String.class);
            set.invoke(cls, new String(key),new String(val));
        } catch (IllegalArgumentException e) {
            throw e;
        }catch (Exception e) {
        }
    }
}
