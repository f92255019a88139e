package com.transsion.gamecore.httprequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.internal.http.RealInterceptorChain;

/**
 * 动态添加拦截器
 */
public class HookInterceptor implements Interceptor {

    /**
     * Guarded by lock; intercept reads a copy taken under it.
     */
    private final List<Interceptor> interceptors = new ArrayList<>();
    private final Object                      lock         = new Object();
    /**
     * Set on the thread that runs a nested chain of added interceptors, so the next entry there
     * knows it is re-entering; other requests, on other threads, don't see it.
     */
    private final ThreadLocal<Chain>  chain        = new ThreadLocal<>();
    private static volatile HookInterceptor instance;

    /**
     * 动态添加拦截器
     */
    public static void addInterceptor(Interceptor interceptor) {
        // Double-checked lazy creation; the volatile field makes the published instance visible to
        // other threads.
        HookInterceptor instance = HookInterceptor.instance;
        if (instance == null) {
            synchronized (HookInterceptor.class) {
                instance = HookInterceptor.instance;
                if (instance == null) {
                    instance = HookInterceptor.instance = new HookInterceptor();
                }
            }
        }
        // A null interceptor still creates the instance but is not added.
        if (interceptor != null) {
            synchronized (instance.lock) {
                instance.interceptors.add(interceptor);
            }
        }
    }

    private HookInterceptor() {
    }

    static HookInterceptor getInstance() {
        addInterceptor(null);
        return instance;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        // A stored chain means this call comes from the end of the nested chain, so the original
        // chain is resumed.
        Chain savedChain = this.chain.get();
        if (savedChain != null) {
            // 再次进入时清空并继续原始链, with the request as the added interceptors left it
            this.chain.remove();
            return savedChain.proceed(chain.request());
        } else {
            this.chain.set(chain);
            // Added interceptors only run when the chain is okhttp's RealInterceptorChain;
            // otherwise the request passes straight through.
            if (chain instanceof RealInterceptorChain) {
                List<Interceptor> interceptorList;
                synchronized (lock) {
                    // Copying under the lock lets interceptors be added while a request is
                    // running.
                    interceptorList = this.interceptors.size() > 0 ? new ArrayList<>(this.interceptors) : Collections.<Interceptor>emptyList();
                }
                if (interceptorList.size() > 0){
                    // The nested chain ends here again, to resume the original chain.
                    interceptorList.add(this);
                    RealInterceptorChain realInterceptorChain = (RealInterceptorChain) chain;
                    // Builds a new chain starting at index 0 over the added interceptors only,
                    // reusing the original call and timeouts.
                    try {
                        return new RealInterceptorChain(interceptorList,
                                realInterceptorChain.transmitter(),
                                // No exchange exists yet in an application interceptor; exchange() throws then.
                                null,
                                0,
                                realInterceptorChain.request(),
                                realInterceptorChain.call(),
                                realInterceptorChain.connectTimeoutMillis(),
                                realInterceptorChain.readTimeoutMillis(),
                                realInterceptorChain.writeTimeoutMillis()).proceed(chain.request());
                    } finally {
                        // Also when an added interceptor throws or answers without proceeding.
                        this.chain.remove();
                    }
                }
            }
        }
        // 默认走自己的流程
        this.chain.remove();
        // With no added interceptors the request continues on the original chain.
        return chain.proceed(chain.request());
    }
}
