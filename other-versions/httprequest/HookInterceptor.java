/*
 * Singleton OkHttp interceptor that runs runtime-registered interceptors inside the client's own
 * chain. On entry it saves the current chain for this thread and starts a nested
 * RealInterceptorChain over a copy of the list, with itself appended. When the nested chain
 * reaches it again, it resumes the saved outer chain with the request as modified. The nested
 * chain reuses the outer chain's stream, connection, call, listener and timeouts. With nothing
 * registered, or a chain that is not a RealInterceptorChain, it just proceeds.
 */
package com.transsion.gamecore.httprequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.connection.RealConnection;
import okhttp3.internal.http.RealInterceptorChain;

public class HookInterceptor implements Interceptor {
    private static final String TAG = "HookInterceptor";

    private static final boolean DEBUG = false;

    private static volatile HookInterceptor sHookInterceptor;

    /**
     * Double-checked locking: the volatile field makes the constructed instance visible to other
     * threads.
     */
    static HookInterceptor get() {
        if (sHookInterceptor == null) {
            synchronized (HookInterceptor.class) {
                if (sHookInterceptor == null) {
                    sHookInterceptor = new HookInterceptor();
                }
            }
        }
        return sHookInterceptor;
    }


    public static void addInterceptor(Interceptor interceptor) {
        get().addInterceptorInternal(interceptor);
    }

    private final List<Interceptor> interceptors = new ArrayList<>();
    private final Object lock = new Object();
    /**
     * Per thread, so concurrent requests, each on its own thread, never pick up each other's chain.
     */
    private final ThreadLocal<Chain> rootChain = new ThreadLocal<>();

    private HookInterceptor() {
    }

    private void addInterceptorInternal(Interceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        synchronized (lock) {
            interceptors.add(interceptor);
        }
    }

    /**
     * Returns a fresh copy so intercept can append itself without touching the shared list. When
     * nothing is registered it returns Collections.emptyList, which intercept never appends to
     * because of its size check.
     */
    private List<Interceptor> getInterceptors() {
        List<Interceptor> tmp;
        synchronized (lock) {
            final int size = interceptors.size();
            if (size > 0) {
                tmp = new ArrayList<>(interceptors);
            } else {
                tmp = Collections.emptyList();
            }
        }
        return tmp;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // Second entry, reached from the end of the nested chain: continue the saved outer chain
        // and clear it, with the request as the added interceptors left it.
        final Chain tmpChain = rootChain.get();
        if (tmpChain != null) {
            rootChain.remove();
            return tmpChain.proceed(chain.request());
        }

        // Set before the nested chain starts, so that the second entry can find it.
        rootChain.set(chain);
        final List<Interceptor> interceptors;
        if (chain instanceof RealInterceptorChain
                && (interceptors = getInterceptors()).size() > 0) {
            final Chain realChain = chain;
            final RealInterceptorChain chain1 = (RealInterceptorChain) realChain;
            // Placed last so the nested chain ends here. For example, with registered [A] the list
            // is [A, this]; A proceeds into this, which then resumes the outer chain.
            interceptors.add(this);
            // Index 0 starts the nested chain at its first registered interceptor, using the outer
            // chain's request.
            final RealInterceptorChain realInterceptorChain = new RealInterceptorChain(interceptors,
                    chain1.streamAllocation(), chain1.httpStream(), (RealConnection) chain1.connection(),
                    0, chain1.request(), chain1.call(), chain1.eventListener(),
                    chain1.connectTimeoutMillis(), chain1.readTimeoutMillis(), chain1.writeTimeoutMillis());

            try {
                return realInterceptorChain.proceed(chain.request());
            } finally {
                // Also when an added interceptor throws or answers without proceeding.
                rootChain.remove();
            }
        } else {
            // Cleared before proceeding, so a later request on this thread is not taken for a
            // second entry.
            rootChain.remove();
            return chain.proceed(chain.request());
        }
    }
}
