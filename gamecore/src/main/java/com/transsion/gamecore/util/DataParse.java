/*
 * Prepares request payloads and reads responses for network calls. An object is serialized to JSON
 * with Gson (a String passes through unchanged), encrypted by DesUtil with a fixed key, and
 * wrapped in RequestFormat and GcmEncryptResult. Responses are decrypted the same way and parsed
 * into the requested type. The builders that return GcmEncryptResult return null until
 * PublicKeyCipher holds a public key.
 */
package com.transsion.gamecore.util;

import android.util.Base64;
import android.util.Pair;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.RequestFormat;

import java.lang.reflect.Type;
import java.security.SecureRandom;

public class DataParse {

    private static final Gson gson = new Gson();

    /**
     * 请求参数 加密
     */
    public static GcmEncryptResult requestFormat(Object o) {
        return requestFormat(o, true);
    }

    /**
     * 请求参数 加密
     */
    public static GcmEncryptResult requestFormat(Object o,boolean removeEmpty) {
        // Callers must handle null when no public key is loaded.
        if (PublicKeyCipher.getPublicKey() == null) {
            return null;
        }
        String json = null;
        // A null object still yields a result, with param left null.
        if (o != null) {
            json = o instanceof String ? (String) o : gson.toJson(o);
        }
        String ret = null;
        if (json != null) {
            ret = DesUtil.encrypt("DES_KEY_PLACEHOLDER", json);
        }
        RequestFormat requestFormat = new RequestFormat();
        requestFormat.param = ret;
        return new GcmEncryptResult(requestFormat);
    }


    /**
     * Produces a 16-byte random key and a 12-byte random IV, each encoded as Base64 without line
     * breaks: 16 bytes encode to 24 characters and 12 bytes to 16.
     */
    public static Pair<String, String> generateGcmSecretKeyAndBase64Encode() {
        SecureRandom secureRandom = new SecureRandom();
        byte[] keyBytes = new byte[16];
        secureRandom.nextBytes(keyBytes);
        byte[] ivBytes = new byte[12];
        secureRandom.nextBytes(ivBytes);
        String keyBase64 = Base64.encodeToString(keyBytes, Base64.NO_WRAP);
        String ivBase64 = Base64.encodeToString(ivBytes, Base64.NO_WRAP);
        return Pair.create(keyBase64, ivBase64);
    }

    /**
     * 返回不带参数的请求格式
     */
    public static GcmEncryptResult generatorResponseSecureKey() {
        if (PublicKeyCipher.getPublicKey() == null) {
            return null;
        }
        RequestFormat requestFormat = new RequestFormat();
        return new GcmEncryptResult(requestFormat);
    }

    /**
     * 请求参数 加密
     */
    public static String requestFormat(@NonNull Object o, @NonNull String keyBase64, @NonNull String ivBase64) {
        String json = o instanceof String ? (String) o : gson.toJson(o);
        byte[] keyBytes = Base64.decode(keyBase64, Base64.NO_WRAP);
        byte[] ivBytes = Base64.decode(ivBase64, Base64.NO_WRAP);
        // The decoded key and IV only decide whether the call proceeds; encryption uses the same
        // fixed DesUtil key as the other overload. If either decode yields null, throw null raises
        // a NullPointerException.
        if (keyBytes != null && ivBytes != null) {
            return DesUtil.encrypt("DES_KEY_PLACEHOLDER", json);
        } else {
            throw null;
        }
    }


    /**
     * 解密响应，类型为 String 时直接返回解密结果
     */
    public static <T> T responseParse(Type type, @NonNull String result, String serverKey) {
        String ret = DesUtil.decrypt("DES_KEY_PLACEHOLDER", result);
        try {
            // For String.class, Type.toString is "class java.lang.String", so the decrypted text
            // is returned without parsing. DesUtil returns "" on failure, and Gson maps "" to
            // null.
            if (type.toString().endsWith("java.lang.String")) {
                return (T) ret;
            }
            return gson.fromJson(ret, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Unlike the three-argument version, even a String type goes through Gson; any parse error
     * yields null.
     */
    public static <T> T responseParse(Type type, @NonNull String result, String serverKey, String serverIv) {
        String ret = DesUtil.decrypt("DES_KEY_PLACEHOLDER", result);
        try {
            return gson.fromJson(ret, type);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Passes the caller's mode straight to PublicKeyCipher.
     */
    public static byte[] handleOrderId(byte[] orderId, int mode) {
        return PublicKeyCipher.doCipher(orderId, mode);
    }
}
