/*
 * Builds Retrofit instances and caches them per base URL, each on a fresh OkHttp client set up by
 * GameSdkRetrofitConfig, with the shared executor for callbacks. A null or empty base URL resolves
 * to HostEnv.getHost. Two caches hold clients with and without body logging, so one URL can have
 * both. create(Class, String) decides on logging from Android log tags, narrowing it to a tag
 * derived from the service's annotated path unless LogAll is enabled.
 */
package com.transsion.gamecore.httprequest;

import android.text.TextUtils;
import android.util.Log;

import androidx.collection.SimpleArrayMap;

import com.transsion.gamecore.GameCoreInitializer;

import java.lang.reflect.Method;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public final class RetrofitHelper {

    /**
     * Non-logging Retrofits keyed by base URL; every access synchronizes on this map itself.
     */
    private static final SimpleArrayMap<String, Retrofit> retrofitCache = new SimpleArrayMap<>(4);
    /**
     * Logging Retrofits keyed by base URL, created on the first logging request; every access
     * holds the class lock.
     */
    private static volatile SimpleArrayMap<String, Retrofit> loggingRetrofitCache;

    /**
     * 根据提供的接口， 生成对象
     *
     * @param serviceClazz 接口
     * @param <T>          接口对象
     * @return 接口对象
     */
    public static <T> T create(Class<T> serviceClazz) {
        // A null base URL means the HostEnv host; logging then follows the log-tag rules of the
        // String overload.
        return create(serviceClazz, null);
    }

    /**
     * Logs bodies as the caller asks, on the default host.
     */
    public static <T> T create(Class<T> serviceClazz, boolean loggingEnable) {
        return getRetrofit(null, loggingEnable).create(serviceClazz);
    }

    public static <T> T create(Class<T> serviceClazz, String baseUrl) {
        // Logging needs the OkHttp tag at DEBUG; if LogAll is also at DEBUG the block below is
        // skipped and every service logs.
        boolean loggingEnable = Log.isLoggable("OkHttp", Log.DEBUG);
        if (loggingEnable && !Log.isLoggable("LogAll", Log.DEBUG)) {
            String domain = null;
            // Uses the path of the first method found with a GET, POST, PUT or DELETE annotation;
            // getDeclaredMethods has no fixed order, so with several such methods the chosen path
            // may vary.
            Method[] methods = serviceClazz.getDeclaredMethods();
            for (Method method : methods) {
                GET get = method.getAnnotation(GET.class);
                if (get != null) {
                    domain = get.value();
                    if (domain != null) {
                        break;
                    }
                    continue;
                }
                POST post = method.getAnnotation(POST.class);
                if (post != null) {
                    domain = post.value();
                    if (domain != null) {
                        break;
                    }
                    continue;
                }
                PUT put = method.getAnnotation(PUT.class);
                if (put != null) {
                    domain = put.value();
                    if (domain != null) {
                        break;
                    }
                    continue;
                }
                DELETE delete = method.getAnnotation(DELETE.class);
                if (delete != null) {
                    domain = delete.value();
                    if (domain != null) {
                        break;
                    }
                }
            }
            // From here logging stays off unless the derived tag is itself loggable.
            loggingEnable = false;
            if (!TextUtils.isEmpty(domain)) {
                // The log tag is built from the last two non-empty path segments
                String tag = null;
                String prefix = null;
                // For example "/user/loginUser" splits into "", "user" and "loginUser", giving tag
                // "userloginUser"; a single-segment path such as "list" gives just "list".
                String[] paths = domain.split("/");
                for (int i = paths.length - 1; i >= 0; --i) {
                    if (null != paths[i]) {
                        String segment = paths[i].trim();
                        if (segment.length() > 0) {
                            if (null == tag) {
                                tag = segment;
                            } else {
                                prefix = segment;
                                break;
                            }
                        }
                    }
                }
                if (tag != null) {
                    if (null != prefix) {
                        tag = prefix + tag;
                    }
                    loggingEnable = Log.isLoggable(tag, Log.DEBUG);
                }
            }
        }
        return getRetrofit(baseUrl, loggingEnable).create(serviceClazz);
    }

    /**
     * Lazily created marker; getRetrofit fetches it so that createRetrofit always receives a
     * non-null instance.
     */
    private volatile static SyncLock syncLock;

    private static SyncLock getSyncLock() {
        // Copies the volatile field into a local for double-checked creation, so the common path
        // costs one volatile read.
        SyncLock tmp = syncLock;
        if (null == tmp) {
            synchronized (RetrofitHelper.class) {
                tmp = syncLock;
                if (null == tmp) {
                    tmp = new SyncLock();
                    syncLock = tmp;
                }
            }
        }
        return tmp;
    }


    public static Retrofit getRetrofit(String baseUrl) {
        return getRetrofit(baseUrl, false);
    }

    public static Retrofit getRetrofit(String baseUrl, boolean loggingEnable) {
        // Null or empty selects the HostEnv host; an empty result from it throws
        // NullPointerException.
        if (TextUtils.isEmpty(baseUrl)) {
            getSyncLock();
            baseUrl = HostEnv.getHost();
            if (TextUtils.isEmpty(baseUrl)) {
                throw new NullPointerException(SyncLock.class.getName() + " Class Method defaultBaseUrl return empty value");
            }
        }

        Retrofit retrofit;

        if (loggingEnable) {
            SyncLock locks = getSyncLock();
            SimpleArrayMap<String, Retrofit> arrayMap = loggingRetrofitCache;
            // Re-checked under the class lock so that only one logging map is ever published.
            if (arrayMap == null) {
                synchronized (RetrofitHelper.class) {
                    arrayMap = loggingRetrofitCache;
                    if (arrayMap == null) {
                        arrayMap = new SimpleArrayMap<>(4);
                        loggingRetrofitCache = arrayMap;
                    }
                }
            }
            // Lookup and insert take the lock separately, so two threads that miss at the same
            // time both build a Retrofit; each returns its own, and the later put stays in the
            // cache.
            synchronized (RetrofitHelper.class) {
                retrofit = arrayMap.get(baseUrl);
            }
            if (retrofit == null) {
                retrofit = createRetrofit(locks, baseUrl, true);
                synchronized (RetrofitHelper.class) {
                    arrayMap.put(baseUrl, retrofit);
                }
            }
        } else {
            SyncLock locks = getSyncLock();
            SimpleArrayMap<String, Retrofit> arrayMap = retrofitCache;
            // The plain cache locks its own monitor rather than the class lock, so it does not
            // contend with the logging path.
            synchronized (retrofitCache) {
                retrofit = arrayMap.get(baseUrl);
            }
            if (retrofit == null) {
                retrofit = createRetrofit(locks, baseUrl, false);
                synchronized (retrofitCache) {
                    arrayMap.put(baseUrl, retrofit);
                }
            }
        }

        return retrofit;
    }

    /**
     * Shared across all base URLs; unlike the clients built in createRetrofit, it never gets the
     * body-logging interceptor.
     */
    private static volatile OkHttpClient client;

    /**
     * The shared client of RequestApi's plain calls, built as the Retrofit clients are.
     */
    public static OkHttpClient getOkHttpClient() {
        if (client == null) {
            synchronized (RetrofitHelper.class) {
                if (client == null) {
                    OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
                    new GameSdkRetrofitConfig().okHttpClientOnBuild(clientBuilder);
                    client = clientBuilder.build();
                }
            }
        }
        return client;
    }

    private static Retrofit createRetrofit(SyncLock locks, String baseUrl, boolean includeLogging) {
        Retrofit.Builder builder = new Retrofit.Builder();
        // Gson converts request and response bodies, so service methods can declare plain model
        // types.
        builder.addConverterFactory(GsonConverterFactory.create());
        // A fresh builder for each Retrofit, so no client is shared between cache entries or with
        // getOkHttpClient.
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        // locks is always non-null on the paths through getRetrofit, so the timeouts, headers,
        // added interceptors and callback executor always apply.
        if (null != locks) {
            new GameSdkRetrofitConfig().okHttpClientOnBuild(clientBuilder);
        }
        if (includeLogging) {
            // Added after the config's interceptors, so it logs each request as those earlier
            // interceptors left it.
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            interceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            clientBuilder.addInterceptor(interceptor);
        }
        builder.client(clientBuilder.build());
        if (null != locks) {
            // Callbacks of enqueued calls then run on the shared executor rather than on
            // Retrofit's default Android main thread.
            builder.callbackExecutor(
                    GameCoreInitializer.get().executor);
        }
        // Retrofit rejects a base URL that is not a valid HTTP URL, or one whose path does not end
        // in a slash.
        builder.baseUrl(baseUrl);
        return builder.build();
    }
}
