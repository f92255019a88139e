/*
 * Shared logger tagged "GameSDK", plus helpers for the MCC and for DES encryption with DesUtil's
 * fixed key.
 */
package com.transsion.gamecore.util;

import android.text.TextUtils;

import com.transsion.core.deviceinfo.DeviceInfo;
import com.transsion.core.log.ObjectLogUtils;

public class GameSDKUtils {

    public static ObjectLogUtils LOG = new ObjectLogUtils.Builder()
            .setGlobalTag("GameSDK").setLogHeadSwitch(true)
            .setBorderSwitch(false).create();


    /**
     * Returns "" rather than null when the operator is missing or shorter than 3 characters;
     * "12345" becomes "123".
     */
    public static String getMcc() {
        String mcc = "";
        String simOperator = DeviceInfo.getSimOperator();
        if (!TextUtils.isEmpty(simOperator) && simOperator.length() >= 3) {
            mcc = simOperator.substring(0, 3);
        }
        return mcc;
    }

    public static String encrypt(String str) {
        return DesUtil.encrypt("DES_KEY_PLACEHOLDER", str);
    }


}
