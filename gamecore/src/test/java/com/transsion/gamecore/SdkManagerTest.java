/*
 * Checks that SDK versions registered with SdkManager reach the request headers. The manifest's
 * tran_aries_sdk_version always goes out as X-AriesVer. The pay and ad versions appear as X-SdkVer
 * and X-AdVer only once registered, and a second registration with the same id replaces the first.
 */
package com.transsion.gamecore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.transsion.gamecore.httprequest.AdHeaderInterceptor;
import com.transsion.gamecore.httprequest.GameSdkRetrofitConfig;
import com.transsion.gamecore.httprequest.HostEnv;
import com.transsion.gamecore.httprequest.PayHeaderIntercept;
import com.transsion.gamecore.httprequest.RequestApi;
import com.transsion.gamecore.httprequest.RetrofitHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import backend.BackendServer;
import okhttp3.Request;
import okhttp3.RequestBody;

@RunWith(RobolectricTestRunner.class)
public class SdkManagerTest {

    @Test
    public void versionsReplaceByIdAndReachTheHeadersOfTheNextRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("tran_aries_sdk_version", "7.0");
        BackendServer backend = TestSupport.backend();
        // Both header interceptors are added before init, ahead of the first request through the
        // shared client.
        GameSdkRetrofitConfig.addInterceptor(new PayHeaderIntercept());
        GameSdkRetrofitConfig.addInterceptor(new AdHeaderInterceptor());
        TestSupport.init("debug");

        BackendServer.Received before = send(backend);
        assertEquals("7.0", before.header("X-AriesVer"));
        // Nothing is registered yet, so neither optional header is sent.
        assertNull(before.header("X-SdkVer"));
        assertNull(before.header("X-AdVer"));

        SdkManager.addSdkVersion(new SdkVersion(SdkManager.ID_PAY, "pay_sdk_version", "1.0"));
        SdkManager.addSdkVersion(new SdkVersion(SdkManager.ID_AD, "ad_sdk_version", "2.0"));
        // Same id as the first pay entry, so it replaces 1.0 rather than adding a third entry,
        // hence a size of 2.
        SdkManager.addSdkVersion(new SdkVersion(SdkManager.ID_PAY, "pay_sdk_version", "1.1"));
        assertEquals(2, SdkManager.getSdkVersionList().size());

        BackendServer.Received after = send(backend);
        assertEquals("7.0", after.header("X-AriesVer"));
        assertEquals("1.1", after.header("X-SdkVer"));
        assertEquals("2.0", after.header("X-AdVer"));
    }

    /**
     * Posts an empty JSON body to /app/coldStart through the library's own client and closes the
     * response. It then returns the newest request the back end recorded for that path, which is
     * this one because execute waits for the reply.
     */
    private static BackendServer.Received send(BackendServer backend) throws Exception {
        RetrofitHelper.getOkHttpClient().newCall(new Request.Builder().url(HostEnv.getHost() + "/app/coldStart")
                .post(RequestBody.create(RequestApi.JSON, "{}")).build()).execute().close();
        List<BackendServer.Received> received = backend.received("/app/coldStart");
        return received.get(received.size() - 1);
    }
}
