/*
 * Collects device identifiers: the GAID and Android ID through GAId, the MAC addresses of the
 * wlan0 and p2p0 interfaces as hex, and the mobile country code. The start and result of the MCC
 * lookup are reported to an optional TrackerMcc.
 */
package com.transsion.gamecore.util;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.NetworkInterfaceInfo;
import com.transsion.gamecore.track.TrackerMcc;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceParams {

    /**
     * GAID
     *
     * @return 可能为null, 在google服务不可用情况下
     */
    public static String gAId() {
        return GAId.gAId();
    }

    /**
     * android id
     *
     * @return 可能为null，在异常情况下
     */
    public static String androidId() {
        return GAId.androidId();
    }

    /**
     * 获取wlan0、p2p0。
     *
     * @return 不为null，可能包含wlan0，p2p0的16进制数据
     */
    public static NetworkInterfaceInfo getWlanAndP2p0() {
        byte[] wlan0 = null;
        byte[] p2p0 = null;
        Enumeration<NetworkInterface> interfaces = null;
        try {
            // If enumeration fails, the error is logged and an info object with both values null
            // is returned.
            interfaces = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        if (interfaces == null) {
            return new NetworkInterfaceInfo(null, null);
        }
        while (interfaces.hasMoreElements()) {
            NetworkInterface nif = interfaces.nextElement();
            byte[] macData = null;
            try {
                macData = nif.getHardwareAddress();
            } catch (SocketException e) {
                e.printStackTrace();
            }
            // Interfaces without a hardware address are skipped. If two interfaces share a display
            // name, the last one wins.
            if (macData == null) {
                continue;
            }
            String displayName = nif.getDisplayName();
            if ("wlan0".equals(displayName)) {
                wlan0 = macData;
            } else if ("p2p0".equals(displayName)) {
                p2p0 = macData;
            }
        }
        // The p2p0 hex is passed first and the wlan0 hex second. An interface that was not found,
        // or that has an empty address, gives null through byteArrayToHex16.
        return new NetworkInterfaceInfo(HexUtil.byteArrayToHex16(p2p0),
                HexUtil.byteArrayToHex16(wlan0));
    }

    /**
     * 获取mcc
     *
     * @param tracker       获取过程监听
     * @param testStringMcc 测试用 mcc，优先级高于testStringMnc
     * @param testStringMnc 测试用 mnc，优先级低于testStringMcc
     * @return mcc
     */
    public static String mcc(TrackerMcc tracker,
                             String testStringMcc, String testStringMnc) {
        if (tracker != null) {
            tracker.mccStart();
        }
        String operator = null;
        // Test values apply only in debuggable builds. A blank value counts as absent, and the MCC
        // value is tried before the MNC value.
        if (GameCoreInitializer.get().debuggable) {
            int mcc = testStringMcc == null ? 0 : testStringMcc.trim().length();
            int mnc = testStringMnc == null ? 0 : testStringMnc.trim().length();
            if (mcc > 0) {
                operator = testStringMcc.trim();
            } else if (mnc > 0) {
                operator = testStringMnc.trim();
            }
        }
        if (operator == null || operator.length() == 0) {
            TelephonyManager manager = (TelephonyManager) GameCoreInitializer
                    .get().application.getSystemService(Context.TELEPHONY_SERVICE);
            // Used when no test value applies; the SIM operator string is expected to start with
            // the three-digit MCC.
            operator = manager.getSimOperator();
        }
        // Keeps the first three characters, so "12345" becomes "123". A value shorter than three
        // characters, such as a two-character test value, is returned unchanged.
        if (operator != null && operator.length() >= 3) {
            operator = operator.substring(0, 3);
        }
        if (tracker != null) {
            // A null or blank operator is reported as failure, but the value is still passed to
            // the tracker and returned.
            boolean success = operator != null && operator.trim().length() > 0;
            tracker.mccResult(success, operator);
        }
        return operator;
    }

}
