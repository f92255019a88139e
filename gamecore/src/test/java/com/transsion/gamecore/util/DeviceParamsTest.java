/*
 * Checks how DeviceParams derives the mobile country code from the SIM operator, two override
 * values and the debug.game.operator property, and that it reports to a TrackerMcc observer. It
 * also checks the Android id, the advertising id read off the main thread, and the MAC addresses
 * of wlan0 and p2p0. SIM operator values are set through the Robolectric TelephonyManager shadow.
 */
package com.transsion.gamecore.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.TestSupport;
import com.transsion.gamecore.bean.NetworkInterfaceInfo;
import com.transsion.gamecore.track.TrackerHelper;
import com.transsion.gamecore.track.TrackerMcc;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.NetworkInterface;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceParamsTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void simOperator(String operator) {
        shadowOf(app.getSystemService(TelephonyManager.class)).setSimOperator(operator);
    }

    @Test
    public void mccIsTheSimCountryCodeReportedToTheTracker() throws Exception {
        TestSupport.init("debug");
        simOperator("62130");
        List<String> calls = new ArrayList<>();
        // The anonymous observer records start and result calls to show that mcc reports both, in
        // that order.
        TrackerHelper.addObserver(new TrackerMcc() {
            @Override
            public void mccStart() {
                calls.add("start");
            }

            @Override
            public void mccResult(boolean success, String mcc) {
                calls.add(success + " " + mcc);
            }
        });

        // The operator 62130 gives its first three digits, 621.
        assertEquals("621", DeviceParams.mcc(TrackerHelper.getTracker(TrackerMcc.class), null, null));
        assertEquals(List.of("start", "true 621"), calls);
        assertEquals("621", GameSDKUtils.getMcc());
    }

    @Test
    public void mccRulesAndDeviceIds() throws Exception {
        TestSupport.init("debug");
        simOperator("62130");
        // debuggable: the first non-blank override wins, trimmed and cut to three digits
        assertEquals("404", DeviceParams.mcc(null, " 40412 ", "310"));
        // A blank first override is skipped, so the second gives 310 out of 31026.
        assertEquals("310", DeviceParams.mcc(null, " ", "31026"));
        simOperator("");
        // With an empty SIM operator and no overrides, both mcc and getMcc give an empty string.
        assertEquals("", DeviceParams.mcc(null, null, null));
        assertEquals("", GameSDKUtils.getMcc());
        ShadowSystemProperties.override("debug.game.operator", "46001");
        // The system property is used when the SIM operator is empty.
        assertEquals("460", DeviceParams.mcc(null, null, null));
        simOperator("12");
        // A two-digit operator comes back as is from mcc, while getMcc gives an empty string for
        // it.
        assertEquals("12", DeviceParams.mcc(null, null, null));
        assertEquals("", GameSDKUtils.getMcc());
        TestSupport.set(GameCoreInitializer.class, "instance", null);
        GameCoreInitializer.init(new GameCoreInitializer.Builder(app).setEnv("debug"));
        // After re-initialising through a Builder set to debug, the overrides 404 and 310 are no
        // longer taken and the SIM value 12 is returned.
        assertEquals("12", DeviceParams.mcc(null, "404", "310"));

        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1d");
        assertEquals("a1d", DeviceParams.androidId());
        assertEquals("a1d", GAId.androidId());
        // gAId is called on the pool thread and gives null here.
        assertNull(SingleThreadPoolUtil.submit(() -> DeviceParams.gAId()).get());
        assertNull(SingleThreadPoolUtil.submit(() -> GAId.gAId()).get());

        NetworkInterfaceInfo info = DeviceParams.getWlanAndP2p0();
        NetworkInterface wlan = NetworkInterface.getByName("wlan0");
        NetworkInterface p2p = NetworkInterface.getByName("p2p0");
        // Expected values are read from the host's own interfaces, so the check holds whether or
        // not wlan0 or p2p0 exist.
        assertEquals(wlan == null ? null : HexEncoder.toHex(wlan.getHardwareAddress()), info.wlan0);
        assertEquals(p2p == null ? null : HexEncoder.toHex(p2p.getHardwareAddress()), info.p2p0);
    }
}
