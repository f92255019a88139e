package com.transsion.gamecore;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.transsion.gamecore.example.ExampleApp;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the library as a game does, against the back-end stand-in on this machine.
 */
public final class TestSupport {
    private static BackendServer backend;

    /**
     * The back-end stand-in, started once a JVM, with the library's requests pointed at it
     * through its own interceptor API (scheme, host and port only).
     */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            backend = ExampleApp.startBackend();
        }
        return backend;
    }

    /**
     * GameCoreInitializer.init on this test's application, after clearing the instance an earlier
     * test of the class published; waits for the background set-up.
     */
    public static GameCoreInitializer init(String env) throws Exception {
        // Started first, so requests made during init already reach the backend.
        backend();
        set(GameCoreInitializer.class, "instance", null);
        GameCoreInitializer.init(new GameCoreInitializer.Builder(RuntimeEnvironment.getApplication())
                .setEnv(env).setDebuggable(true));
        // The executor is single-threaded, so waiting on an empty task waits for the set-up that
        // init queued before it.
        SingleThreadPoolUtil.submit(() -> { }).get();
        return GameCoreInitializer.get();
    }

    /**
     * Writes a static field by reflection, private ones included; the null receiver limits it to
     * statics.
     */
    public static void set(Class<?> owner, String field, Object value) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }

    /**
     * Runs the main looper until the condition holds; fails after ten seconds.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling inside the loop runs callbacks that background threads post while this waits.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in time");
            }
            Thread.sleep(10);
        }
    }
}
