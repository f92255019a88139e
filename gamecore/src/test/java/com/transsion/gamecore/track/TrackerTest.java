/*
 * Checks TrackerHelper's proxies: an observer registered for an interface receives calls made
 * through any tracker interface that extends it, until it is removed, and getTracker rejects a
 * class. It also checks that a tracker event reaches AthenaCust.EVENTS carrying the session start
 * time, the ad and pay versions from manifest meta-data, and the app key.
 */
package com.transsion.gamecore.track;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.transsion.athenacust.AthenaCust;
import com.transsion.gamecore.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TrackerTest {

    /**
     * Records every call as a string, so the calls each observer saw, and their order, can be
     * compared.
     */
    static class Channel implements TrackerChannel {
        final List<String> calls = new ArrayList<>();

        @Override
        public void channelSyncStart(String platform) {
            calls.add("start " + platform);
        }

        @Override
        public void channelSyncResult(boolean isSuccess, int code) {
            calls.add("result " + isSuccess + " " + code);
        }
    }

    @Test
    public void proxyReachesEveryObserverOfItsInterfaceUntilRemoved() {
        Channel first = new Channel();
        Channel second = new Channel();
        TrackerHelper.addObserver(first);
        TrackerHelper.addObserver(second);
        // the composite interface dispatches each call to the observers of the declaring interface
        TrackerHelper.getTracker(GameCoreTracker.class).channelSyncStart("aha");
        // Removal takes effect from the next call: first saw the start but not the result.
        TrackerHelper.removeObserver(first);
        TrackerHelper.getTracker(TrackerChannel.class).channelSyncResult(false, 7);

        assertEquals(List.of("start aha"), first.calls);
        assertEquals(List.of("start aha", "result false 7"), second.calls);
        // Channel is a class, not an interface, so getTracker throws IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> TrackerHelper.getTracker(Channel.class));
    }

    @Test
    public void trackerEventsCarrySessionVersionsAndAppKey() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The meta-data is written into the package's mutable info before TestSupport.init, so the
        // versions are in place when init runs.
        info.metaData.putString("game_ad_version", "ad-1.2");
        info.metaData.putString("game_pay_version", "pay-3.4");
        TestSupport.init("debug");
        AthenaCust.EVENTS.clear();

        new AccountTracker().action("login").result("ok").submit();

        AthenaCust.Event event = AthenaCust.EVENTS.get(0);
        assertEquals("game_sdk_trigger", event.eventName);
        assertEquals(3622, event.tid);
        Bundle data = event.data;
        // session equals the shared BaseTracker.startTime, not a time taken for each event.
        assertEquals(BaseTracker.startTime, data.getLong("session"));
        assertEquals("ad-1.2", data.getString("ad_ver"));
        assertEquals("pay-3.4", data.getString("pay_ver"));
        assertEquals("debug-appkey", data.getString("app_key"));
        assertEquals("account", data.getString("target"));
        assertEquals("login", data.getString("action"));
        assertEquals("ok", data.getString("result"));
    }
}
