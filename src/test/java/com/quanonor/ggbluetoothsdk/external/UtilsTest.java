/*
 * Checks Utils' byte, hex, UUID, IEEE 11073 FLOAT and weight helpers on small fixed inputs with
 * known results.
 */
package com.quanonor.ggbluetoothsdk.external;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.UUID;
import org.junit.Test;

public class UtilsTest {
    @Test
    public void hexAndByteHelpers() {
        byte[] data = {0x0A, (byte) 0xFF, 0x10};
        assertEquals("0AFF10", Utils.byteArrayToHexString(data));
        // Parsing accepts lower-case hex, while printing gives upper case.
        assertArrayEquals(data, Utils.hexStringToByteArray("0aff10"));
        assertEquals("AA:BB:CC:DD:EE:FF", Utils.formatMACAddress("AABBCCDDEEFF", ':'));
        // Only trailing zero bytes go; the zero between A and B stays.
        assertArrayEquals(new byte[]{'A', 0, 'B'}, Utils.trim(new byte[]{'A', 0, 'B', 0, 0}));
        // intToBytes puts the most significant byte first, so reversing it yields 4, 3, 2, 1.
        byte[] reversed = Utils.intToBytes(0x01020304);
        Utils.reverseByteArray(reversed);
        assertArrayEquals(new byte[]{4, 3, 2, 1}, reversed);
    }

    @Test
    public void uuidHelpers() {
        // The short code is zero-padded to 0a01 and placed into the Bluetooth base UUID.
        assertEquals(UUID.fromString("00000a01-0000-1000-8000-00805f9b34fb"), Utils.uuidFromShortCode16("a01"));
        UUID uuid = UUID.fromString("0d005750-c36b-11e3-9c1a-0800200c9a66");
        assertEquals(uuid, Utils.convertBytesToUUID(Utils.hexStringToByteArray("0d005750c36b11e39c1a0800200c9a66")));
    }

    @Test
    public void floatFromByteArrayReadsIeee11073Float() {
        // Mantissa 0x0002D5 = 725 from the first three bytes, exponent 0xFF = −1, giving 72.5.
        assertEquals(72.5f, Utils.floatFromByteArray(new byte[]{(byte) 0xD5, 0x02, 0x00, (byte) 0xFF}), 0.001f);
        // Mantissa 0xFFFFF1 is −15 as a signed 24-bit value; with exponent −1 that gives −1.5.
        assertEquals(-1.5f, Utils.floatFromByteArray(new byte[]{(byte) 0xF1, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF}), 0.001f);
    }

    @Test
    public void weightConversions() {
        assertEquals(72.34f, Utils.convertKgIntToKgFloat(7234, 2), 0.0001f);
        assertEquals(7.234, Utils.convertKgIntToKgDouble(7234, 3), 1e-9);
        // 7000 is hundredths of a kilogram, 70.00 kg, about 154.32 lb; the next line converts
        // back.
        assertEquals(154.32, Utils.convertKgIntToLbDouble(7000), 0.01);
        assertEquals(70.0, Utils.convertLbIntToKgDouble(15432), 0.01);
        assertEquals(154.32f, Utils.convertLbIntToLbFloat(15432), 0.0001f);
        assertEquals(23.5f, Utils.round(23.53f, 1), 0.0001f);
    }
}
