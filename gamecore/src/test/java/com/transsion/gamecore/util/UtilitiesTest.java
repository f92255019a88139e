/*
 * Round-trips values through EncryptSP, DataParse's request and response format, and order-id
 * encryption. It then checks MD5, the hex helpers and SystemPropertiesProxy against known values.
 * EncryptSP writes are read back through the GameAdConfig SharedPreferences file, where, as the
 * comment below says, its values land in this environment.
 */
package com.transsion.gamecore.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.reflect.TypeToken;
import com.transsion.gamecore.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemProperties;

import java.io.File;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

import javax.crypto.Cipher;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void storageAndCipherRoundTrips() throws Exception {
        TestSupport.init("debug");
        // MMKV can't load its native library here: EncryptSP keeps its values in SharedPreferences
        EncryptSP.putString("s", "v");
        EncryptSP.putInt("i", 3);
        EncryptSP.putBoolean("b", true);
        SharedPreferences sp = app.getSharedPreferences("GameAdConfig", Context.MODE_PRIVATE);
        assertEquals("v", sp.getString("s", null));
        assertEquals(3, EncryptSP.getInt("i", 0));
        assertTrue(EncryptSP.getBoolean("b", false));
        // After remove, the one-argument getString gives an empty string, while the form taking a
        // default gives that default, null.
        EncryptSP.remove("s");
        assertEquals("", EncryptSP.getString("s"));
        assertNull(EncryptSP.getString("s", null));

        // requestFormat wraps the map into an encrypted param; feeding that param to responseParse
        // gives the map back, or its JSON text when String is asked for.
        String param = DataParse.requestFormat(Map.of("uuid", "u1")).requestFormat.param;
        Type mapType = new TypeToken<Map<String, String>>() { }.getType();
        assertEquals(Map.of("uuid", "u1"), DataParse.responseParse(mapType, param, null));
        assertEquals("{\"uuid\":\"u1\"}", DataParse.responseParse(String.class, param, null));
        // A base64 string that is not valid ciphertext gives null rather than throwing.
        assertNull(DataParse.responseParse(mapType, "bm90IGNpcGhlcg==", null));
        // A null map gives a null param.
        assertNull(DataParse.requestFormat(null).requestFormat.param);

        byte[] orderId = "order-42".getBytes(StandardCharsets.UTF_8);
        byte[] sealed = DataParse.handleOrderId(orderId, Cipher.ENCRYPT_MODE);
        // Encryption changes the bytes and decryption restores them; null input gives null.
        assertFalse(Arrays.equals(orderId, sealed));
        assertArrayEquals(orderId, DataParse.handleOrderId(sealed, Cipher.DECRYPT_MODE));
        assertNull(DataParse.handleOrderId(null, Cipher.ENCRYPT_MODE));
    }

    @Test
    public void digestsHexAndSystemProperties() throws Exception {
        // MD5 of the string abc, expected both for the string and for a file holding the same
        // bytes.
        String abc = "900150983cd24fb0d6963f7d28e17f72";
        assertEquals(abc, MD5Utils.md5("abc"));
        File file = new File(app.getFilesDir(), "abc.txt");
        Files.write(file.toPath(), "abc".getBytes(StandardCharsets.UTF_8));
        assertEquals(abc, MD5Utils.getFileMd5(file.getPath()));
        // A directory or an empty path gives null.
        assertNull(MD5Utils.getFileMD5(app.getFilesDir()));
        assertNull(MD5Utils.getFileMd5(""));

        // The byte -1 is 0xff, so 0x1a and -1 give lowercase 1aff.
        assertEquals("1aff", HexUtil.byteArrayToHex16(new byte[]{0x1a, -1}));
        assertEquals("1aff", HexEncoder.toHex(new byte[]{0x1a, -1}));
        // An empty array gives null, not an empty string.
        assertNull(HexEncoder.toHex(new byte[0]));
        // Odd-length hex is read with an implied leading zero and case is ignored: aBc gives 0x0a,
        // 0xbc.
        assertArrayEquals(new byte[]{0x0a, (byte) 0xbc}, HexUtil.hex16ToByteArray("aBc"));
        // A non-hex digit gives null.
        assertNull(HexUtil.hex16ToByteArray("0g"));
        // 1AFF is the bytes 0x1a 0xff, whose base64 is Gv8=; empty input gives null.
        assertEquals("Gv8=", HexUtil.hex16ToBase64("1AFF"));
        assertNull(HexUtil.hex16ToBase64(""));
        // 258 is 0x0102, written big-endian over eight bytes.
        assertArrayEquals(new byte[]{0, 0, 0, 0, 0, 0, 1, 2}, HexUtil.longToBytes(258));

        // Unset keys give an empty string or the default that was passed.
        assertEquals("", SystemPropertiesProxy.get(app, "test.unset"));
        assertEquals("d", SystemPropertiesProxy.get(app, "test.unset", "d"));
        assertEquals(5, (int) SystemPropertiesProxy.getInt(app, "test.unset", 5));
        assertEquals(6L, (long) SystemPropertiesProxy.getLong(app, "test.unset", 6L));
        assertTrue(SystemPropertiesProxy.getBoolean(app, "test.unset", true));
        // Once overridden, the string value 12 is parsed for both the int and the long getters.
        ShadowSystemProperties.override("test.set", "12");
        assertEquals("12", SystemPropertiesProxy.get(app, "test.set", "d"));
        assertEquals(12, (int) SystemPropertiesProxy.getInt(app, "test.set", 5));
        assertEquals(12L, (long) SystemPropertiesProxy.getLong(app, "test.set", 6L));
    }
}
