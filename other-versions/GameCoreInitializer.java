/*
 * Holds the SDK's process-wide configuration: application, app key, executor, main-thread handler,
 * debug flag, sub id and environment. init publishes a single instance built from a Builder. Then,
 * on the executor, it registers the statistics tracker, starts network-state sync and sends the
 * account digest through HelloWorld.hi. get throws until init has run, so every caller of get,
 * such as the account code, depends on init coming first.
 */
package com.transsion.gamecore;

import android.app.Application;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.transsion.game.datastore.DataInitializer;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.httprequest.HelloWorld;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.statistics.GameCoreStatTracker;
import com.transsion.gamecore.track.TrackerAccount;
import com.transsion.gamecore.track.TrackerHelper;

import java.util.concurrent.Executor;

public final class GameCoreInitializer {

    private static volatile GameCoreInitializer sGameCoreInitializer;
    public final Application application;
    public final String appKey;
    public final Executor executor;
    public final Handler mainThreadHandler;
    public final boolean debuggable;
    public final String subId;
    public final String env;

    public static void init(Builder builder) {
        // Lock-free fast path: once an instance is published, later init calls return without
        // building anything.
        final GameCoreInitializer tmp = sGameCoreInitializer;
        if (tmp != null) {
            return;
        }

        // Built outside the lock. If another thread publishes first, the second check below
        // returns and this instance is dropped.
        final GameCoreInitializer initializer = builder.build();
        synchronized (GameCoreInitializer.class) {
            if (sGameCoreInitializer != null) {
                return;
            }
            sGameCoreInitializer = initializer;
            // Runs synchronously under the lock, before the background task is queued.
            DataInitializer.init(new DataInitializer.Builder(initializer.application));
            initializer.executor.execute(new Runnable() {
                @Override
                public void run() {
                    TrackerHelper.addObserver(new GameCoreStatTracker());
                    NetStateSync.init();

                    // Reading the account digest also creates the stored identity on first run and
                    // starts the account sync, all off the calling thread.
                    Pair<AccountInfo, byte[]> pair = AccountHelper.getAccountDigest(TrackerHelper.getTracker(TrackerAccount.class));
                    HelloWorld.hi(initializer.application, pair.second);
                }
            });
        }
    }

    @NonNull
    public static GameCoreInitializer get() {
        final GameCoreInitializer tmp = sGameCoreInitializer;
        if (tmp == null) {
            // Callers before init get an exception rather than null, so the @NonNull return holds.
            throw new NullPointerException("not init");
        }
        return tmp;
    }

    public static Application getApp() {
        return get().application;
    }

    private GameCoreInitializer(Builder builder) {
        this.application = builder.application;
        this.appKey = builder.appKey;
        // A null executor falls back to AsyncTask's shared thread pool, and a null handler to a
        // handler on the main looper.
        this.executor = builder.executor != null ? builder.executor : AsyncTask.THREAD_POOL_EXECUTOR;
        this.mainThreadHandler = builder.mainThreadHandler != null ? builder.mainThreadHandler : new Handler(Looper.getMainLooper());
        this.debuggable = builder.debuggable;
        this.subId = builder.subId;
        this.env = builder.env;
    }

    private Builder newBuilder() {
        return new Builder(this.application, this.appKey)
                .setDebuggable(this.debuggable)
                .setExecutor(this.executor)
                .setMainThreadHandler(this.mainThreadHandler)
                ;
    }

    public static class Builder {

        private final Application application;
        private final String appKey;
        private Executor executor;
        private Handler mainThreadHandler;
        private boolean debuggable;
        private String subId;
        public String env;

        public Builder(Application app, String appKey) {
            // A blank key such as "  " trims to length 0 and is rejected like null, with
            // NullPointerException.
            if (app == null || appKey == null || appKey.trim().length() == 0) {
                throw new NullPointerException();
            }
            this.appKey = appKey;
            this.application = app;
        }

        public Builder setMainThreadHandler(Handler handler) {
            if (handler != null) {
                Looper looper = handler.getLooper();
                // Only a main-looper handler is accepted, because the account code posts dialog
                // and LiveData work through it. Null is allowed and means the default.
                if (looper != Looper.getMainLooper()) {
                    throw new IllegalArgumentException("handler looper not main looper");
                }
            }
            this.mainThreadHandler = handler;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        public Builder setSubId(String subId) {
            this.subId = subId;
            return this;
        }

        public Builder setEnv(String env) {
            this.env = env;
            return this;
        }

        public Builder setDebuggable(boolean debuggable) {
            this.debuggable = debuggable;
            return this;
        }

        public GameCoreInitializer build() {
            return new GameCoreInitializer(this);
        }
    }
}
