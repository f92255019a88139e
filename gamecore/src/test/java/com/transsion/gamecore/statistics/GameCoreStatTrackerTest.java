/*
 * Checks that tracker calls and AthenaHelper builders end up as events in AthenaAnalytics.EVENTS,
 * with fields such as app_key, net and uid filled in. Events are parsed from their JSON data and
 * matched by name and one field. Some are built on another thread, so trigger waits with
 * TestSupport.await until a matching game_sdk_trigger event appears. Tests call TestSupport.init
 * with the debug environment and clear EVENTS before the calls they check.
 */
package com.transsion.gamecore.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.TestSupport;
import com.transsion.gamecore.account.AccountHelper;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.track.GameCoreTracker;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.util.SingleThreadPoolUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameCoreStatTrackerTest {

    /** Data of the events sent under the given name whose field key has the given value. */
    private static List<JsonObject> events(String name, String key, String value) {
        // Skips events whose field is missing or JSON null before comparing, so getAsString is
        // never called on null; an empty list means no match yet.
        return AthenaAnalytics.EVENTS.stream().filter(e -> e.eventName.equals(name))
                .map(e -> JsonParser.parseString(e.data).getAsJsonObject())
                .filter(d -> d.has(key) && !d.get(key).isJsonNull() && d.get(key).getAsString().equals(value))
                .collect(Collectors.toList());
    }

    /**
     * Waits until a trigger with the given module and status exists, then returns the first event
     * matching both; findFirst().get() cannot come up empty once the wait has passed.
     */
    private static JsonObject trigger(String module, String status) throws InterruptedException {
        TestSupport.await(() -> events("game_sdk_trigger", "action_module", module).stream()
                .anyMatch(d -> d.get("result_status").getAsString().equals(status)));
        return events("game_sdk_trigger", "result_status", status).stream()
                .filter(d -> d.get("action_module").getAsString().equals(module)).findFirst().get();
    }

    @Test
    public void trackerCallReachesAthenaWithAppKeyAndNet() throws Exception {
        TestSupport.init("debug");
        AccountInfo account = new AccountInfo();
        account.uid = "u-9";
        AthenaAnalytics.EVENTS.clear();

        // false marks the login as failed, which shows up below as result_status fail.
        TrackerHelper.getTracker(GameCoreTracker.class).loginResult(account, false, 2);

        JsonObject data = trigger("login", "fail");
        assertEquals("account", data.get("element_type").getAsString());
        assertEquals("u-9", data.get("uuid").getAsString());
        assertEquals("u-9", data.get("uid").getAsString());
        assertEquals("debug-appkey", data.get("app_key").getAsString());
        // net reads Lost because no network is made available in this test.
        assertEquals("Lost", data.get("net").getAsString());
    }

    @Test
    public void accountFlagsAddTheUidOffTheMainThread() throws Exception {
        TestSupport.init("debug");
        // sLogin is reset to 0 by reflection before getAccountInfo runs on the pool thread; the
        // login success trigger it produces supplies the uid used below.
        TestSupport.set(AccountHelper.class, "sLogin", 0);
        AthenaAnalytics.EVENTS.clear();
        SingleThreadPoolUtil.submit(() -> AccountHelper.getAccountInfo()).get();
        String uid = trigger("login", "success").get("uid").getAsString();
        // The default handler stamps each event with the name of the thread that builds it, which
        // tells plain and flagged events apart below.
        AthenaHelper.addDefaultHandler(b -> b.add("thread", Thread.currentThread().getName()));
        String main = Thread.currentThread().getName();

        // With no flags, no app_key, net or uid is added and the event is built on the calling
        // thread, so it is found at once without waiting.
        AthenaHelper.sendEvent("plain").add("k", "v").submit();
        JsonObject plain = events("plain", "thread", main).get(0);
        assertFalse(plain.has("app_key") || plain.has("net") || plain.has("uid"));
        assertEquals("v", plain.get("k").getAsString());

        AthenaHelper.sendEvent("flagged").addAppKey().addNet().addUId().addUUID().submit();
        // Asking for the uid moves building to another thread, so the test waits and then checks
        // that the thread name differs from the caller's.
        TestSupport.await(() -> !events("flagged", "uid", uid).isEmpty());
        JsonObject flagged = events("flagged", "uid", uid).get(0);
        assertNotEquals(main, flagged.get("thread").getAsString());
        assertEquals(uid, flagged.get("uuid").getAsString());
        assertEquals("debug-appkey", flagged.get("app_key").getAsString());
        assertEquals("Lost", flagged.get("net").getAsString());
    }

    @Test
    public void statTrackerSkipsBlankPermissionsAndEmptyUids() throws Exception {
        TestSupport.set(GameCoreInitializer.class, "instance", null);
        // With the initializer instance cleared, logEvent throws NullPointerException; after init
        // the same call completes.
        assertThrows(NullPointerException.class, () -> FirebaseHelper.logEvent("e", new Bundle()));
        TestSupport.init("debug");
        FirebaseHelper.logEvent("e", new Bundle());
        GameCoreTracker tracker = TrackerHelper.getTracker(GameCoreTracker.class);
        AthenaAnalytics.EVENTS.clear();

        // A blank permission name and a null one are skipped, so only the camera request shows up
        // among request triggers.
        tracker.requestPermissionStart(" ");
        tracker.permissionResult(null, false);
        tracker.loginStart(new AccountInfo());
        tracker.requestPermissionStart("camera");

        // An AccountInfo with no uid gives a login start event without a uid field.
        assertFalse(trigger("login", "start").has("uid"));
        trigger("request", "start");
        assertTrue(events("game_sdk_trigger", "action_module", "request").stream()
                .allMatch(d -> d.get("element_type").getAsString().equals("camera")));
    }
}
