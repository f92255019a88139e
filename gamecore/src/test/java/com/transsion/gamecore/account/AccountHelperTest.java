/*
 * Robolectric tests of AccountHelper against the back end. The first getAccountInfo creates and
 * stores an account with a uuid and no uid, and a device login then fills in the uid and token. A
 * refused login leaves the uid empty and is retried when the network state changes. The account
 * digest has a fixed byte layout. A single interceptor, added once, records the decrypted login
 * replies or fakes a refusal, and events are read from the analytics stub's list.
 */
package com.transsion.gamecore.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.core.util.Pair;
import androidx.lifecycle.MutableLiveData;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.transsion.ga.AthenaAnalytics;
import com.transsion.game.datastore.sp.EncryptedSpUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.TestSupport;
import com.transsion.gamecore.bean.AccountInfo;
import com.transsion.gamecore.bean.LoginResponse;
import com.transsion.gamecore.httprequest.GameSdkRetrofitConfig;
import com.transsion.gamecore.netstate.NetState;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.statistics.GameCoreStatTracker;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.ByteBuffer;
import java.util.HexFormat;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class AccountHelperTest {
    private static final String LOGIN = "/game-sdk/api/login";
    /** The back end's decrypted device-login replies; while refuse is set the login is answered "fail" instead. */
    private static final List<LoginResponse> replies = new CopyOnWriteArrayList<>();
    /**
     * Volatile because the interceptor reads it on the request's thread, not the test's.
     */
    private static volatile boolean refuse;
    /**
     * The interceptor is added only once; a second one would record every reply twice.
     */
    private static boolean intercepting;

    /** Init as a game does, logged out, the interceptor added before the first client is built. */
    private static GameCoreInitializer start() throws Exception {
        if (!intercepting) {
            intercepting = true;
            TestSupport.backend();
            GameSdkRetrofitConfig.addInterceptor(chain -> {
                Request request = chain.request();
                if (!request.url().encodedPath().equals(LOGIN)) {
                    return chain.proceed(request);
                }
                // A refusal is answered here with a fail status and never reaches the back end, so
                // nothing is recorded.
                if (refuse) {
                    return new Response.Builder().request(request).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                            .body(ResponseBody.create(MediaType.get("application/json"), "{\"status\":\"fail\"}")).build();
                }
                Response response = chain.proceed(request);
                // peekBody copies up to 65536 bytes without consuming the body, so the library
                // still reads the full reply returned below.
                String data = JsonParser.parseString(response.peekBody(1 << 16).string()).getAsJsonObject().get("data").getAsString();
                replies.add(new Gson().fromJson(BackendServer.decrypt(data), LoginResponse.class));
                return response;
            });
        }
        // Puts AccountHelper's login state back to 0 so that an earlier test's login does not
        // carry over.
        TestSupport.set(AccountHelper.class, "sLogin", 0);
        AthenaAnalytics.EVENTS.clear();
        return TestSupport.init("debug");
    }

    /** getAccountInfo off the main thread, as the library calls it (the GAID look-up refuses the main thread). */
    private static AccountInfo account() throws Exception {
        return CompletableFuture.supplyAsync(AccountHelper::getAccountInfo).get();
    }

    private static AccountInfo stored() {
        // The account as persisted in the encrypted preferences, parsed from its JSON.
        return new Gson().fromJson(EncryptedSpUtil.getSecuritySp().getString("sp.key.user.info", null), AccountInfo.class);
    }

    /** Data of the analytics events of one action module and result status. */
    private static List<JsonObject> events(String module, String status) {
        return AthenaAnalytics.EVENTS.stream().map(e -> JsonParser.parseString(e.data).getAsJsonObject())
                .filter(d -> module.equals(d.get("action_module").getAsString())
                        && status.equals(d.get("result_status").getAsString()))
                .collect(Collectors.toList());
    }

    @Test
    public void firstCallCreatesStoresAndLogsInTheAccount() throws Exception {
        GameCoreInitializer core = start();
        AccountInfo created = account();
        // The returned account is the new one, before the login has given it a uid.
        assertNull(created.uid);
        assertEquals(created.uuid, stored().uuid);
        TestSupport.await(() -> !events("login", "success").isEmpty());
        LoginResponse reply = replies.get(replies.size() - 1);
        AccountInfo account = stored();
        // The uid and token come from the latest recorded reply.
        assertEquals(reply.uid, account.uid);
        assertEquals(reply.token, account.token);
        List<BackendServer.Received> requests = TestSupport.backend().received(LOGIN);
        JsonObject sent = JsonParser.parseString(requests.get(requests.size() - 1).body).getAsJsonObject();
        // The login request carries the stored uuid and the init's app key.
        assertEquals(created.uuid, sent.get("uuid").getAsString());
        assertEquals(core.appKey, sent.get("appKey").getAsString());
        // Each init adds a tracker, so an earlier test of the class doubles the events.
        int creates = events("create", "start").size();
        int logins = events("login", "start").size();
        assertTrue(creates > 0 && logins > 0 && !events("create", "success").isEmpty());
        assertEquals(reply.uid, events("login", "success").get(0).get("uid").getAsString());

        // Logged in: the stored account comes back and no second login starts.
        AccountInfo again = account();
        assertEquals(created.uuid, again.uuid);
        assertEquals(reply.uid, again.uid);
        // Run off the main thread, like account().
        List<Pair<String, String>> rows = CompletableFuture.supplyAsync(T::testOf).get();
        assertEquals(Pair.create("UserId", reply.uid), rows.get(0));
        assertEquals(Pair.create("UUID", created.uuid), rows.get(5));
        assertEquals(Pair.create("Token", reply.token), rows.get(6));
        // The counts are unchanged since the first login, so neither a create nor a login started
        // again.
        assertEquals(logins, events("login", "start").size());
        assertEquals(creates, events("create", "start").size());

        // Events flagged for the account carry its uid.
        new GameCoreStatTracker().requestPermissionStart("storage");
        TestSupport.await(() -> !events("request", "start").isEmpty());
        assertEquals(reply.uid, events("request", "start").get(0).get("uid").getAsString());
    }

    @Test
    public void refusedLoginStoresNoUidAndIsRetriedWhenTheNetworkReturns() throws Exception {
        start();
        // From here the interceptor fakes the refusal, so the login fails without reaching the
        // back end.
        refuse = true;
        AccountInfo created = account();
        TestSupport.await(() -> !events("login", "fail").isEmpty());
        // The refused login left the stored account without a uid.
        assertNull(stored().uid);
        refuse = false;
        // The failed login's net-state observer is registered on the main thread. NetStateSync
        // lives on from the class's first test (its network callback may be another app's), so the
        // change is posted on its LiveData.
        shadowOf(Looper.getMainLooper()).idle();
        ((MutableLiveData<Integer>) NetStateSync.getNetStateLiveData()).setValue(NetState.TRANSPORT_WIFI);
        // The change to Wi-Fi triggers the retried login, which now reaches the back end.
        TestSupport.await(() -> stored().uid != null);
        assertEquals(replies.get(replies.size() - 1).uid, stored().uid);
        // The retry logs in the account created before rather than a new one.
        assertEquals(created.uuid, stored().uuid);
    }

    /**
     * head is 46 bytes: 16 zero bytes for the missing gAID, the 16 bytes of uuid, the first 8 of
     * androidId's 10 bytes, and wlan0's 3 bytes after 3 zero bytes in a 6-byte field. Setting uid
     * "10001" grows the digest by 5 bytes, with the uid length going from 0 to 5.
     */
    @Test
    public void digestPutsFixedWidthHexFieldsThenLengthPrefixedUidAndAppKey() throws Exception {
        String appKey = start().appKey;
        AccountInfo info = new AccountInfo();
        // 32 hex digits, filling its 16-byte field exactly.
        info.uuid = "00112233445566778899aabbccddeeff";
        info.androidId = "0123456789abcdef0123";
        info.wlan0 = "a1b2c3";
        // No gAID: zeros; a long androidId keeps its leading 8 bytes; a short wlan0 is right-aligned.
        byte[] head = HexFormat.of().parseHex("00".repeat(16) + info.uuid + "0123456789abcdef" + "000000a1b2c3");
        // With no uid the layout writes a zero length and no uid bytes.
        assertArrayEquals(layout(head, "", appKey), AccountHelper.getAccountDigest(info).second);
        info.uid = "10001";
        assertArrayEquals(layout(head, "10001", appKey), AccountHelper.getAccountDigest(info).second);
    }

    /**
     * ByteBuffer writes the two lengths as 4-byte big-endian ints. For example, uid "10001" and a
     * 12-character appKey give 46 + 4 + 5 + 4 + 12 = 71 bytes.
     */
    private static byte[] layout(byte[] head, String uid, String appKey) {
        return ByteBuffer.allocate(head.length + 8 + uid.length() + appKey.length()).put(head)
                .putInt(uid.length()).put(uid.getBytes()).putInt(appKey.length()).put(appKey.getBytes()).array();
    }
}
