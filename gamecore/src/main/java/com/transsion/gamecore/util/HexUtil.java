/*
 * Converts between byte arrays, lowercase hex strings, Base64 and big-endian longs. Null, empty or
 * non-hex input to the hex methods gives null instead of an exception.
 */
package com.transsion.gamecore.util;

import android.util.Base64;

import java.util.regex.Pattern;

public class HexUtil {

    public static String byteArrayToHex16(byte[] b) {
        if (b == null || b.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int ms, ls;
        for (byte bt : b) {
            // Masking with 0xf0 before shifting keeps sign extension out, so byte -1 (0xff) gives
            // ms 15 and ls 15, appended as "ff".
            ms = (bt & 0xf0) >> 4;
            ls = bt & 0x0f;
            sb.append("0123456789abcdef".charAt(ms));
            sb.append("0123456789abcdef".charAt(ls));
        }
        return sb.toString();
    }

    public static byte[] hex16ToByteArray(String hexString) {
        if (hexString == null) {
            return null;
        }
        if (!Pattern.matches("[0-9a-fA-F]+", hexString)) {
            return null;
        }
        // An odd length is padded with a leading zero, so "abc" becomes bytes 0x0a and 0xbc.
        if ((hexString.length() & 0x01) != 0) {
            hexString = "0" + hexString;
        }
        final char[] hexChars = hexString.toLowerCase().toCharArray();
        final byte[] bytes = new byte[hexChars.length >> 1];
        for (int i = 0, j = 0, len = hexChars.length; i < len; i += 2, j++) {
            // Each pair forms one byte, and the cast wraps values above 127, so "ff" gives -1.
            bytes[j] = (byte) (("0123456789abcdef".indexOf(hexChars[i]) << 4) + "0123456789abcdef".indexOf(hexChars[i + 1]));
        }
        return bytes;
    }

    public static String hex16ToBase64(String hexString) {
        byte[] b = hex16ToByteArray(hexString);
        if(b == null || b.length == 0) {
            return null;
        }
        return Base64.encodeToString(b,Base64.NO_WRAP);
    }


    public static byte[] longToBytes(long num) {
        // Fills from the last index back, so the most significant byte comes first: 258 gives six
        // zero bytes, then 0x01, 0x02.
        byte[] bytes = new byte[8];
        for (int i = 7; i >= 0; i--) {
            //向右移8位
            bytes[i] = (byte) (num & 0xFF);
            // Eight shifts of 8 bits consume all 64 bits, so negative values are encoded fully
            // too.
            num = num >> 8;
        }
        return bytes;
    }

}
