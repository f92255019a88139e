/*
 * Immutable pair of values for the p2p0 and wlan0 interfaces, set once in the constructor.
 * toString quotes both values and prints null as null.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;

public class NetworkInterfaceInfo {
    public final String p2p0;
    public final String wlan0;

    public NetworkInterfaceInfo(String p2p0, String wlan0) {
        this.p2p0 = p2p0;
        this.wlan0 = wlan0;
    }

    @NonNull
    @Override
    public String toString() {
        return "NetworkInterfaceInfo{" +
                "p2p0='" + p2p0 + '\'' +
                ", wlan0='" + wlan0 + '\'' +
                '}';
    }
}
