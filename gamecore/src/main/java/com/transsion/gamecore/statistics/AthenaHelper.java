/*
 * Builds analytics events and sends them through the Athena SDK. Callers start with sendEvent,
 * chain DataBuild calls that either add attributes or set flags for common values, and finish with
 * submit. submit passes the build to dispatchOnExecutor, which moves flagged device or account
 * work off the main thread. dispatchEvent then lets registered default handlers inject attributes,
 * resolves flags into attributes and hands the data to the tracker. A lazily created singleton
 * initializes the SDK on first use.
 */
package com.transsion.gamecore.statistics;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.collection.ArraySet;

import com.transsion.athena.data.TrackData;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.netstate.NetStateSync;

import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class AthenaHelper {
    private static final String LOG_TAG = "AthenaLog";
    // Athena 应用 ID
    private static final int ATHENA_APP_ID = 0;
    private final AthenaAnalytics analytics;
    private final int appId;
    /**
     * Registration takes the write lock and dispatch takes the read lock, so events on several
     * threads can run handlers at the same time while additions wait.
     */
    private final ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private final ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();
    private final ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    /**
     * Set semantics: adding the same handler twice keeps one entry, so it injects once per event.
     */
    private final ArraySet<EventDefaultHandler> defaultHandlers = new ArraySet<>(2);

    private volatile static AthenaHelper instance;

    /**
     * Double-checked locking on the volatile field; the local copy means the common path reads it
     * only once.
     */
    private static AthenaHelper getInstance() {
        AthenaHelper interIns = instance;
        if (interIns == null) {
            synchronized (AthenaHelper.class) {
                interIns = instance;
                if (interIns == null) {
                    instance = interIns = new AthenaHelper();
                }
            }
        }
        return interIns;
    }

    /**
     * The singleton, and with it the SDK, is created even when the handler is null; a null handler
     * is then ignored.
     */
    public static void addDefaultHandler(EventDefaultHandler handler) {
        AthenaHelper instance = getInstance();
        if (handler != null) {
            instance.writeLock.lock();
            instance.defaultHandlers.add(handler);
            instance.writeLock.unlock();
        }
    }

    /**
     * Only creates a builder; nothing is sent until submit.
     */
    public static DataBuild sendEvent(String eventName) {
        return new DataBuild(eventName);
    }

    /**
     * Initializes the SDK with the application and channel from GameCoreInitializer, so
     * GameCoreInitializer has to provide both before the first event or handler registration.
     */
    private AthenaHelper() {
        Application application = GameCoreInitializer.getApp();
        GameCoreInitializer gameCoreInitializer = GameCoreInitializer.get();
        int appId = ATHENA_APP_ID;
        AthenaAnalytics.init(application, gameCoreInitializer.channel, appId, false, false);
        AthenaAnalytics.setTest(false);
        this.analytics = AthenaAnalytics.getInstance(appId);
        this.appId = appId;
    }

    /**
     * Handlers inject first. Flags are then resolved into attributes in the order app key, net,
     * uuid, uid, and the data goes to the tracker under this helper's app ID.
     */
    final void dispatchEvent(@NonNull String eventName, @NonNull DataBuild build) {
        readLock.lock();
        int len = defaultHandlers.size();
        if (len > 0) {
            for (int i=0;i<len;i++) {
                EventDefaultHandler handler = defaultHandlers.valueAt(i);
                if (handler != null) {
                    handler.inject(build);
                }
            }
        }
        readLock.unlock();
        //处理build内统计常用项
        if ((build.flags & DataBuild.APPKEY) != 0) {
            GameCoreInitializer gameCoreInitializer = GameCoreInitializer.get();
            String appKey = gameCoreInitializer.appKey;
            build.add(GameCoreAttrs.APP_KEY, appKey);
        }
        if ((build.flags & DataBuild.NET) != 0) {
            String netName = NetStateSync.getNetGeneralName();
            build.add(GameCoreAttrs.NET, netName);
        }
        AccountInfo accountInfo = null;
        // uuid and uid both take the account uid, and the account is fetched at most once: flags
        // UUID and UID together cost one AccountHelper call and add the same value under both
        // keys, while an absent or empty uid adds neither.
        if ((build.flags & DataBuild.UUID) != 0) {
            accountInfo = AccountHelper.getAccountInfo();
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.uid)) {
                build.add(GameCoreAttrs.UUID, accountInfo.uid);
            }
        }
        if ((build.flags & DataBuild.UID) != 0) {
            if (accountInfo == null) {
                accountInfo = AccountHelper.getAccountInfo();
            }
            if (accountInfo != null && !TextUtils.isEmpty(accountInfo.uid)) {
                build.add(GameCoreAttrs.USER_ID, accountInfo.uid);
            }
        }
        boolean isTest = false;
        TrackData trackData = build.trackData;
        Log.d(LOG_TAG, "sendEventInternal()-> TEST = " + isTest +" , Loggable = " +Log.isLoggable(LOG_TAG, Log.DEBUG));
        // The full track data is logged only when the tag is loggable at DEBUG.
        if (Log.isLoggable(LOG_TAG, Log.DEBUG)) {
            Log.d(LOG_TAG, "sendEvent()-> eventName = " + eventName + " , trackData = " + trackData.a());
        }
        analytics.track(eventName, trackData, appId);
    }
    //含设备或账号相关项且在主线程时，转到线程池执行
    static void dispatchOnExecutor(AthenaHelper helper, String eventName, DataBuild build) {
        // Example: a permission event sets UID, UUID, WLAN0 and ANDROID_ID, so from the main
        // thread it is queued on the executor; an account event with only app-key, sub-id and net
        // flags runs on the caller's thread.
        if ((build.flags & (DataBuild.WLAN0 | DataBuild.UUID | DataBuild.ANDROID_ID | DataBuild.UID)) != 0
                && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GameCoreInitializer.get().executor.execute(new Runnable() {
                @Override
                public void run() {
                    helper.dispatchEvent(eventName, build);
                }
            });
        } else {
            helper.dispatchEvent(eventName, build);
        }
    }

    /**
     * Each addX call only ORs its bit into flags, so calling one twice, as the permission events
     * do with addNet, still adds that attribute once.
     */
    public static class DataBuild {

        static final int UUID = 0x10;
        static final int UID = 0x01;
        static final int ANDROID_ID = 0x08;
        static final int NET = 0x04;
        static final int APPKEY = 0x02;
        public static final int SUBSIDIARY_ID = 0x40;
        public static final int WLAN0 = 0x20;

        /**
         * Read in dispatchEvent, possibly on an executor thread after submit, which also adds
         * attributes to this same build; so a build should not be changed after submit.
         */
        private int flags;

        public DataBuild addWlan0() {
            flags |= WLAN0;
            return this;
        }

        public DataBuild addUUID() {
            flags |= UUID;
            return this;
        }

        public DataBuild addNet() {
            flags |= NET;
            return this;
        }

        public DataBuild addAndroidId() {
            flags |= ANDROID_ID;
            return this;
        }

        public DataBuild addAppKey() {
            flags |= APPKEY;
            return this;
        }

        public DataBuild addSubId() {
            flags |= SUBSIDIARY_ID;
            return this;
        }

        public DataBuild addUId() {
            flags |= UID;
            return this;
        }

        private final String eventName;
        private final TrackData trackData = new TrackData();

        public DataBuild(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Each add forwards to TrackData straight away and returns this for chaining.
         */
        public DataBuild add(String key, int value) {
            trackData.add(key, value);
            return this;
        }

        public DataBuild add(String key, long value) {
            trackData.add(key, value);
            return this;
        }

        public DataBuild add(String key, boolean value) {
            trackData.add(key, value);
            return this;
        }

        public DataBuild add(String key, String value) {
            trackData.add(key, value);
            return this;
        }

        public DataBuild add(String key, double value) {
            trackData.add(key, value);
            return this;
        }

        public DataBuild add(String key, Bundle value) {
            trackData.add(key, value);
            return this;
        }

        public DataBuild add(String key, List<Bundle> value) {
            trackData.add(key, value);
            return this;
        }

        public DataBuild add(String key, Number value) {
            trackData.add(key, value);
            return this;
        }

        /**
         * The first submit creates the singleton and so initializes the SDK.
         */
        public void submit() {
            dispatchOnExecutor(AthenaHelper.getInstance(), eventName, this);
        }
    }
}
