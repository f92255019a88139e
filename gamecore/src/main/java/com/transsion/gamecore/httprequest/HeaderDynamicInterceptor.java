/*
 * Keeps a process-wide map of extra headers that add fills and that intercept copies onto every
 * outgoing OkHttp request. One lazily created instance holds the map, and its read-write lock lets
 * requests read at the same time while add writes alone.
 */
package com.transsion.gamecore.httprequest;

import androidx.collection.ArrayMap;
import androidx.collection.SimpleArrayMap;

import java.io.IOException;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public class HeaderDynamicInterceptor implements Interceptor {
    private static volatile HeaderDynamicInterceptor instance;

    static HeaderDynamicInterceptor getInstance() {
        if (null == instance) {
            synchronized (HeaderDynamicInterceptor.class) {
                if (null == instance) {
                    instance = new HeaderDynamicInterceptor();
                }
            }
        }
        return instance;
    }

    private final SimpleArrayMap<String, String> headers = new ArrayMap<>();
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();

    public static String add(String key, String value) {
        HeaderDynamicInterceptor instance = HeaderDynamicInterceptor.getInstance();
        instance.writeLock.lock();
        // Returns the value previously stored under key, or null; a repeated key replaces its
        // value, so each key is sent only once.
        final String origin = instance.headers.put(key, value);
        instance.writeLock.unlock();
        return origin;
    }

    private HeaderDynamicInterceptor() {
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request.Builder builder = null;
        readLock.lock();
        int headersSize = headers.size();
        // With no stored headers the request passes through without a rebuild.
        if (headersSize > 0) {
            builder = request.newBuilder();
            for (int i = 0; i < headersSize; i++) {
                // addHeader appends, so a header that the request already carries is sent twice,
                // once with each value.
                builder.addHeader(headers.keyAt(i), headers.valueAt(i));
            }
        }
        readLock.unlock();
        if (null != builder) {
            request = builder.build();
        }
        return chain.proceed(request);
    }
}
