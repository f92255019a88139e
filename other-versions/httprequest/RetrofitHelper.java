/*
 * Builds Retrofit service proxies from cached Retrofit instances, one per base URL and per logging
 * choice, all sharing one lazily created GameSdkRetrofitConfig. The create overloads decide
 * whether to log. getRetrofit resolves an empty base URL to the config's default and picks a
 * cache. A cache miss goes through createRetrofit and createOkHttpClient, which let the config
 * adjust both builders. For the baseUrl overload, logging needs the "OkHttp" tag at DEBUG and,
 * unless "LogAll" is also at DEBUG, a per-interface tag taken from the interface's first annotated
 * path.
 */
package com.transsion.gamecore.httprequest;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Method;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public final class RetrofitHelper
{
    /**
     * Cache keyed by base URL that getWithoutLogRetrofit fills with instances built without the
     * log interceptor; the map object is also its own lock.
     */
    private static final SimpleArrayMap<String, Retrofit> WITH_LOG_MAP = new SimpleArrayMap<>(4);
    /**
     * 根据日志等级判断是否封装log拦截器
     */
    public static <T> T create(Class<T> clz)
    {
        // Passing null selects the String overload, so the tag checks run and the config's default
        // base URL is used.
        return create(clz, null);
    }

    public static <T> T create(Class<T> clz, boolean enableLog)
    {
        // The flag is used as given, with no tag checks, and the default base URL applies.
        return getRetrofit(null, enableLog).create(clz);
    }

    public static <T> T create(Class<T> clz, String baseUrl)
    {
        boolean enableLog = Log.isLoggable("OkHttp", Log.DEBUG);
        // With "LogAll" at DEBUG every interface logs; otherwise an interface logs only if its own
        // derived tag is loggable, e.g. path "api/user/info" gives tag "userinfo".
        if (enableLog && !Log.isLoggable("LogAll", Log.DEBUG))
        {
            String path = getPath(clz);
            if (TextUtils.isEmpty(path))
            {
                // An interface whose first found path is empty, or that has no GET, POST, PUT or
                // DELETE method, does not log.
                enableLog = false;
            } else
            {
                String tag = getTag(path);
                if (tag == null)
                {
                    enableLog = false;
                } else
                {
                    enableLog = Log.isLoggable(tag, Log.DEBUG);
                }
            }
        }
        return getRetrofit(baseUrl, enableLog).create(clz);
    }

    /**
     * Joins the last two non-blank path segments, scanning from the end: "/v1/user/info/" gives
     * "userinfo", "info" gives "info", and "/" or " / " gives null.
     */
    private static String getTag(String path)
    {
        String[] split = path.split("/");
        int count = split.length;
        String tag01 = null;
        String tag02 = null;
        for (int j = count - 1; j >= 0; j--)
        {
            String key = split[j];
            if (key != null && (key = key.trim()).length() > 0)
            {
                if (tag02 != null)
                {
                    tag01 = key;
                    break;
                } else
                {
                    tag02 = key;
                }
            }
        }
        if (tag02 != null)
        {
            if (tag01 == null)
            {
                return tag02;
            } else
            {
                return tag01 + tag02;
            }
        }
        return null;
    }

    private static String getPath(Class clz)
    {
        // getDeclaredMethods returns methods in no specified order, so with several annotated
        // methods it is not fixed whose path, and therefore which tag, is used.
        Method[] methods = clz.getDeclaredMethods();
        String path = null;
        for (Method method : methods)
        {
            // The loop stops at the first non-null path, even an empty one.
            path = getPath(method);
            if (path != null)
            {
                break;
            }
        }
        return path;
    }

    private static String getPath(Method method)
    {
        // Checked in the order GET, POST, PUT, DELETE; any other HTTP annotation yields null.
        GET get = method.getAnnotation(GET.class);
        if (get != null)
        {
            return get.value();
        }
        POST getPost = method.getAnnotation(POST.class);
        if (getPost != null)
        {
            return getPost.value();
        }
        PUT put = method.getAnnotation(PUT.class);
        if (put != null)
        {
            return put.value();
        }
        DELETE delete = method.getAnnotation(DELETE.class);
        if (delete != null)
        {
            return delete.value();
        }
        return null;
    }

    private static volatile GameSdkRetrofitConfig sIConfig;

    /**
     * Double-checked lazy creation: the volatile read skips the lock once the config exists, and
     * the second read under the lock stops two threads from each creating one.
     */
    private static GameSdkRetrofitConfig getConfig()
    {
        GameSdkRetrofitConfig config = sIConfig;
        if (config == null)
        {
            synchronized (RetrofitHelper.class)
            {
                config = sIConfig;
                if (config == null)
                {
                    config = new GameSdkRetrofitConfig();
                    sIConfig = config;
                }
            }
        }
        return config;
    }

    /**
     * 获取不带log拦截器的Retrofit
     */
    public static Retrofit getRetrofit(String baseUrl)
    {
        return getRetrofit(baseUrl, false);
    }

    public static Retrofit getRetrofit(String baseUrl, boolean enableLog)
    {
        if (TextUtils.isEmpty(baseUrl))
        {
            GameSdkRetrofitConfig config = getConfig();
            baseUrl = config.defaultBaseUrl();
            if (TextUtils.isEmpty(baseUrl))
            {
                // Thrown when neither the caller nor the config supplies a base URL.
                throw new NullPointerException(config.getClass().getName() + " Class Method defaultBaseUrl return empty value");
            }
        }
        // Logging and non-logging requests never share a Retrofit instance, since each flag has
        // its own cache.
        return enableLog ? getWithLogRetrofit(baseUrl, getConfig()) : getWithoutLogRetrofit(baseUrl, getConfig());
    }

    private static volatile SimpleArrayMap<String, Retrofit> sWithoutLogMap;

    private static Retrofit getWithLogRetrofit(String baseUrl, GameSdkRetrofitConfig config)
    {
        // The map behind sWithoutLogMap is created on first use with the same double-checked
        // pattern as getConfig; every read and write on it locks the class object.
        SimpleArrayMap<String, Retrofit> map = sWithoutLogMap;
        if (map == null)
        {
            synchronized (RetrofitHelper.class)
            {
                map = sWithoutLogMap;
                if (map == null)
                {
                    map = new SimpleArrayMap<>(4);
                    sWithoutLogMap = map;
                }
            }
        }

        Retrofit retrofit;
        synchronized (RetrofitHelper.class)
        {
            retrofit = map.get(baseUrl);
        }
        if (retrofit == null)
        {
            retrofit = createRetrofit(config, baseUrl, true);
            synchronized (RetrofitHelper.class)
            {
                map.put(baseUrl, retrofit);
            }
        }
        return retrofit;
    }

    private static Retrofit getWithoutLogRetrofit(String baseUrl, GameSdkRetrofitConfig config)
    {
        Retrofit retrofit;
        synchronized (WITH_LOG_MAP)
        {
            retrofit = WITH_LOG_MAP.get(baseUrl);
        }
        if (retrofit == null)
        {
            retrofit = createRetrofit(config, baseUrl, false);
            synchronized (WITH_LOG_MAP)
            {
                WITH_LOG_MAP.put(baseUrl, retrofit);
            }
        }
        return retrofit;
    }

    private static Retrofit createRetrofit(GameSdkRetrofitConfig config, String baseUrl, boolean enableLog)
    {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Added before the config hook, so converters added by retrofitOnBuild come after Gson in
        // Retrofit's lookup order.
        builder.addConverterFactory(GsonConverterFactory.create());
        builder.client(createOkHttpClient(enableLog, config));
        if (config != null)
        {
            config.retrofitOnBuild(builder);
        }
        // Set after retrofitOnBuild so the resolved base URL replaces any the hook set.
        builder.baseUrl(baseUrl);
        return builder.build();
    }

    private static OkHttpClient createOkHttpClient(boolean enableLog, GameSdkRetrofitConfig config)
    {
        OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder();
        if (config != null)
        {
            config.okHttpClientOnBuild(okHttpClientBuilder);
            // Added after okHttpClientOnBuild, so interceptors from the hook run before
            // GlobalHeaders, and the logger added next runs after it and sees the request as
            // GlobalHeaders passes it on.
            okHttpClientBuilder.addInterceptor(new GlobalHeaders(config));
        }
        if (enableLog)
        {
            okHttpClientBuilder.addInterceptor(getHttpLog());
        }
        return okHttpClientBuilder.build();
    }

    private static HttpLoggingInterceptor getHttpLog()
    {
        HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor();
        // BODY logs request and response lines, headers and bodies.
        httpLoggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        return httpLoggingInterceptor;
    }
}
