/*
 * Fans out calls on tracker interfaces to registered observers. getTracker hands out a proxy, and
 * each call on that proxy takes a snapshot of the observers filed under the method's declaring
 * interface and invokes the same method on each. addObserver finds every qualifying interface of
 * the observer's class, caching the result per class, and files the observer under each one;
 * removeObserver strips it from all sets. A read-write lock guards the observer map, so dispatch
 * and registration can run on different threads.
 */
package com.transsion.gamecore.track;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class TrackerDispatcher {
    private static final boolean DEBUG = false;
    private static final String TAG = TrackerDispatcher.class.getSimpleName();
    /**
     * Maps each interface to the observers implementing it. Sets emptied by removeObserver stay in
     * the map.
     */
    private final SimpleArrayMap<Class<?>, ArraySet<Object>> observers = new SimpleArrayMap<>(4);
    private final ReentrantReadWriteLock lock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = lock.writeLock();
    private final ReentrantReadWriteLock.ReadLock readLock = lock.readLock();
    /**
     * Caches the qualifying interfaces found for each concrete observer class.
     */
    private final SimpleArrayMap<Class<?>, List<Class<?>>> clzParseCache = new SimpleArrayMap<>();

    TrackerDispatcher() {
    }

    @SuppressWarnings("unchecked")
    <T> T getTracker(final Class<T> trackerClz) {
        // A fresh proxy is built on every call and none is cached, but all proxies share the same
        // observer map.
        if (!trackerClz.isInterface()) {
            throw new IllegalArgumentException("only support interface clz");
        }
        return (T) Proxy.newProxyInstance(trackerClz.getClassLoader(),
                new Class<?>[]{trackerClz}, createInvocationHandler());
    }

    private InvocationHandler createInvocationHandler() {
        return new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                final Class<?> declaringClass = method.getDeclaringClass();
                if (declaringClass == Object.class) {
                    // equals, hashCode and toString run on the handler itself, never on an
                    // observer.
                    return method.invoke(this, args);
                }
                // Lookup is by the declaring interface, so calling mccStart on a GameCoreTracker
                // proxy reaches the observers filed under TrackerMcc.
                Set<Object> observers = getObservers(declaringClass);
                int size = null == observers ? 0 : observers.size();
                if (size <= 0) {
                    //no listener
                    return null;
                }
                for (Object observer : observers) {
                    // A throwing observer stops the loop. Reflection wraps its exception in a
                    // checked exception, and the proxy then rethrows it as
                    // UndeclaredThrowableException because the interface declares no checked
                    // exceptions.
                    method.invoke(observer, args);
                }
                // Always null, which is why only interfaces whose methods all return void are
                // registered.
                return null;
            }
        };
    }

    private boolean existDeclaredMethodAndLegalReturnType(Class<?> clz,
                                                          boolean throwException) {
        Method[] methods = clz.getDeclaredMethods();
        // An interface that declares no methods of its own, such as GameCoreTracker, returns false
        // and is not registered, though its super-interfaces still are.
        if (methods == null || methods.length == 0) {
            return false;
        }
        boolean existDeclaredMethodAndLegal = true;
        for (Method method : methods) {
            Class<?> returnType = method.getReturnType();
            if (returnType == void.class) {
                continue;
            }
            // In the shown calls throwException is false, so a non-void method only marks the
            // interface as unusable.
            if (throwException) {
                throw new UnsupportedOperationException("class<" + clz.getName()
                        + "> method " + method + " return type is " + returnType
                        + ". but only support void return type");
            }
            existDeclaredMethodAndLegal = false;
            break;
        }
        return existDeclaredMethodAndLegal;
    }

    private void parseClass(List<Class<?>> list, Class<?> clz, boolean throwException) {
        Class<?> originalClz = clz;
        // Walks up the superclass chain and collects interfaces at each level. An interface
        // implemented at two levels is added twice, which does no harm because observer sets
        // ignore duplicates.
        while (clz != null && clz != Object.class) {
            getClzInterfaces(list, clz, throwException);
            clz = clz.getSuperclass();
        }
    }

    private void getClzInterfaces(List<Class<?>> list, Class<?> clz, boolean throwException) {
        if (clz.isInterface() && existDeclaredMethodAndLegalReturnType(clz, throwException)) {
            list.add(clz);
        }
        Class<?>[] interfaces = clz.getInterfaces();
        if (interfaces == null || interfaces.length == 0) {
            return;
        }
        for (Class<?> interfaceClz : interfaces) {
            // Recurses so that super-interfaces are collected too.
            getClzInterfaces(list, interfaceClz, throwException);
        }
    }

    private synchronized List<Class<?>> getParsedClasses(Class<?> clz,
                                                         boolean throwException) {
        List<Class<?>> list = clzParseCache.get(clz);
        if (list == null) {
            list = new ArrayList<>();
            parseClass(list, clz, throwException);
            // Only non-empty results are cached, so a class with no qualifying interface is parsed
            // again on every addObserver. The cache key ignores throwException.
            if (list.size() > 0) {
                clzParseCache.put(clz, list);
            }
        }
        return list;
    }

    void addObserver(@NonNull Object observer) {
        List<Class<?>> clzList = getParsedClasses(observer.getClass(), false);
        if (clzList == null || clzList.isEmpty()) {
            return;
        }
        writeLock.lock();
        for (Class<?> clz : clzList) {
            int index = observers.indexOfKey(clz);
            ArraySet<Object> set;
            if (index < 0) {
                set = new ArraySet<>(1);
                observers.put(clz, set);
            } else {
                set = observers.valueAt(index);
            }
            set.add(observer);
        }
        writeLock.unlock();
    }

    void removeObserver(Object observer) {
        if (observer == null) {
            return;
        }
        writeLock.lock();
        // Removes the observer from every interface set, whichever interfaces it was filed under.
        for (int i = 0, size = observers.size(); i < size; i++) {
            ArraySet<Object> set = observers.valueAt(i);
            set.remove(observer);
        }
        writeLock.unlock();
    }

    private Set<Object> getObservers(Class<?> clz) {
        Set<Object> set = null;
        readLock.lock();
        ArraySet<Object> objectArraySet = observers.get(clz);
        int size = objectArraySet == null ? 0 : objectArraySet.size();
        if (size > 0) {
            // The copy taken under the read lock lets dispatch iterate without holding the lock,
            // so observers added or removed during a call don't change that call. A null result
            // means there are no observers.
            set = new ArraySet<>(objectArraySet);
        }
        readLock.unlock();
        return set;
    }
}
