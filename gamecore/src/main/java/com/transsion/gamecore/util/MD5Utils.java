/*
 * Computes MD5 digests of UTF-8 strings and of files, formatting them as 32-character lowercase
 * hex. md5 hashes through md5ToBytes. getFileMd5 turns a path into a File for getFileMD5, which
 * streams the file through the digest and returns null on any failure.
 */
package com.transsion.gamecore.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Utils {
    public static String md5(String string) {
        byte[] hash = md5ToBytes(string);
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            int i = (b & 0xFF);
            // Pads values below 16 with a zero so every byte gives two digits: 0x0F gives "0f",
            // not "f". For example, "abc" hashes to 900150983cd24fb0d6963f7d28e17f72.
            if (i < 0x10) hex.append('0');
            hex.append(Integer.toHexString(i));
        }
        return hex.toString();
    }

    public static byte[] md5ToBytes(String string) {
        return md5ToBytes(string.getBytes(StandardCharsets.UTF_8));
    }

    public static byte[] md5ToBytes(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            // MD5 is a required MessageDigest algorithm on Java platforms, so the checked
            // exception is wrapped as unchecked instead of being passed on to callers.
            throw new RuntimeException("oh, MD5 not be supported?", e);
        }
    }


    public static String getFileMd5(String filePath) {
        // A null or empty path returns null before any File is built.
        if (TextUtils.isEmpty(filePath)) {
            return null;
        }
        File file = new File(filePath);
        return getFileMD5(file);
    }





    /**
     * 获取文件的MD5值
     */
    public static String getFileMD5(@NonNull File file) {
        // Directories and missing paths return null, since isFile() is already false for a path
        // that does not exist.
        if (!file.isFile()) {
            return null;
        }
        if (!file.exists()) {
            return null;
        }
        MessageDigest digest = null;
        FileInputStream in = null;
        byte buffer[] = new byte[1024];
        int len;
        try {
            digest = MessageDigest.getInstance("MD5");
            in = new FileInputStream(file);
            // Reads in 1024-byte chunks, so a large file is hashed without loading it whole into
            // memory.
            while ((len = in.read(buffer, 0, 1024)) != -1) {
                digest.update(buffer, 0, len);
            }
        } catch (Exception e) {
            // Any failure to get the digest, open the file or read it returns null; the finally
            // block still closes the stream if it was opened.
            return null;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                // ignore
            }
        }
        byte[] bytes = digest.digest();
        StringBuilder sb = new StringBuilder();
        if (bytes != null && bytes.length > 0) {
            for (byte b : bytes) {
                // Same two-digit padding as md5, done with a length check instead of a value
                // check.
                String str = Integer.toHexString(b & 0xFF);
                if (str.length() < 2) {
                    sb.append(0);
                }
                sb.append(str);
            }
            return sb.toString();
        }
        return null;
    }


}
