/*
 * Builds encrypted request bodies and decrypts responses. A request object becomes JSON, which is
 * encrypted with a fresh GCM key and IV; that key and IV are then RSA-encrypted with the public
 * key from EncryptedUtil. A second key and IV for the response can be generated, and their raw
 * bytes are returned so that responseParse can later decrypt and parse the reply. test round-trips
 * a request through a locally generated RSA key pair.
 */
package com.transsion.gamecore.util;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.transsion.gamecore.bean.GcmEncryptResult;
import com.transsion.gamecore.bean.Key;
import com.transsion.gamecore.bean.RequestFormat;

import java.lang.reflect.Type;
import java.security.KeyPair;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.util.Arrays;

public class DataParse {

    private static final Gson GSON = new Gson();
    /**
     * Created on the first call to test and reused after that.
     */
    private static KeyPair sKeyPair;
    private static final String TAG = "DataParse";
    private static final boolean DEBUG = false;

    public static void test(@NonNull Object request) {
        KeyPair pair;
        if (sKeyPair == null) {
            pair = EncryptedUtil.generateKeyPair();
            sKeyPair = pair;
        } else {
            pair = sKeyPair;
        }
        PublicKey aPublic = pair.getPublic();
        // test expects a non-null request, since it reads the request key and params back out of
        // the result.
        GcmEncryptResult gcmEncryptResult = requestFormat(request, aPublic, true);
        PrivateKey aPrivate = pair.getPrivate();
        RequestFormat requestFormat = gcmEncryptResult.requestFormat;
        // The request's key and IV are stored in the decrypt field, so they are recovered from
        // there with the private key.
        final byte[] gcmKey = EncryptedUtil.rsaDecrypt(requestFormat.decrypt.key, aPrivate);
        final byte[] gcmIv = EncryptedUtil.rsaDecrypt(requestFormat.decrypt.iv, aPrivate);

        final String params = requestFormat.params;
        EncryptedUtil.gcmDecrypt(params, gcmKey, gcmIv);
        final String resultText = "好的，知道了";
    }

    @SuppressWarnings("all")
    public static GcmEncryptResult requestFormat(@Nullable Object request) {
        // Defaults to also generating a response key.
        return requestFormat(request, true);
    }

    @SuppressWarnings("all")
    public static GcmEncryptResult requestFormat(@Nullable Object request, boolean needResponseSecureKey) {
        PublicKey key = EncryptedUtil.getPublicKey();
        // Returns null when EncryptedUtil supplies no public key, so callers must handle a null
        // result.
        if (key == null) {
            return null;
        }
        GcmEncryptResult format = requestFormat(request, key, needResponseSecureKey);
        return format;
    }

    public static GcmEncryptResult generatorResponseSecureKey() {
        PublicKey key = EncryptedUtil.getPublicKey();
        if (key == null) {
            return null;
        }
        // Produces only a response key, with no params and no request key. The raw bytes are
        // returned so the reply can be decrypted.
        final Pair<byte[], byte[]> responsePair = EncryptedUtil.generateGcmSecretKey();
        String resKey = EncryptedUtil.rsaEncrypt(responsePair.first, key);
        String resIv = EncryptedUtil.rsaEncrypt(responsePair.second, key);
        final RequestFormat resFormat = new RequestFormat();
        resFormat.encrypt = new Key(resKey, resIv);
        return new GcmEncryptResult(resFormat, responsePair.first, responsePair.second);
    }

    /**
     * 获取请求参数数据格式，及response的解密参数
     *
     * @param request 请求对象
     * @param key     加密公钥
     */
    @SuppressWarnings("all")
    private static GcmEncryptResult requestFormat(@Nullable Object request, @NonNull PublicKey key,
                                                  boolean needResponseSecureKey) {
        String json = null;
        if (request != null) {
            json = GSON.toJson(request);
        }
        String reqParams = null;
        Key reqKey = null;
        // With a null request, params and the request key both stay null, and only the response
        // key is filled, if one was asked for.
        if (json != null) {
            final Pair<byte[], byte[]> secretKey = EncryptedUtil.generateGcmSecretKey();
            reqParams = EncryptedUtil.gcmEncrypt(json, secretKey.first, secretKey.second);
            String gcmKey = EncryptedUtil.rsaEncrypt(secretKey.first, key);
            String gcmIv = EncryptedUtil.rsaEncrypt(secretKey.second, key);
            reqKey = new Key(gcmKey, gcmIv);
            // The raw request key and IV are no longer needed once encrypted, so they are zeroed
            // to keep them from lingering in memory.
            Arrays.fill(secretKey.first, (byte) 0);
            Arrays.fill(secretKey.second, (byte) 0);
        }
        Key responseKey = null;
        Pair<byte[], byte[]> resSa = null;
        // The raw response key and IV are not zeroed, because the caller needs them for
        // responseParse.
        if (needResponseSecureKey) {
            resSa = EncryptedUtil.generateGcmSecretKey();
            String resKey = EncryptedUtil.rsaEncrypt(resSa.first, key);
            String resIv = EncryptedUtil.rsaEncrypt(resSa.second, key);
            responseKey = new Key(resKey, resIv);
        }
        final RequestFormat format = new RequestFormat();
        format.params = reqParams;
        // The response key goes into encrypt and the request key into decrypt.
        format.encrypt = responseKey;
        format.decrypt = reqKey;
        return new GcmEncryptResult(format, resSa == null ? null : resSa.first,
                resSa == null ? null : resSa.second);
    }

    @SuppressWarnings("unchecked")
    public static <T> T responseParse(Type type, @NonNull String text,
                                      final byte[] gcmKey, final byte[] gcmIv) {
        // Decryption runs outside the try, so its exceptions reach the caller; only a Gson failure
        // becomes null.
        String json = EncryptedUtil.gcmDecrypt(text, gcmKey, gcmIv);
        try {
            return (T) GSON.fromJson(json, type);
        } catch (Exception e) {
            return null;
        }
    }
}
