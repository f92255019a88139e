/*
 * Holds one snapshot of account and device data in public fields. Each field is marked @Keep so
 * that code shrinking leaves its name intact. clone gives a field-by-field copy, and toString
 * prints every field except appKey.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import java.util.Arrays;

@Keep
public class AccountInfo implements Cloneable {
    @Keep
    public String uid;
    @Keep
    public String gAID;
    @Keep
    public String subId;
    @Keep
    public String androidId;
    @Keep
    public String wlan0;
    @Keep
    public String p2p0;
    @Keep
    public String uuid;
    @Keep
    public String token;
    @Keep
    public String brand;
    @Keep
    public String model;
    @Keep
    public String hardware;
    @Keep
    public String fingerprint;
    @Keep
    public String host;
    @Keep
    public String product;
    @Keep
    public int sdkInt;
    @Keep
    public String[] supportedAbis;
    @Keep
    public String user;
    @Keep
    public long time;
    @Keep
    public String appKey;

    @Override
    @NonNull
    public AccountInfo clone() {
        try {
            // Object.clone copies each field shallowly, so the copy and the original share one
            // supportedAbis array. The class implements Cloneable, so the catch branch is not
            // reached.
            return (AccountInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
            return null;
        }
    }

    @NonNull
    @Override
    public String toString() {
        // Strings are quoted and numbers are not. For example, sdkInt=30 prints as ", sdkInt=30".
        return "AccountInfo{" +
                "uid='" + uid + '\'' +
                ", gAID='" + gAID + '\'' +
                ", subId='" + subId + '\'' +
                ", androidId='" + androidId + '\'' +
                ", wlan0='" + wlan0 + '\'' +
                ", p2p0='" + p2p0 + '\'' +
                ", uuid='" + uuid + '\'' +
                ", token='" + token + '\'' +
                ", brand='" + brand + '\'' +
                ", model='" + model + '\'' +
                ", hardware='" + hardware + '\'' +
                ", fingerprint='" + fingerprint + '\'' +
                ", host='" + host + '\'' +
                ", product='" + product + '\'' +
                ", sdkInt=" + sdkInt +
                ", supportedAbis=" + Arrays.toString(supportedAbis) +
                ", user='" + user + '\'' +
                ", time=" + time +
                '}';
    }
}
