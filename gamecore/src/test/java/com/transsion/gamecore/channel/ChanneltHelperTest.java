/*
 * Tests the channel sync run at init. A static interceptor on GameSdkRetrofitConfig counts the
 * requests to the channel path and, before they reach the back end, can hold them on a latch and
 * refuse them with an IOException. reset clears the helper's sync state and cached channel, the
 * counters, the recorded analytics events and the back end's log. One test checks a normal sync
 * and its analytics. The other checks that a refused sync stores nothing, waits on network state
 * and runs again once a network is reported.
 */
package com.transsion.gamecore.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.MutableLiveData;

import com.transsion.ga.AthenaAnalytics;
import com.transsion.gamecore.TestSupport;
import com.transsion.gamecore.apihelper.ChannelHelper;
import com.transsion.gamecore.httprequest.GameSdkRetrofitConfig;
import com.transsion.gamecore.netstate.NetState;
import com.transsion.gamecore.netstate.NetStateSync;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ChanneltHelperTest {
    private static final String PATH = "/game-sdk/api/v2/user/game-platform";
    private static final AtomicInteger sent = new AtomicInteger();
    private static volatile boolean refuse;
    /**
     * A latch of count 0 lets requests through at once; volatile so OkHttp threads see the latch a
     * test puts in.
     */
    private static volatile CountDownLatch hold = new CountDownLatch(0);

    static {
        // Counts the channel requests; can hold them and refuse them before the back end sees them.
        GameSdkRetrofitConfig.addInterceptor(chain -> {
            // Only the channel request is counted, held or refused; every other request passes
            // untouched.
            if (chain.request().url().encodedPath().equals(PATH)) {
                sent.incrementAndGet();
                try {
                    hold.await();
                } catch (InterruptedException e) {
                    // The interrupt is rethrown as an IOException because that is the only checked
                    // exception an interceptor may throw.
                    throw new IOException(e);
                }
                if (refuse) {
                    throw new IOException("refused");
                }
            }
            return chain.proceed(chain.request());
        });
    }

    @Before
    public void reset() throws Exception {
        // The fields are not reachable from the test, so they are reset through TestSupport.set.
        TestSupport.set(ChanneltHelper.class, "sSync", 0);
        TestSupport.set(ChannelHelper.class, "cacheChannel", null);
        sent.set(0);
        refuse = false;
        hold = new CountDownLatch(0);
        AthenaAnalytics.EVENTS.clear();
        TestSupport.backend().received.clear();
    }

    @Test
    public void initSyncsAndStoresTheAnsweredChannel() throws Exception {
        TestSupport.init("debug");
        TestSupport.await(ChanneltHelper::isChannelSynced);
        String body = TestSupport.backend().received(PATH).get(0).body;
        // The request carries the app's package name as gameId and "aha" as platform.
        assertTrue(body, body.contains("\"gameId\":\"" + RuntimeEnvironment.getApplication().getPackageName() + "\""));
        assertTrue(body, body.contains("\"platform\":\"aha\""));
        assertEquals("aha", ChanneltHelper.getChannel());
        // The success event can come after isChannelSynced turns true, so it is awaited; once it
        // is there, the start event is checked without waiting.
        TestSupport.await(() -> AthenaAnalytics.EVENTS.stream().anyMatch(e -> e.data.contains("\"element_type\":\"channel\"")
                && e.data.contains("\"result_status\":\"success\"")));
        assertTrue(AthenaAnalytics.EVENTS.stream().anyMatch(e -> e.data.contains("\"action_module\":\"sync\"")
                && e.data.contains("\"result_status\":\"start\"")));
    }

    @Test
    public void refusedSyncStoresNothingAndRunsAgainWhenTheNetworkReturns() throws Exception {
        refuse = true;
        // A count of 1 keeps the first request inside the interceptor, so the sync is still
        // running when syncChannel is called again.
        hold = new CountDownLatch(1);
        TestSupport.init("debug");
        TestSupport.await(() -> sent.get() == 1);
        ChanneltHelper.syncChannel(null); // running: sends nothing
        hold.countDown();
        // The refusal makes the helper observe network state, which is the sign the failure has
        // been handled.
        TestSupport.await(() -> NetStateSync.getNetStateLiveData().hasObservers());
        assertFalse(ChanneltHelper.isChannelSynced());
        assertNull(ChanneltHelper.getChannel());

        refuse = false;
        ((MutableLiveData<Integer>) NetStateSync.getNetStateLiveData()).setValue(NetState.TRANSPORT_WIFI);
        TestSupport.await(ChanneltHelper::isChannelSynced);
        assertEquals("aha", ChanneltHelper.getChannel());
        // The observer is removed after the retry succeeds.
        TestSupport.await(() -> !NetStateSync.getNetStateLiveData().hasObservers());
        ChanneltHelper.syncChannel(null); // done: sends nothing
        assertTrue(ChanneltHelper.isChannelSynced());
        // Two requests in total: the refused one and the retry; neither call to syncChannel while
        // running or after success added one.
        assertEquals(2, sent.get());
    }
}
