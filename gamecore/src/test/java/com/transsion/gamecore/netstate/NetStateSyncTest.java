/*
 * Drives the network callback that NetStateSync registers with ConnectivityManager by hand, using
 * Robolectric shadows to fake networks with chosen transports and cellular subtypes. It then
 * checks the state, the general name, the DNS list and the LiveData posts that the sync derives
 * from those callbacks. The first @Before initialises once and keeps the manager and callback in
 * static fields, so every test must end with each network it made reported lost, leaving LOST for
 * the next one. LiveData posts only run when the main looper is idled, which @After does after
 * every test.
 */
package com.transsion.gamecore.netstate;

import static android.net.NetworkCapabilities.TRANSPORT_CELLULAR;
import static android.net.NetworkCapabilities.TRANSPORT_ETHERNET;
import static android.net.NetworkCapabilities.TRANSPORT_WIFI;
import static android.telephony.TelephonyManager.NETWORK_TYPE_EDGE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_LTE;
import static android.telephony.TelephonyManager.NETWORK_TYPE_UMTS;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Looper;

import com.transsion.core.CoreUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;

/** NetStateSync is one per JVM: each test starts and ends with every network lost. */
@RunWith(RobolectricTestRunner.class)
public class NetStateSyncTest {
    private static ConnectivityManager cm;
    private static ConnectivityManager.NetworkCallback callback;
    /**
     * Counter for fake network ids; pre-incremented, so every Network made by network() gets a
     * distinct id starting at 1, across all tests.
     */
    private static int ids;

    @Before
    public void registerOnce() {
        // The static callback survives between tests, so init runs only for the first test and
        // later tests reuse the callback it registered.
        if (callback == null) {
            Application app = RuntimeEnvironment.getApplication();
            CoreUtil.init(app);
            NetStateSync.init();
            cm = app.getSystemService(ConnectivityManager.class);
            // Takes the first callback the shadow manager holds, which is assumed to be the one
            // NetStateSync.init registered.
            callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        }
    }

    /** Runs LiveData's pending post, which Robolectric would drop, leaving later posts stuck. */
    @After
    public void deliverPosts() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Makes a Network with a fresh id and registers capabilities carrying just the one transport,
     * so lookups through cm see that transport; it adds no NetworkInfo, which the cellular case
     * adds itself.
     */
    private static Network network(int transport) {
        Network network = ShadowNetwork.newInstance(++ids);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        shadowOf(caps).addTransportType(transport);
        shadowOf(cm).setNetworkCapabilities(network, caps);
        return network;
    }

    @Test
    public void postsLostThenTheTransportOfTheNetworkThatAppears() {
        List<Integer> posted = new ArrayList<>();
        NetStateSync.getNetStateLiveData().observeForever(posted::add);
        // Delivers any pending post before Wi-Fi appears, so LOST is recorded as the first entry.
        shadowOf(Looper.getMainLooper()).idle();
        Network wifi = network(TRANSPORT_WIFI);
        callback.onAvailable(wifi);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(List.of(NetState.LOST, NetState.TRANSPORT_WIFI), posted);
        assertEquals(NetState.TRANSPORT_WIFI, NetStateSync.getNetState());
        assertEquals("Wifi", NetStateSync.getNetGeneralName());
        // The general name changes straight after onLost, without idling the looper.
        callback.onLost(wifi);
        assertEquals("Lost", NetStateSync.getNetGeneralName());
    }

    @Test
    public void namesNetworksKeepsWifiAndReadsDns() throws Exception {
        // Parallel arrays giving per index a subtype, the subtype name set on its NetworkInfo, and
        // the expected general name; index 3 has unknown subtype 99 named WCDMA and expects 3G,
        // while 98 named vendor expects Unknown.
        int[] subtypes = {NETWORK_TYPE_EDGE, NETWORK_TYPE_UMTS, NETWORK_TYPE_LTE, 99, 98};
        String[] subtypeNames = {null, null, null, "WCDMA", "vendor"};
        String[] names = {"2G", "3G", "4G", "3G", "Unknown"};
        for (int i = 0; i < names.length; i++) {
            Network cell = network(TRANSPORT_CELLULAR);
            NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, subtypes[i], true, NetworkInfo.State.CONNECTED);
            // NetworkInfo has no public setter for the subtype name, so the field is written by
            // reflection; null leaves only the subtype number to go by.
            ReflectionHelpers.setField(info, "mSubtypeName", subtypeNames[i]);
            shadowOf(cm).addNetwork(cell, info);
            callback.onAvailable(cell);
            assertEquals(NetState.TRANSPORT_CELLULAR, NetStateSync.getNetState());
            assertEquals(names[i], NetStateSync.getNetGeneralName());
            // Losing each cellular network before the next keeps one network at a time, so the
            // next onAvailable is the one reported.
            callback.onLost(cell);
        }
        Network ethernet = network(TRANSPORT_ETHERNET);
        callback.onAvailable(ethernet);
        // Ethernet is neither Wi-Fi nor cellular and is reported as TRANSPORT_OTHERS.
        assertEquals(NetState.TRANSPORT_OTHERS, NetStateSync.getNetState());
        assertEquals("Others", NetStateSync.getNetGeneralName());
        callback.onLost(ethernet);

        // Wi-Fi is not replaced by a second network, only by losing it
        Network wifi = network(TRANSPORT_WIFI);
        Network cell = network(TRANSPORT_CELLULAR);
        callback.onAvailable(wifi);
        callback.onAvailable(cell);
        // A capabilities change on the cellular network does not move the state away from Wi-Fi.
        callback.onCapabilitiesChanged(cell, cm.getNetworkCapabilities(cell));
        assertEquals("Wifi", NetStateSync.getNetGeneralName());
        // onLosing followed by onLost of the second network still leaves Wi-Fi reported.
        callback.onLosing(cell, 0);
        callback.onLost(cell);
        assertEquals("Wifi", NetStateSync.getNetGeneralName());

        LinkProperties link = new LinkProperties();
        // getByAddress with a host name does no lookup; the expected list keeps the order in which
        // the servers were added.
        link.addDnsServer(InetAddress.getByAddress("a", new byte[]{8, 8, 4, 4}));
        link.addDnsServer(InetAddress.getByAddress("b", new byte[]{1, 1, 1, 1}));
        callback.onLinkPropertiesChanged(wifi, link);
        assertEquals(List.of("8.8.4.4", "1.1.1.1"), NetStateSync.getDnsServerIps());
        // When the Wi-Fi is lost, a network that is left takes over
        Network cellLeft = network(TRANSPORT_CELLULAR);
        callback.onAvailable(cellLeft);
        // cellLeft is still available when Wi-Fi goes, so the state falls back to cellular; losing
        // it too brings LOST, the state the next test expects.
        callback.onLost(wifi);
        assertEquals(NetState.TRANSPORT_CELLULAR, NetStateSync.getNetState());
        callback.onLost(cellLeft);
        assertEquals(NetState.LOST, NetStateSync.getNetState());
    }
}
