/*
 * Builds a list of label and value pairs describing the stored account, for display. It reads
 * through getAccountInfo with no tracker, so the call can also start a background account sync.
 * Values may be null, and the creation time is formatted as year/month/day with a 24-hour clock in
 * the device's locale and time zone.
 */
package com.transsion.gamecore.account;

import androidx.core.util.Pair;

import com.transsion.gamecore.bean.AccountInfo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class T {

    public static List<Pair<String, String>> testOf() {
        final AccountInfo info = AccountHelper.getAccountInfo(null);
        List<Pair<String, String>> list = new ArrayList<>();
        list.add(Pair.create("UserId", info.uid));
        list.add(Pair.create("GAID", info.gAID));
        list.add(Pair.create("AndroidId", info.androidId));
        list.add(Pair.create("WLAN0", info.wlan0));
        list.add(Pair.create("P2P0", info.p2p0));
        list.add(Pair.create("UUID", info.uuid));
        list.add(Pair.create("Token", info.token));
        list.add(Pair.create("Brand", info.brand));
        list.add(Pair.create("Mode", info.model));
        list.add(Pair.create("Hardware", info.hardware));
        list.add(Pair.create("Fingerprint", info.fingerprint));
        list.add(Pair.create("Host", info.host));
        list.add(Pair.create("Product", info.product));
        // sdkInt is an int, so concatenation turns it into a string.
        list.add(Pair.create("SdkInt", info.sdkInt + ""));
        list.add(Pair.create("SupportedAbis", Arrays.toString(info.supportedAbis)));
        list.add(Pair.create("User", info.user));
        list.add(Pair.create("Time", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date(info.time))));

        return list;
    }
}
