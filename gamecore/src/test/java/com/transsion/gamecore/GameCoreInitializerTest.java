/*
 * Robolectric tests of GameCoreInitializer.init through TestSupport. Each init picks the keys of
 * one environment section, and release builds choose their ad ids by channel: the stored channel
 * beats the manifest's game_channel entry, which beats the default. An ad config missing a key
 * throws after applying the keys read before it. A manifest AdMob app id that differs from the
 * configured one raises a toast. Manifest entries are set on the shadow package info, which the
 * next init reads.
 */
package com.transsion.gamecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import com.transsion.athenacust.AthenaCust;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.gamecore.apihelper.ChannelHelper;
import com.transsion.gamecore.channel.ChanneltHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameCoreInitializerTest {
    /**
     * Manifest meta-data key of the AdMob app id, also expected inside the warning toast's text.
     */
    private static final String ADMOB_APP_ID = "com.google.android.gms.ads.APPLICATION_ID";

    @Test
    public void initReadsTheEnvSectionAndReportsThePackageCheck() throws Exception {
        GameCoreInitializer core = TestSupport.init("debug");
        assertEquals("debug-appkey", core.appKey);
        assertEquals("debug-hs-banner", core.getBannerUnitId());
        assertEquals("debug-tpush-key", core.tpushAppKey);
        // The package check is reported as an event with action startAHA.
        assertTrue(AthenaCust.EVENTS.toString(), AthenaCust.EVENTS.stream()
                .anyMatch(e -> "startAHA".equals(e.data.getString("action"))));
    }

    @Test
    public void releaseTakesTheIdsOfTheStoredElseManifestElseDefaultChannel() throws Exception {
        // A first start: nothing stored and no sync run yet in this process.
        TestSupport.set(ChanneltHelper.class, "sSync", 0);
        // Clearing the cached channel makes this init resolve it from storage and manifest, not
        // from a value left by an earlier test.
        TestSupport.set(ChannelHelper.class, "cacheChannel", null);
        // Emptied so that get(0) below is this test's start-up sync request.
        TestSupport.backend().received.clear();
        metaData().putString("game_channel", "palmplay");
        TestSupport.init("release");
        // Waits for the start-up sync begun by init to succeed.
        TestSupport.await(ChanneltHelper::isChannelSynced);
        // The start-up sync reports the manifest's channel, not the default.
        String body = TestSupport.backend().received("/game-sdk/api/v2/user/game-platform").get(0).body;
        assertTrue(body, body.contains("\"platform\":\"palmplay\""));

        // A stored channel is preferred over the manifest.
        ChannelHelper.writeChannel("aha");
        GameCoreInitializer core = TestSupport.init("release");
        assertEquals("aha", AthenaAnalytics.account);
        assertEquals("online-aha-hs-banner", core.getBannerUnitId());

        // An empty stored channel counts as none, so the manifest's palmplay is used, giving
        // online-appkey and the online-palmplay reward id.
        ChannelHelper.writeChannel("");
        core = TestSupport.init("release");
        assertEquals("online-appkey", core.appKey);
        assertEquals("online-palmplay-hs-reward", core.getRewardUnitId());

        // A channel with no ad ids of its own yields an empty unit id.
        metaData().putString("game_channel", "unknown");
        assertEquals("", TestSupport.init("release").getRewardUnitId());

        // With neither a stored nor a manifest channel, the default aha is chosen.
        metaData().remove("game_channel");
        core = TestSupport.init("release");
        assertEquals("aha", core.channel);
        assertEquals("online-aha-hs-native", core.getNativeUnitId());
    }

    @Test
    public void adIdsFollowUseHiSavanaAndAMissingKeyStopsTheRest() throws Exception {
        GameCoreInitializer core = TestSupport.init("test");
        assertEquals("", core.tpushAppId);
        // Turning HiSavana off switches every getter to the AdMob ids.
        core.useHiSavana = false;
        assertEquals(Arrays.asList("test-admob-banner", "test-admob-reward", "test-admob-interstitial",
                "test-admob-appopen", "test-admob-native"), unitIds(core));

        JSONObject partial = new JSONObject().put("BannerUnitId", "b").put("InterstitialUnitId", "i")
                .put("RewardUnitId", "r").put("AppOpenUnitId", "o");
        // NativeUnitId is missing, so applyAdConfig throws.
        assertThrows(JSONException.class, () -> GameCoreInitializer.applyAdConfig(partial));
        // Banner, reward and interstitial were applied before the throw. AppOpenUnitId, though
        // present, was not, so the native key is read before it and the old app-open and native
        // ids remain.
        assertEquals(Arrays.asList("b", "r", "i", "test-admob-appopen", "test-admob-native"), unitIds(core));
    }

    @Test
    public void aManifestAdMobIdOtherThanTheConfiguredOneShowsTheToast() throws Exception {
        metaData().putString(ADMOB_APP_ID, "ca-app-pub-0000000000000000~1111111111");
        TestSupport.init("debug");
        // The toast is posted to the main looper, so the looper is idled before counting.
        shadowOf(Looper.getMainLooper()).idle();
        // An id equal to the configured one raises no toast.
        assertEquals(0, ShadowToast.shownToastCount());

        metaData().putString(ADMOB_APP_ID, "ca-app-pub-0000000000000000~9999999999");
        TestSupport.init("debug");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowToast.getTextOfLatestToast().contains(ADMOB_APP_ID));
    }

    private static List<String> unitIds(GameCoreInitializer core) {
        return Arrays.asList(core.getBannerUnitId(), core.getRewardUnitId(), core.getInterstitialUnitId(),
                core.getAppOpenUnitId(), core.getNativeUnitId());
    }

    private static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // Creates the meta-data bundle when the package has none, so callers can always put
        // entries into it.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }
}
