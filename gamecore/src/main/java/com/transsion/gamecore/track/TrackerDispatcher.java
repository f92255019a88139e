/*
 * Keeps, for each listener interface, the set of observer objects registered for it, so that a
 * call on a tracker proxy can reach every observer that implements the method's interface.
 * register walks the observer's class and its superclasses and collects, recursively through
 * super-interfaces, each interface whose declared methods all return void. It caches that list per
 * concrete class and then adds the observer to each interface's set under the write lock.
 * getObservers copies one set under the read lock, so callers iterate a snapshot while other
 * threads register or unregister.
 */
package com.transsion.gamecore.track;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;
import androidx.collection.SimpleArrayMap;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReentrantReadWriteLock;

final class TrackerDispatcher {
    /**
     * Interface to observers map, guarded by the read/write lock. Sets stay in the map after
     * unregister empties them, and getObservers treats an empty set like a missing one.
     */
    private final SimpleArrayMap<Class<?>, ArraySet<Object>> observers
            = new SimpleArrayMap<>(4);
    private final ReentrantReadWriteLock lock;
    private final ReentrantReadWriteLock.ReadLock readLock;
    private final ReentrantReadWriteLock.WriteLock writeLock;

    //缓存，防止频繁reflect
    private final SimpleArrayMap<Class<?>, List<Class<?>>> interfaceCache;

    TrackerDispatcher() {
        lock = new ReentrantReadWriteLock();
        readLock = lock.readLock();
        writeLock = lock.writeLock();
        interfaceCache = new SimpleArrayMap<>();
    }

    /**
     * An interface that declares no methods returns false, so a pure combining interface such as
     * GameCoreTracker is not keyed itself, although its parents are still reached by recursion.
     * With shouldThrow set, the first non-void method raises an exception instead of returning
     * false.
     */
    private boolean hasOnlyVoidMethods(Class<?> cls, boolean shouldThrow) {
        final Method[] methods = cls.getDeclaredMethods();
        if (methods == null || methods.length == 0) {
            return false;
        }
        for (Method method : methods) {
            Class<?> returnType = method.getReturnType();
            if (returnType != void.class) {
                if (shouldThrow) {
                    throw new UnsupportedOperationException(
                            "class<" + cls.getName() + "> method " + method + " return type is " + returnType + ". but only support void return type"
                    );
                }
                return false;
            }
        }
        return true;
    }

    private void collectInterfaces(List<Class<?>> collectInterfaces, Class<?> cls,
                                   boolean shouldThrow) {
        // The check applies only to cls itself; recursion into its super-interfaces continues
        // whether or not cls qualified.
        if (cls.isInterface() && hasOnlyVoidMethods(cls, shouldThrow)) {
            //收集方法都是void的接口
            collectInterfaces.add(cls);
        }
        //递归收集当前类实现或继承的接口
        final Class<?>[] interfaces = cls.getInterfaces();
        if (interfaces == null || interfaces.length == 0) return;
        for (Class<?> inter : interfaces) {
            collectInterfaces(collectInterfaces, inter, shouldThrow);
        }
    }

    /**
     * Returns null, not an empty set, when nothing is registered. The copy lets the proxy invoke
     * observers after the read lock is released.
     */
    static Set getObservers(final TrackerDispatcher dispatcher, Class<?> inter) {
        Set observers = null;
        //获取读锁
        dispatcher.readLock.lock();
        final ArraySet<Object> set = dispatcher.observers.get(inter);
        final int count = set == null ? 0 : set.size();
        if (count > 0) {
            observers = new ArraySet<>(set);
        }
        //释放读锁
        dispatcher.readLock.unlock();
        return observers;
    }

    void register(@NonNull Object observer) {
        final Class<?> cls = observer.getClass();
        List<Class<?>> collectInterfaces;
        //收集监听方法
        synchronized (this) {
            collectInterfaces = interfaceCache.get(cls);
            if (collectInterfaces == null) {
                collectInterfaces = new ArrayList<>();
                Class<?> cr = cls;
                // getInterfaces returns only the interfaces a class declares directly, so each
                // superclass is visited to find inherited ones.
                while (cr != null && cr != Object.class) {
                    // shouldThrow is false here, so interfaces with non-void methods are skipped
                    // silently.
                    collectInterfaces(collectInterfaces, cr, false);
                    cr = cr.getSuperclass();
                }
                if (collectInterfaces.size() > 0) {
                    interfaceCache.put(cls, collectInterfaces);
                }
            }
        }
        if (collectInterfaces.isEmpty()) {
            return;
        }

        //注册监听
        //获取写锁
        writeLock.lock();
        for (Class<?> inter : collectInterfaces) {
            // The index lookup lets an existing set be fetched with valueAt instead of a second
            // hash lookup.
            int interIndex = observers.indexOfKey(inter);
            ArraySet<Object> arraySet;
            if (interIndex < 0) {
                //尚未添加
                arraySet = new ArraySet<>(1);
                observers.put(inter, arraySet);
            } else {
                arraySet = observers.valueAt(interIndex);
            }
            // ArraySet ignores duplicates, so registering the same observer twice, or reaching one
            // interface by two paths, stores it only once.
            arraySet.add(observer);
        }
        //释放写锁
        writeLock.unlock();
    }

    void unregister(Object observer) {
        if (observer == null) return;
        //获取写锁
        writeLock.lock();
        final int size = observers.size();
        // Removes the observer from every interface's set, so the caller does not need to know
        // which interfaces it matched.
        for (int i = 0; i < size; i++) {
            observers.valueAt(i).remove(observer);
        }
        //释放写锁
        writeLock.unlock();
    }

}
