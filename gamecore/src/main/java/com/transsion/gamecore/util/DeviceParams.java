/*
 * Reads device identifiers and the country code used in requests: the advertising ID from Google
 * Play services, ANDROID_ID, the MAC addresses of wlan0 and p2p0, and the MCC. The application
 * context comes from GameCoreInitializer, which must already be set up. Most failures are logged
 * and turned into null.
 */
package com.transsion.gamecore.util;

import android.content.ContentResolver;
import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.transsion.core.CoreUtil;
import com.transsion.gamecore.GameCoreInitializer;
import com.transsion.gamecore.bean.NetworkInterfaceInfo;
import com.transsion.gamecore.track.TrackerMcc;

import java.io.IOException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceParams {


    /**
     * getAdvertisingIdInfo blocks and throws IllegalStateException on the main thread, which is
     * not caught here, so call this off the main thread.
     */
    public static String gAId() {
        Context context = GameCoreInitializer.get().application;

        try {
            AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            return adInfo == null ? null : adInfo.getId();
        } catch (GooglePlayServicesNotAvailableException | GooglePlayServicesRepairableException | IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String androidId() {
        String androidId;
        ContentResolver contentResolver = GameCoreInitializer.get().application.getContentResolver();
        try {
            // Any error during the lookup gives null.
            androidId = Settings.Secure.getString(contentResolver, Settings.System.ANDROID_ID);
        } catch (Exception e) {
            androidId = null;
            e.printStackTrace();
        }
        return androidId;
    }

    public static NetworkInterfaceInfo getWlanAndP2p0() {
        Enumeration<NetworkInterface> networkInterfaceEnumeration = null;
        try {
            networkInterfaceEnumeration = NetworkInterface.getNetworkInterfaces();
        } catch (SocketException e) {
            e.printStackTrace();
        }
        byte[] wlanBytes = null;
        byte[] p2pBytes = null;
        // Interfaces without a hardware address are skipped; if two interfaces share a name, the
        // last one seen wins.
        if (networkInterfaceEnumeration != null) {
            while (networkInterfaceEnumeration.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaceEnumeration.nextElement();
                byte[] hardwareAddress = null;
                try {
                    hardwareAddress = networkInterface.getHardwareAddress();
                } catch (SocketException e) {
                    e.printStackTrace();
                }
                if (hardwareAddress == null) continue;
                String name = networkInterface.getDisplayName();
                if ("wlan0".equals(name)) {
                    wlanBytes = hardwareAddress;
                } else if ("p2p0".equals(name)) {
                    p2pBytes = hardwareAddress;
                }
            }
        }
        String wlanMac = HexEncoder.toHex(wlanBytes);
        String p2pMac = HexEncoder.toHex(p2pBytes);
        // The constructor takes p2p first and then wlan, so the argument order matters.
        return new NetworkInterfaceInfo(p2pMac, wlanMac);
    }

    /**
     * Resolution order: trimmed debugMCC, then trimmed deviceInfoDebugMCC (both only when
     * debuggable), then the SIM operator, then the "debug.game.operator" system property; the
     * result is cut to 3 characters. Example: debuggable with debugMCC " 12345 " gives "12345" and
     * then "123". A value shorter than 3 characters is returned unchanged. trackerMcc, when given,
     * is called with mccStart before the lookup and mccResult after it.
     */
    public static String mcc(TrackerMcc trackerMcc, String debugMCC, String deviceInfoDebugMCC) {
        if (trackerMcc != null) {
            trackerMcc.mccStart();
        }
        String mcc = null;
        GameCoreInitializer instance = GameCoreInitializer.get();
        //调试模式下使用注入的 MCC
        if (instance.debuggable) {
            int debugMccLength = debugMCC == null ? 0 : debugMCC.trim().length();
            int devMccLength = deviceInfoDebugMCC == null ? 0 : deviceInfoDebugMCC.trim().length();
            if (debugMccLength > 0) {
                mcc = debugMCC.trim();
            } else if (devMccLength > 0) {
                mcc = deviceInfoDebugMCC.trim();
            }
        }

        if (mcc == null || mcc.length() == 0) {
            TelephonyManager telephonyManager = (TelephonyManager) GameCoreInitializer.get().application.getSystemService(Context.TELEPHONY_SERVICE);
            // getSimOperator returns MCC followed by MNC, and an empty string when no SIM is
            // ready.
            mcc = telephonyManager.getSimOperator();
        }

        if (TextUtils.isEmpty(mcc)) {
            mcc = SystemPropertiesProxy.get(CoreUtil.getContext(), "debug.game.operator", "");
        }
        if (mcc != null && mcc.length() >= 3) {
            mcc = mcc.substring(0, 3);
        }
        if (trackerMcc != null) {
            // Any non-blank value counts as success, even one shorter than 3 characters.
            boolean isSuccess = mcc != null && mcc.trim().length() > 0;
            trackerMcc.mccResult(isSuccess, mcc);
        }
        return mcc;
    }

}
