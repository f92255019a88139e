/*
 * Converts between byte arrays and lowercase hex strings, from hex to Base64, and from a long to
 * its eight big-endian bytes.
 */
package com.transsion.gamecore.util;

import android.util.Base64;

import java.util.regex.Pattern;

public class HexUtil {

    private static final String HEX_16 = "0123456789abcdef";
    private static final String HEX_36 = "0123456789abcdefghizklmnopqrstuvwxyz";

    public static String byteArrayToHex16(byte[] bts) {
        if (bts == null || bts.length == 0) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        int bit = 0xf0;
        int bit2 = 0xf;
        for (byte bt : bts) {
            // Each byte gives two lowercase digits, high nibble first, so 0xA3 becomes "a3". The
            // masks drop the sign-extended bits, so negative bytes work too.
            int high = (bt & bit) >> 4;
            int low = bt & bit2;
            sb.append(HEX_16.charAt(high));
            sb.append(HEX_16.charAt(low));
        }
        return sb.toString();
    }

    public static byte[] hex16ToByteArray(String macStr) {
        String str = macStr;
        if (str == null) {
            return null;
        }
        // Non-hex input and the empty string both return null, because the pattern needs at least
        // one digit.
        if (!Pattern.matches("[0-9a-fA-F]+", str)) {
            return null;
        }
        // 判断奇数偶数，位运算，效率高
        if ((str.length() & 0x1) == 1) {
            // Odd-length input gets a leading zero, so "abc" becomes the bytes 0x0a and 0xbc.
            str = "0" + str;
        }
        // Lowercasing lets uppercase digits be found in HEX_16.
        str = str.toLowerCase();
        char[] charArray = str.toCharArray();
        byte[] byteArray = new byte[charArray.length >> 1];
        for (int i = 0, j = 0, l = charArray.length; i < l; i++, j++) {
            byteArray[j] = (byte) (HEX_16.indexOf(charArray[i]) << 4);
            i++;
            byteArray[j] = (byte) (byteArray[j] + HEX_16.indexOf(charArray[i]));
        }
        return byteArray;
    }

    /**
     * 16进制字符串转，Base64格式字符串
     *
     * @param text 不定长度
     */
    public static String hex16ToBase64(String text) {
        byte[] bytes = hex16ToByteArray(text);
        // Returns null for invalid or empty hex, because it cannot be decoded.
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        //URL_SAFE、NO_WRAP、NO_PADDING对应的值是8、2、1，Base64.NO_WRAP
        String s = Base64.encodeToString(bytes, Base64.NO_WRAP);
        return s;
    }

    public static byte[] longToBytes(long x) {
        byte[] buffer = new byte[8];
        for (int i = buffer.length - 1; i >= 0; i--) {
            // The lowest byte goes last, so 0x0102 yields six zero bytes followed by 0x01 and
            // 0x02. The signed shift fills with ones, so a negative value gives leading 0xff
            // bytes.
            buffer[i] = (byte) x;
            x >>= 8;
        }
        return buffer;
    }
}
