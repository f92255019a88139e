/*
 * Sends Athena analytics events through a builder. sendEvent returns a DataBuild that collects
 * explicit attributes into a TrackData and records, as bit flags, which common attributes to look
 * up later. submit hands the builder to a lazily created singleton, which initialises
 * AthenaAnalytics under a fixed app key on first use. Flags that need account data are resolved on
 * GameCoreInitializer's executor when submitted from the main thread; otherwise lookup and
 * tracking run on the caller's thread.
 */
package com.transsion.gamecore.statistics;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.transsion.athena.data.TrackData;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.netstate.NetStateSync;

import java.util.List;

public class AthenaHelper {

    private static final boolean TEST = false;
    private final AthenaAnalytics mAthenaAnalytics;
    private static final String TAG = "AthenaLog";
    private static final String UPLOAD_TAG = "AthenaUpload";
    private static final int APP_KEY = 0;
    private boolean printLog;
    private final int appKey;

    /**
     * Each flag is a distinct power of two so they combine with OR; for example
     * addAppKey().addNet() leaves flag = 2 | 4 = 6.
     */
    private static final int FLAG_UID = 1;
    private static final int FLAG_APP_KEY = 2;
    private static final int FLAG_NET = 4;
    private static final int FLAG_ANDROID_ID = 8;
    private static final int FLAG_UUID = 16;
    private static final int FLAG_WLAN0 = 32;
    private static final int FLAG_SUB_ID = 64;

    /**
     * 1 | 8 | 16 | 32 = 57, the flags filled from getAccountInfo. A flag of 6 gives 6 & 57 = 0 and
     * runs inline; adding the android id gives 14 & 57 = 8, so it is moved off the main thread.
     */
    private static final int NEED_ON_WORK_THREAD_FLAGS = FLAG_UID | FLAG_ANDROID_ID | FLAG_UUID | FLAG_WLAN0;

    private static volatile AthenaHelper sInstance;

    /**
     * Reading the volatile field into a local keeps the common path to one volatile read; the
     * second check under the lock stops two threads from both constructing and initialising
     * Athena.
     */
    private static AthenaHelper get() {
        AthenaHelper i = sInstance;
        if (i == null) {
            synchronized (AthenaHelper.class) {
                i = sInstance;
                if (i == null) {
                    i = new AthenaHelper();
                    sInstance = i;
                }
            }
        }

        return i;
    }

    public static DataBuild sendEvent(String eventName) {
        return new DataBuild(eventName);
    }

    public static class DataBuild {

        /**
         * Explicit attributes are stored here as soon as add is called; flag attributes are
         * appended to the same TrackData at submit time, so submitting one builder twice appends
         * them twice.
         */
        private final TrackData trackData = new TrackData();
        private final String eventName;
        private int flag;

        public DataBuild(String eventName) {
            this.eventName = eventName;
        }

        /**
         * Each addX only sets a bit, so calling one twice changes nothing; the actual value is
         * read in transformFlagAttrAndSend, not when the bit is set.
         */
        public DataBuild addWlan0() {
            this.flag |= FLAG_WLAN0;
            return this;
        }

        public DataBuild addUUID() {
            this.flag |= FLAG_UUID;
            return this;
        }

        public DataBuild addNet() {
            this.flag |= FLAG_NET;
            return this;
        }

        public DataBuild addAndroidId() {
            this.flag |= FLAG_ANDROID_ID;
            return this;
        }

        public DataBuild addAppKey() {
            this.flag |= FLAG_APP_KEY;
            return this;
        }

        public DataBuild addSubId() {
            this.flag |= FLAG_SUB_ID;
            return this;
        }

        public DataBuild addUId() {
            this.flag |= FLAG_UID;
            return this;
        }

        public DataBuild add(String name, int value) {
            trackData.add(name, value);
            return this;
        }

        public DataBuild add(String name, long value) {
            trackData.add(name, value);
            return this;
        }

        public DataBuild add(String name, boolean value) {
            trackData.add(name, value);
            return this;
        }

        public DataBuild add(String name, String value) {
            trackData.add(name, value);
            return this;
        }

        public DataBuild add(String name, double value) {
            trackData.add(name, value);
            return this;
        }

        public DataBuild add(String name, Bundle value) {
            trackData.add(name, value);
            return this;
        }

        public DataBuild add(String name, List<Bundle> value) {
            trackData.add(name, value);
            return this;
        }

        public DataBuild add(String name, Number value) {
            trackData.add(name, value);
            return this;
        }

        /**
         * The builder object itself is passed on and may be processed later on the executor, so it
         * should not be changed after submit.
         */
        public void submit() {
            AthenaHelper.get().handleEvent(eventName, this);
        }

    }

