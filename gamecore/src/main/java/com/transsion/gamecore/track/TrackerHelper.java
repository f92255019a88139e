/*
 * Public entry point for trackers. getTracker returns a dynamic proxy of a listener interface, and
 * each call on it is forwarded to every observer currently registered for the interface that
 * declares the method. A single shared TrackerDispatcher holds the registrations made through
 * addObserver and removeObserver.
 */
package com.transsion.gamecore.track;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Set;

public final class TrackerHelper {
    private static final TrackerDispatcher dispatcher;

    static {
        dispatcher = new TrackerDispatcher();
    }

    @SuppressWarnings("unchecked")
    public static <T> T getTracker(Class<T> clz) {
        if (!clz.isInterface()) {
            throw new IllegalArgumentException("only support interface clz");
        }
        ClassLoader classLoader = clz.getClassLoader();
        InvocationHandler handler = new InvocationHandler() {

            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                final Class<?> interCls = method.getDeclaringClass();
                // Object methods such as toString, equals and hashCode run on the handler itself
                // and are not broadcast.
                if (interCls == Object.class) {
                    return method.invoke(this, args);
                }
                // Lookup uses the declaring interface: on a GameCoreTracker proxy,
                // channelSyncStart reaches the TrackerChannel observers.
                final Set observers = TrackerDispatcher.getObservers(dispatcher, interCls);
                final int count = observers == null ? 0 : observers.size();
                if (count > 0) {
                    for (Object inter : observers) {
                        // An exception from one observer stops delivery to the observers after it
                        // in the snapshot.
                        method.invoke(inter, args);
                    }
                }
                // A null result fits only because registered interfaces contain void methods only.
                return null;
            }
        };
        //noinspection unchecked
        return (T) Proxy.newProxyInstance(classLoader, new Class<?>[]{clz}, handler);
    }

    public static void addObserver(Object observer) {
        dispatcher.register(observer);
    }

    public static void removeObserver(Object observer) {
        dispatcher.unregister(observer);
    }
}
