/*
 * Holds the integer codes that describe the network state and that NetStateSync stores and
 * publishes. LOST and TRANSPORT_OTHERS are fixed values. The cellular and Wi-Fi codes are chosen
 * once, when the class loads, and getStateString turns a code into a label for logs.
 */
package com.transsion.gamecore.netstate;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

public class NetState {
    public static final int TRANSPORT_CELLULAR;
    public static final int TRANSPORT_WIFI;
    
    //不可用 即 -1
    public static final int LOST = -1;
    //TRANSPORT_OTHERS TRANSPORT_BLUETOOTH TRANSPORT_ETHERNET TRANSPORT_VPN 即7 蓝牙 以太网
    public static final int TRANSPORT_OTHERS = 7;
    static {
        int androidSdk = Build.VERSION.SDK_INT;
        // Lollipop and later take the NetworkCapabilities transport constants, earlier releases
        // the ConnectivityManager type constants, so compare against these fields rather than
        // literals.
        if (androidSdk >= Build.VERSION_CODES.LOLLIPOP) {
            TRANSPORT_CELLULAR = NetworkCapabilities.TRANSPORT_CELLULAR;
            TRANSPORT_WIFI = NetworkCapabilities.TRANSPORT_WIFI;
        } else {
            TRANSPORT_CELLULAR = ConnectivityManager.TYPE_MOBILE;
            TRANSPORT_WIFI = ConnectivityManager.TYPE_WIFI;
        }
    }
    public static String getStateString(int state) {
        if (state == LOST) {
            return "LOST";
        } else if (state == TRANSPORT_CELLULAR) {
            return "TRANSPORT_CELLULAR";
        } else if (state == TRANSPORT_WIFI) {
            return "TRANSPORT_WIFI";
        } else {
            // TRANSPORT_OTHERS matches neither transport and lands here, printing as UNKNOWN_7.
            return "UNKNOWN_" + state;
        }
    }
}
