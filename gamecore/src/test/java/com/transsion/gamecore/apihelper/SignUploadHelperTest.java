/*
 * Checks the signature upload end to end against the local back end. setUp gives the app one fixed
 * signing certificate, clears the back end's request log, resets SignUploadHelper's static
 * progress fields and cached sign, and removes its network observer, so each test starts with
 * nothing uploaded. A static interceptor on HookInterceptor swaps the reply on the upload path for
 * a {"status":"fail"} body while refuse is set. The tests check the uploaded fingerprint and the
 * sign derived from it, the retry after a refused upload once the network state changes, and how
 * the callback moves sSync back.
 */
package com.transsion.gamecore.apihelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.Signature;

import androidx.lifecycle.MutableLiveData;

import com.transsion.gamecore.TestSupport;
import com.transsion.gamecore.bean.EncryptCB;
import com.transsion.gamecore.channel.ChanneltHelper;
import com.transsion.gamecore.httprequest.HookInterceptor;
import com.transsion.gamecore.netstate.NetState;
import com.transsion.gamecore.netstate.NetStateSync;
import com.transsion.gamecore.util.EncryptSP;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HexFormat;
import java.util.List;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.Response;
import okhttp3.ResponseBody;

@RunWith(RobolectricTestRunner.class)
public class SignUploadHelperTest {
    private static final String PATH = "/game/sign-upload";
    private static final byte[] CERT = {0x30, (byte) 0x82, 0x01, 0x0a, 0x02};
    /** While set, the upload is refused with the back end's {"status":"fail"}. */
    private static volatile boolean refuse;

    static {
        // The real request still goes through, so the back end logs a refused upload too; only the
        // reply the helper reads is replaced.
        HookInterceptor.addInterceptor(chain -> {
            Response response = chain.proceed(chain.request());
            if (!refuse || !chain.request().url().encodedPath().equals(PATH)) {
                return response;
            }
            // The original response is closed to release its body; newBuilder keeps its status
            // code and headers and only the body is swapped.
            response.close();
            return response.newBuilder()
                    .body(ResponseBody.create(MediaType.get("application/json"), "{\"status\":\"fail\"}")).build();
        });
    }

    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .signatures = new Signature[]{new Signature(CERT)};
        backend = TestSupport.backend();
        TestSupport.init("debug");
        TestSupport.await(ChanneltHelper::isChannelSynced);
        // Drops the requests made during init so the counts below only include this test's
        // uploads.
        backend.received.clear();
        refuse = false;
        // sSync, sSyncCount and the cached sign are static, so they are reset by hand or one
        // test's upload would leak into the next.
        SignUploadHelper.sSync = 0;
        SignUploadHelper.sSyncCount = 0;
        TestSupport.set(SignUploadHelper.class, "cacheUploadSign", null);
        SignUploadHelper.removeNetStateObserver();
        // Removing the observer does not take effect at once, so the test waits until the LiveData
        // has no observers before any test checks hasObservers.
        TestSupport.await(() -> !NetStateSync.getNetStateLiveData().hasObservers());
    }

    @Test
    public void firstUploadSendsTheCertificateFingerprintThenTheStoredSignIsReturned() throws Exception {
        // No sign is stored yet, so the call returns null and starts the upload in the background;
        // sSync reaching 2 marks it finished.
        assertNull(SignUploadHelper.doUpload());
        TestSupport.await(() -> SignUploadHelper.sSync == 2);

        List<BackendServer.Received> sent = backend.received(PATH);
        assertEquals(1, sent.size());
        JSONObject body = new JSONObject(sent.get(0).body);
        // Upper-case hex of the certificate's SHA-256, pairs joined by colons ("XX:XX:…", 32
        // pairs), as the upload body must carry it.
        String fingerprint = HexFormat.ofDelimiter(":").withUpperCase()
                .formatHex(MessageDigest.getInstance("SHA-256").digest(CERT));
        assertEquals(fingerprint, body.getString("sha256"));
        assertEquals("debug-appkey", body.getString("appKey"));
        // The expected sign is the lower-case hex SHA-256 (64 characters) of
        // "packageName:fingerprint:appKey".
        String sign = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(
                (RuntimeEnvironment.getApplication().getPackageName() + ":" + fingerprint + ":debug-appkey")
                        .getBytes(StandardCharsets.UTF_8)));

        assertEquals(sign, SignUploadHelper.doUpload());
        // The second call answers from the stored sign, so the back end still has only one upload.
        assertEquals(1, backend.received(PATH).size());
    }

    @Test
    public void refusedUploadStoresNothingAndIsRetriedWhenTheNetworkChanges() throws Exception {
        MutableLiveData<Integer> net = (MutableLiveData<Integer>) NetStateSync.getNetStateLiveData();
        // LOST is set before the helper observes, so the value it gets on registering reports no
        // network and only the later TRANSPORT_WIFI can trigger the retry.
        net.setValue(NetState.LOST);
        refuse = true;
        assertNull(SignUploadHelper.doUpload());
        // The refusal makes the helper observe network state; waiting for that means the failed
        // upload has been handled before the checks.
        TestSupport.await(net::hasObservers);
        assertEquals(0, SignUploadHelper.sSync);
        assertNull(EncryptSP.getString("sp.key.signupload", null));

        refuse = false;
        net.setValue(NetState.TRANSPORT_WIFI);
        TestSupport.await(() -> !net.hasObservers());
        // Two uploads reached the back end: the refused one, whose request still went out, and the
        // retry.
        assertEquals(2, backend.received(PATH).size());
        String stored = EncryptSP.getString("sp.key.signupload", null);
        assertNotNull(stored);
        assertEquals(stored, SignUploadHelper.doUpload());
    }

    @Test
    public void aFailedUploadReturnsToWillOnlyUnderFiveUploads() {
        SignUploadHelper.sSync = 1;
        SignUploadHelper.sSyncCount = 3;
        // With sSyncCount at 3, an end that reports a completed call but a false result puts sSync
        // back to 0.
        new SignUploadHelper.UploadSignCallback().end(EncryptCB.STATE_SUCCESSFUL, false);
        assertEquals(0, SignUploadHelper.sSync);

        SignUploadHelper.sSync = 1;
        // A further end with STATE_FAILURE leaves sSync at 1.
        new SignUploadHelper.UploadSignCallback().end(EncryptCB.STATE_FAILURE, false);
        assertEquals(1, SignUploadHelper.sSync);
    }
}
