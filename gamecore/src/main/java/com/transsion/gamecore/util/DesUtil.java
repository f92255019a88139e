/*
 * Symmetric DES encryption of text, with the ciphertext carried as Base64 without line breaks.
 * Each call builds the key from the key string's bytes through DESKeySpec and creates a fresh
 * Cipher; decrypt reverses encrypt when given the same key.
 */
package com.transsion.gamecore.util;

import android.util.Base64;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

public class DesUtil {

    private static SecureRandom random = new SecureRandom();

    static {
        try {
            KeyPairGenerator.getInstance("rsa").initialize(1024);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
    }


    public static String encrypt(String key, String origin) {
        byte[] bytes = origin.getBytes();
        SecretKey sk = null;
        try {
            // DESKeySpec uses the first 8 bytes of the key and throws if fewer than 8 are
            // available. The platform default charset is used on both sides.
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("des");
            sk = skf.generateSecret(dks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] bt = null;
        try {
            // The bare algorithm name uses the provider's default mode and padding, so encrypt and
            // decrypt must keep the same string to round-trip.
            Cipher cipher = Cipher.getInstance("des");
            cipher.init(Cipher.ENCRYPT_MODE, sk, random);
            bt = cipher.doFinal(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Base64.encodeToString(bt, Base64.NO_WRAP);
    }

    public static String decrypt(String key, String data) {
        byte[] bt = Base64.decode(data, Base64.NO_WRAP);
        SecretKey sk = null;
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory skf = SecretKeyFactory.getInstance("des");
            sk = skf.generateSecret(dks);
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] result = null;
        try {
            Cipher cipher = Cipher.getInstance("des");
            cipher.init(Cipher.DECRYPT_MODE, sk, random);
            result = cipher.doFinal(bt);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A key or cipher failure yields an empty string rather than an exception.
        if (result == null) {
            return "";
        }
        return new String(result);
    }
}