    /**
     * Initialises AthenaAnalytics with the application and APP_KEY, applies the TEST setting, then
     * keeps the instance for that key; every event is tracked through it with the same appKey.
     */
    private AthenaHelper() {
        Application application = GameCoreInitializer.getApp();
        appKey = APP_KEY;
        AthenaAnalytics.init(application, null, appKey, false, false);
        AthenaAnalytics.setTest(TEST);
        mAthenaAnalytics = AthenaAnalytics.getInstance(appKey);
    }

    /**
     * Only the flags in NEED_ON_WORK_THREAD_FLAGS force the hop; app key, sub id and net lookups
     * run inline even on the main thread.
     */
    private void handleEvent(String eventName, @NonNull DataBuild dataBuild) {
        // 判断当前线程, 如果是在主线程，且依赖FLAG是会产生耗时操作的 -> 需要在 子线程 进行操作
        if ((dataBuild.flag & NEED_ON_WORK_THREAD_FLAGS) != 0 && Thread.currentThread() == Looper.getMainLooper().getThread()) {
            GameCoreInitializer.get().executor.execute(new Runnable() {
                @Override
                public void run() {
                    // 根据flag 进行属性转换 最终发送
                    transformFlagAttrAndSend(eventName, dataBuild);
                }
            });
        } else {
            // 根据flag 进行属性转换 最终发送
            transformFlagAttrAndSend(eventName, dataBuild);
        }
    }

    /**
     * Flag attributes are appended after the caller's own attributes, in the fixed order app key,
     * sub id, net, android id, uuid, uid, wlan0, and then the event is tracked.
     */
    private void transformFlagAttrAndSend(String eventName, @NonNull DataBuild dataBuild) {

        if ((dataBuild.flag & FLAG_APP_KEY) != 0) {
            final GameCoreInitializer gameCoreInitializer = GameCoreInitializer.get();
            dataBuild.add(GameCoreAttrs.APP_KEY, gameCoreInitializer.appKey);
        }
        if ((dataBuild.flag & FLAG_SUB_ID) != 0) {
            final GameCoreInitializer gameCoreInitializer = GameCoreInitializer.get();
            String subId = gameCoreInitializer.subId;
            // An empty or null sub id is left out, whereas the net name is added without any
            // emptiness check.
            if (!TextUtils.isEmpty(subId)) {
                dataBuild.add(GameCoreAttrs.SUB_ID, subId);
            }
        }
        if ((dataBuild.flag & FLAG_NET) != 0) {
            String netGeneralName = NetStateSync.getNetGeneralName();
            dataBuild.add(GameCoreAttrs.NET, netGeneralName);
        }
        // AccountInfo is fetched at most once per event, by whichever of the four account flags is
        // handled first, and reused by the rest; each of those branches needs getAccountInfo to
        // return non-null.
        AccountInfo accountInfo = null;
        if ((dataBuild.flag & FLAG_ANDROID_ID) != 0) {
            accountInfo = getAccountInfo();
            if (!TextUtils.isEmpty(accountInfo.androidId)) {
                dataBuild.add(GameCoreAttrs.ANDROID_ID, accountInfo.androidId);
            }
        }
        if ((dataBuild.flag & FLAG_UUID) != 0) {
            accountInfo = (accountInfo == null) ? getAccountInfo() : accountInfo;
            if (!TextUtils.isEmpty(accountInfo.uuid)) {
                dataBuild.add(GameCoreAttrs.UUID, accountInfo.uuid);
            }
        }
        if ((dataBuild.flag & FLAG_UID) != 0) {
            accountInfo = (accountInfo == null) ? getAccountInfo() : accountInfo;
            if (!TextUtils.isEmpty(accountInfo.uid)) {
                dataBuild.add(GameCoreAttrs.USER_ID, accountInfo.uid);
            }
        }
        if ((dataBuild.flag & FLAG_WLAN0) != 0) {
            accountInfo = (accountInfo == null) ? getAccountInfo() : accountInfo;
            if (!TextUtils.isEmpty(accountInfo.wlan0)) {
                dataBuild.add(GameCoreAttrs.WLAN0, accountInfo.wlan0);
            }
        }
        sendEventInternal(eventName, dataBuild.trackData);

    }

    private AccountInfo getAccountInfo() {
        return AccountHelper.getAccountInfo(null);
    }

    private void sendEventInternal(String eventName, @NonNull TrackData trackData) {
        // The debug line is printed only when the "AthenaLog" tag is loggable at DEBUG level;
        // tracking happens regardless.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, "sendEvent()-> eventName = " + eventName + " , trackData = " + trackData.a());
        }
        mAthenaAnalytics.track(eventName, trackData, appKey);
    }

}
