/*
 * Groups an outgoing RequestFormat with a key and IV byte arrays, held by reference. toString
 * prints each array byte by byte through Arrays.toString.
 */
package com.transsion.gamecore.bean;

import androidx.annotation.NonNull;

import java.util.Arrays;

public class GcmEncryptResult {
    public final RequestFormat requestFormat;
    public final byte[] clearKey;
    public final byte[] clearIv;

    public GcmEncryptResult(RequestFormat requestFormat, byte[] clearKey, byte[] clearIv) {
        this.requestFormat = requestFormat;
        this.clearKey = clearKey;
        this.clearIv = clearIv;
    }

    @NonNull
    @Override
    public String toString() {
        return "GcmEncryptResult{" +
                "requestFormat=" + requestFormat +
                ", clearKey=" + Arrays.toString(clearKey) +
                ", clearIv=" + Arrays.toString(clearIv) +
                '}';
    }
}
