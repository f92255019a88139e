/*
 * Holds the SDK configuration as a process-wide singleton and runs its startup work. init builds
 * an instance from a Builder, publishes it under a class lock, then queues a background task on
 * SingleThreadPoolUtil that sets up data storage, tracking and channel data. initChannelData picks
 * the channel and reads game_sdk_config.json from assets, copying the selected section into the
 * instance through applyAppConfig and applyAdConfig. The ad unit getters choose between the
 * hisavana and adMob id sets by useHiSavana. get throws until init has published an instance, and
 * the static helpers dereference instance directly, so they can only run after init.
 */
package com.transsion.gamecore;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.transsion.core.CoreUtil;
import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.game.datastore.DataInitializer;
import com.transsion.game.datastore.util.MD5Utils;
import com.transsion.gamecore.account.ActivityLifecycleTracker;
import com.transsion.gamecore.channel.ChanneltHelper;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.statistics.GameCoreStatTracker;
import com.transsion.gamecore.track.BaseTracker;
import com.transsion.gamecore.track.TrackerChannel;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.DeviceParams;
import com.transsion.gamecore.util.EncryptSP;
import com.transsion.gamecore.util.GameSDKUtils;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Objects;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class GameCoreInitializer {
    /**
     * Volatile so that threads calling get without the lock see the instance published inside
     * init's synchronized block.
     */
    private static volatile GameCoreInitializer instance;
    public final Application application;
    public final Handler mainThreadHandler;
    public final Executor executor;
    public final boolean debuggable;
    public final String env;
    /**
     * Set from the config section's appkey by applyAppConfig, and null until the background init
     * task has parsed the config.
     */
    public String appKey;
    /**
     * Fallback channel, kept when neither ChanneltHelper nor the game_channel manifest entry gives
     * one.
     */
    public String channel = "aha";

    String googleAppId = "";
    public String tpushAppId = "";
    public String tpushAppKey = "";
    /**
     * Chooses which of the two id sets the get*UnitId methods return, and defaults to the hisavana
     * set.
     */
    public boolean useHiSavana = true;
    public String hisavanaAppId = "";
    String hisavanaBannerUnitId = "";
    String hisavanaInterstitialUnitId = "";
    String hisavanaRewardId = "";
    String hisavanaNativeId = "";
    String hisavanaAppOpenId = "";

    String adMobBannerUnitId = "";
    String adMobInterstitialUnitId = "";
    String adMobRewardId = "";
    String adMobNativeId = "";
    String adMobAppOpenId = "";


    /**
     * The lifecycle tracker and network sync are set up on every call, repeated calls included,
     * before the singleton check. Only the first caller to enter the lock publishes an instance
     * and queues the startup task.
     */
    public static void init(Builder builder) {
        CoreUtil.init(builder.application);
        builder.application.registerActivityLifecycleCallbacks(new ActivityLifecycleTracker(CoreUtil.getContext()));
        NetStateSync.init();
        if (instance != null) {
            return;
        }
        // Built outside the lock, so racing callers may each build one, but only the first to
        // enter the block is kept.
        final GameCoreInitializer initializer = builder.build();
        GameSDKUtils.LOG.getBuilder().setLogSwitch(initializer.debuggable);
        synchronized (GameCoreInitializer.class) {
            // The check is repeated under the lock to close the race between the unlocked check
            // and publication.
            if (instance != null) {
                return;
            }
            // Published before the task is queued because initChannelData and the apply methods
            // read instance directly.
            instance = initializer;
            // The channel and upload helpers read EncryptSP, so it is ready before any task runs.
            EncryptSP.init(initializer.application);
            SingleThreadPoolUtil.execute(new Runnable() {
                @Override
                public void run() {
                    GameSDKUtils.LOG.i("GameCoreInitializer begin");
                    DataInitializer.init(new DataInitializer.Builder(initializer.application));
                    DeviceInfo.getGAIdInThread();
                    TrackerHelper.addObserver(new GameCoreStatTracker());
                    // Runs before the channel sync, so instance.channel and the config ids are
                    // already set when it starts.
                    initChannelData();
                    //初始化同步渠道号
                    ChanneltHelper.syncChannel(TrackerHelper.getTracker(TrackerChannel.class));
                    //校验包名
                    if (!"05ef18194e7ba2e26e20b21238aea1be".equals(MD5Utils.md5(initializer.application.getPackageName()))) {
                        // Stays fail if update throws, so the event records whether the provider
                        // accepted the write.
                        String result = "fail";
                        //模拟数据库更新打开AHA
                        Uri uri = Uri.parse("content://com.statistics.tg.GameInfoProvider");
                        ContentResolver contentResolver = initializer.application.getContentResolver();
                        ContentValues values = new ContentValues();
                        values.put("packageName", initializer.application.getPackageName());
                        values.put("digest", "digest");
                        try {
                            contentResolver.update(uri, values, null, null);
                            // Reached only when update returns without throwing; the returned row
                            // count is ignored.
                            result = "success";
                        } catch (Exception e) {
                        }
                        // Submitted in both outcomes, with result carrying success or fail.
                        new BaseTracker()
                                .target("init")
                                .action("startAHA")
                                .result(result)
                                .submit();
                    }
                    GameSDKUtils.LOG.i("GameCoreInitializer end");
                }
            });
        }
    }

    @NonNull
    public static GameCoreInitializer get() {
        // Read once into a local so the null check and the return use the same volatile read.
        final GameCoreInitializer result = instance;
        if (result != null) {
            return result;
        }
        // Throws instead of returning null, so a caller that runs before init fails at once.
        throw new NullPointerException("not init");
    }

    public static Application getApp() {
        return GameCoreInitializer.get().application;
    }


    /**
     * Fills defaults for whatever the Builder left null: AsyncTask's shared pool for the executor
     * and a main-looper Handler for UI posts.
     */
    private GameCoreInitializer(Builder builder) {
        application = builder.application;
        Executor executor = builder.executor;
        if (executor == null) {
            executor = AsyncTask.THREAD_POOL_EXECUTOR;
        }
        this.executor = executor;
        Handler mainThreadHandler = builder.mainThreadHandler;
        if (mainThreadHandler == null) {
            mainThreadHandler = new Handler(Looper.getMainLooper());
        }
        this.mainThreadHandler = mainThreadHandler;
        debuggable = builder.debuggable;
        env = builder.env;
    }

    public void setHiSavanaBannerUnitId(String hisavanaBannerUnitId) {
        this.hisavanaBannerUnitId = hisavanaBannerUnitId;
    }

    public void setHiSavanaInterstitialUnitId(String hisavanaInterstitialUnitId) {
        this.hisavanaInterstitialUnitId = hisavanaInterstitialUnitId;
    }

    public void setHiSavanaRewardId(String hisavanaRewardId) {
        GameSDKUtils.LOG.i("setHiSavanaRewardId " + hisavanaRewardId);
        this.hisavanaRewardId = hisavanaRewardId;
    }

    public void setHiSavanaNativeId(String hisavanaNativeId) {
        this.hisavanaNativeId = hisavanaNativeId;
    }

    public void setHiSavanaAppOpenId(String hisavanaAppOpenId) {
        this.hisavanaAppOpenId = hisavanaAppOpenId;
    }

    public void setAdMobBannerUnitId(String adMobBannerUnitId) {
        this.adMobBannerUnitId = adMobBannerUnitId;
    }

    public void setAdMobInterstitialUnitId(String adMobInterstitialUnitId) {
        this.adMobInterstitialUnitId = adMobInterstitialUnitId;
    }

    public void setAdMobRewardId(String adMobRewardId) {
        this.adMobRewardId = adMobRewardId;
    }

    public void setAdMobNativeId(String adMobNativeId) {
        this.adMobNativeId = adMobNativeId;
    }

    public void setAdMobAppOpenId(String adMobAppOpenId) {
        this.adMobAppOpenId = adMobAppOpenId;
    }


    /**
     * Each of these getters returns the hisavana id when useHiSavana is true and the adMob id
     * otherwise; both sets stay empty strings until applyAdConfig fills them.
     */
    public String getBannerUnitId() {
        return useHiSavana ? hisavanaBannerUnitId : adMobBannerUnitId;
    }

    public String getRewardUnitId() {
        return useHiSavana ? hisavanaRewardId : adMobRewardId;
    }

    public String getInterstitialUnitId() {
        return useHiSavana ? hisavanaInterstitialUnitId : adMobInterstitialUnitId;
    }

    public String getAppOpenUnitId() {
        return useHiSavana ? hisavanaAppOpenId : adMobAppOpenId;
    }

    public String getNativeUnitId() {
        return useHiSavana ? hisavanaNativeId : adMobNativeId;
    }

    public static class Builder {
        private final Application application;
        private Executor executor;
        private Handler mainThreadHandler;
        private boolean debuggable;
        public String env;

        public Builder(Application application) {
            this.application = Objects.requireNonNull(application);
        }

        public Builder setMainThreadHandler(Handler mainThreadHandler) {
            // Null is accepted and later replaced by a main-looper handler in the constructor. A
            // handler on any other looper is rejected because applyAppConfig posts a Toast through
            // it.
            if (mainThreadHandler != null && mainThreadHandler.getLooper() != Looper.getMainLooper()) {
                throw new IllegalArgumentException("handler looper not main looper");
            }
            this.mainThreadHandler = mainThreadHandler;
            return this;
        }

        public Builder setExecutor(Executor executor) {
            this.executor = executor;
            return this;
        }

        /**
         * Returns the builder without storing subId, so the value has no effect.
         */
        public Builder setSubId(String subId) {
            return this;
        }

        /**
         * env names the config section to load, with release mapped to online. A missing section
         * makes getJSONObject throw a JSONException, which initChannelData catches and logs.
         */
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

    /**
     * getString throws JSONException if appkey, hisavana_app_id or google_app_id is absent, and
     * fields set before the throw keep their new values. It then compares the manifest ads
     * APPLICATION_ID with google_app_id and shows a Toast when they differ. If the manifest entry
     * is missing, equals is called on null, the exception is caught, and no Toast appears.
     */
    static void applyAppConfig(JSONObject appData) throws JSONException {
        instance.appKey = appData.getString("appkey");
        instance.hisavanaAppId = appData.getString("hisavana_app_id");
        instance.googleAppId = appData.getString("google_app_id");
        try {
            Bundle metaData = CoreUtil.getContext().getPackageManager().getApplicationInfo(CoreUtil.getContext().getPackageName(), PackageManager.GET_META_DATA).metaData;
            String googleAppId = metaData.getString("com.google.android.gms.ads.APPLICATION_ID");
            if (!googleAppId.equals(instance.googleAppId)) {
                // Posted to the main handler because this code runs on the background init thread.
                instance.mainThreadHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(CoreUtil.getContext(), "Manifest中配置的com.google.android.gms.ads.APPLICATION_ID不正确！！", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Values are written one at a time, so a missing HS_ key leaves the adMob ids already updated
     * and the hisavana ids unchanged. The tpush keys are optional as a pair, but tpush_appkey
     * becomes required once tpush_appid is present.
     */
    static void applyAdConfig(JSONObject adData) throws JSONException {
        instance.setAdMobBannerUnitId(adData.getString("BannerUnitId"));
        instance.setAdMobInterstitialUnitId(adData.getString("InterstitialUnitId"));
        instance.setAdMobRewardId(adData.getString("RewardUnitId"));
        instance.setAdMobNativeId(adData.getString("NativeUnitId"));
        instance.setAdMobAppOpenId(adData.getString("AppOpenUnitId"));

        if (adData.has("tpush_appid")) {
            instance.tpushAppId = adData.getString("tpush_appid");
            instance.tpushAppKey = adData.getString("tpush_appkey");
        }

        instance.setHiSavanaBannerUnitId(adData.getString("HS_BannerUnitId"));
        instance.setHiSavanaInterstitialUnitId(adData.getString("HS_InterstitialUnitId"));
        instance.setHiSavanaRewardId(adData.getString("HS_RewardUnitId"));
        instance.setHiSavanaNativeId(adData.getString("HS_NativeUnitId"));
        instance.setHiSavanaAppOpenId(adData.getString("HS_AppOpenUnitId"));
    }

    /**
     * Channel priority is a non-empty ChanneltHelper value, then the manifest game_channel entry,
     * then the current field value (aha by default); a failed metadata lookup keeps the current
     * value. The chosen channel is registered with AthenaAnalytics before the config is read.
     */
    public static void initChannelData() {
        String channel = ChanneltHelper.getChannel();
        if (TextUtils.isEmpty(channel)) {
            try {
                PackageManager packageManager = instance.application.getPackageManager();
                ApplicationInfo appInfo = packageManager.getApplicationInfo(instance.application.getPackageName(), PackageManager.GET_META_DATA);
                // The two-argument getString returns instance.channel when the key is absent; a
                // null metaData throws and ends in the catch.
                instance.channel = appInfo.metaData.getString("game_channel", instance.channel);
                GameSDKUtils.LOG.i("default channel is " + instance.channel);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            instance.channel = channel;
        }
        AthenaAnalytics.setAccount((short) 0, instance.channel);

        InputStream inputStream = null;
        try {
            inputStream = instance.application.getAssets().open("game_sdk_config.json");
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            // Decoded with the platform default charset.
            JSONObject config = new JSONObject(new String(buffer));
            // Only the local copy is remapped, so instance.env still reads release for the checks
            // below; any other env is used as the section name as given.
            String env = instance.env;
            if ("release".equals(env)) {
                env = "online";
            }
            JSONObject envConfig = config.getJSONObject(env);
            applyAppConfig(envConfig);
            // Only release looks up per-channel ad ids, applying the first channel entry whose
            // name equals instance.channel. Example: with channel aha and entries named xyz then
            // aha, j stops at 1 and that entry is applied. With no match, j ends at the array
            // length, the error is logged, and the ad ids stay empty.
            if ("release".equals(instance.env)) {
                JSONArray channelArr = envConfig.getJSONArray("channel");
                int j = 0;
                for (; j < channelArr.length(); j++) {
                    JSONObject channelConfig = channelArr.getJSONObject(j);
                    if (channelConfig.getString("name").equals(instance.channel)) {
                        applyAdConfig(channelConfig);
                        break;
                    }
                }
                if (j == channelArr.length()) {
                    Log.e("GameCore", "can not find channel data!!");
                }
            } else {
                // Any non-release env takes its ad ids straight from the env section itself.
                applyAdConfig(envConfig);
            }
            GameSDKUtils.LOG.i("AppKey is " + instance.appKey);
            GameSDKUtils.LOG.i("MCC MNC is " + DeviceParams.mcc(null, null, null));
            GameSDKUtils.LOG.i("Test mode is " + instance.env);
            GameSDKUtils.LOG.i("Gaid is " + DeviceInfo.getGAId());
            // Any env other than release is logged as an error on each startup.
            if (!"release".equals(instance.env)) {
                Log.e("GameSDK", "The app [" + CoreUtil.getContext().getPackageName() + "] use error mode(should be 'release' mode): " + instance.env);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {

            e.printStackTrace();
        } finally {
            // Covers the path where open succeeded but reading or parsing threw before the close
            // in the try.
            if (null != inputStream) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
