/*
 * Runs AES encryption or decryption with a key taken from an RSA public key that is read from the
 * app assets. The asset named public_key holds Base64 text that decodes to a PEM block;
 * getPublicKey strips its markers, decodes the body again and builds the RSA key, which it caches
 * in a volatile static field. deriveAesKey copies the first bytes of that key's X.509 encoding
 * into the AES key used by doCipher. readKeyText gets its Context from
 * GameCoreInitializer.getApp(), so that must be ready before the first call.
 */
package com.transsion.gamecore.util;

import android.content.Context;
import android.util.Base64;

import com.transsion.gamecore.GameCoreInitializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.security.InvalidKeyException;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class PublicKeyCipher {
    /**
     * opmode is a Cipher mode such as Cipher.ENCRYPT_MODE or Cipher.DECRYPT_MODE; null input gives
     * null, and each of the five caught crypto exceptions returns srcData unchanged instead of
     * throwing.
     */
    static byte[] doCipher(byte[] srcData, int opmode) {
        byte[] output = null;
        if (srcData != null) {
            try {
                // PKCS5 padding rounds output up to whole 16-byte blocks, so a 20-byte input
                // encrypts to 32 bytes and a 16-byte input to 32 as well.
                Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
                SecretKeySpec spec = deriveAesKey();
                cipher.init(opmode, spec);
                output = cipher.doFinal(srcData);
            } catch (NoSuchAlgorithmException ee) {
                ee.printStackTrace();
                output = srcData;
            } catch (NoSuchPaddingException ee) {
                ee.printStackTrace();
                output = srcData;
            } catch (InvalidKeyException ee) {
                ee.printStackTrace();
                output = srcData;
            } catch (BadPaddingException ee) {
                ee.printStackTrace();
                output = srcData;
            } catch (IllegalBlockSizeException ee) {
                ee.printStackTrace();
                output = srcData;
            }
        }
        return output;
    }

    // The AES key is the first 16 bytes of the encoded RSA public key
    private static SecretKeySpec deriveAesKey(){
        byte[] pub = getPublicKey().getEncoded();
        byte[] key = new byte[16];
        // Math.min keeps the copy in bounds if the encoding were shorter than 16 bytes.
        System.arraycopy(pub, 0, key, 0, Math.min(key.length, pub.length));
        return new SecretKeySpec(key, "AES");
    }

    /**
     * Set only after a successful parse; if parsing fails it stays null and the next call tries
     * again.
     */
    private static volatile PublicKey publicKey = null;

    static PublicKey getPublicKey() {
        if (publicKey == null) {
            synchronized (PublicKeyCipher.class) {
                // The asset is Base64 of the PEM text, so decoding happens twice: here, and again
                // after the markers are removed.
                byte[] keyArray = Base64.decode(readKeyText(), Base64.NO_WRAP);
                String publicKeyStr = new String(keyArray);
                //去掉该字符串中头尾的无效内容，只保留公钥字符串真正的内容
                publicKeyStr = publicKeyStr.replace("-----BEGIN PUBLIC KEY-----", "");
                publicKeyStr = publicKeyStr.replace("-----END PUBLIC KEY-----", "");
                //再将去掉了特殊字符的字符串使用BASE64进行解码，得到真正的公钥字节数组
                byte[] publicKeyarray = Base64.decode(publicKeyStr,Base64.NO_WRAP);
                try {
                    KeyFactory keyf = KeyFactory.getInstance("RSA");
                    // X509EncodedKeySpec takes the DER SubjectPublicKeyInfo bytes carried in the
                    // PEM body.
                    publicKey = keyf.generatePublic(new X509EncodedKeySpec(publicKeyarray));
                } catch (NoSuchAlgorithmException e) {
                    e.printStackTrace();
                } catch (InvalidKeySpecException e) {
                    e.printStackTrace();
                }
            }
        }
        return publicKey;
    }
    private static String readKeyText() {
        Context context = GameCoreInitializer.getApp();
        InputStream inputStream = null;
        try {
            // If the asset cannot be opened the error is printed and the method returns null.
            inputStream = context.getAssets().open("public_key");
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        if (inputStream == null){
            return null;
        }
        // No charset is given, so bytes become characters in the platform default charset.
        InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
        char[] inputBuffer = new char[1024];
        int charRead;
        StringBuilder stringBuilder = new StringBuilder();
        try {
            // Reads 1024-character chunks until read returns -1; a read failure still returns
            // whatever text was gathered.
            while ((charRead = inputStreamReader.read(inputBuffer, 0, inputBuffer.length)) != -1) {
                stringBuilder.append(inputBuffer, 0, charRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            try {
                // Each close has its own try, so a failure closing the reader does not stop the
                // stream from being closed.
                inputStreamReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return stringBuilder.toString();
    }
}
