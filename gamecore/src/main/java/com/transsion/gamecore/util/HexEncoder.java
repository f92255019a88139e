/*
 * Turns a byte array into a lowercase hexadecimal string, two characters per byte.
 */
package com.transsion.gamecore.util;

/**
 * Encode the input into HEX(base 16)
 */
public final class HexEncoder {
    public static String toHex(byte[] input) {
        // Null and empty input both give null, not an empty string.
        if (input == null || input.length == 0) {
            return null;
        }
        StringBuilder stringBuilder = new StringBuilder();
        final int lowMask = 0x0f;
        final int highMask = 0xf0;
        for (byte b : input) {
            // Masking keeps bits 4 to 7 only, so byte 0xA7 gives high 10 ('a') and low 7, making
            // "a7".
            int high = (b & highMask) >> 4;
            int low = b & lowMask;
            stringBuilder.append("0123456789abcdef".charAt(high));
            stringBuilder.append("0123456789abcdef".charAt(low));
        }
        return stringBuilder.toString();
    }
}
