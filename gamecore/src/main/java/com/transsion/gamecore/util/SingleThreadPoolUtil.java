/*
 * One shared background thread for the SDK, so tasks run one at a time in submission order, and a
 * slow task delays every later one. The submit methods return a Future that carries the result or
 * the exception; execute returns nothing.
 */
package com.transsion.gamecore.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.SynchronousQueue;

public class SingleThreadPoolUtil {
    static BlockingQueue<Runnable> threadSaveQueue = new SynchronousQueue<>();
    static ExecutorService executor = Executors.newSingleThreadExecutor();

    private SingleThreadPoolUtil() {
    }

    public static Future<?> submit(Callable<?> callable) {
        return executor.submit(callable);
    }

    public static Future<?> submit(Runnable runnable) {
        return executor.submit(runnable);
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }


}
