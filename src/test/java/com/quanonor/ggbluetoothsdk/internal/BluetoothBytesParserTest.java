/*
 * Exercises BluetoothBytesParser as a cursor over a byte buffer. Reads of integers, IEEE 11073
 * floats and strings advance an offset, and writes append at it. Byte order is little-endian
 * unless one is given. Also checks the CRC-16/MODBUS check value and two GGHeartRateStatus codes.
 */
package com.quanonor.ggbluetoothsdk.internal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import org.junit.Test;

public class BluetoothBytesParserTest {
    /**
     * Lets the tests write byte values above 0x7F without a cast on each.
     */
    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) result[i] = (byte) values[i];
        return result;
    }

    @Test
    public void readsIntegersInEitherByteOrderLittleEndianByDefault() {
        BluetoothBytesParser le = new BluetoothBytesParser(bytes(0x34, 0x12, 0x78, 0x56, 0x34, 0x12, 0xFF));
        assertEquals(0x1234, (int) le.getIntValue(BluetoothBytesParser.FORMAT_UINT16));
        assertEquals(0x12345678, (int) le.getIntValue(BluetoothBytesParser.FORMAT_UINT32));
        // The last byte, 0xFF, read as signed, gives −1.
        assertEquals(-1, (int) le.getIntValue(0x21));   // SINT8
        // 2 + 4 + 1 bytes have been read, so the offset sits at the buffer's end, 7.
        assertEquals(7, le.getOffset());

        BluetoothBytesParser be = new BluetoothBytesParser(bytes(0x12, 0x34, 0x56, 0xFF, 0xFE), ByteOrder.BIG_ENDIAN);
        assertEquals(0x123456, (int) be.getIntValue(BluetoothBytesParser.FORMAT_UINT24));
        // 0xFF 0xFE big-endian is 0xFFFE, which is −2 as a signed 16-bit value.
        assertEquals(-2, (int) be.getIntValue(0x22));   // SINT16
    }

    @Test
    public void readsIeee11073Floats() {
        // FLOAT: mantissa 365, exponent -1; SFLOAT 0xF0D2: exponent -1, mantissa 210
        BluetoothBytesParser parser = new BluetoothBytesParser(bytes(0x6D, 0x01, 0x00, 0xFF, 0xD2, 0xF0));
        assertEquals(36.5f, parser.getFloatValue(BluetoothBytesParser.FORMAT_FLOAT), 0.001f);
        assertEquals(21.0f, parser.getFloatValue(BluetoothBytesParser.FORMAT_SFLOAT), 0.001f);
    }

    @Test
    public void writesAppendAtTheOffsetAndGetValueReturnsTheWholeBuffer() {
        BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
        parser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);
        parser.setIntValue(0x08, BluetoothBytesParser.FORMAT_UINT8);
        parser.setIntValue(0x000A, BluetoothBytesParser.FORMAT_UINT16);
        parser.setByteArray(bytes(0xAA));
        // A write at an explicit offset overwrites byte 1 (0x08 becomes 0x12) rather than
        // inserting, so the buffer stays five bytes long.
        parser.setIntValue(0x12, BluetoothBytesParser.FORMAT_UINT8, 1);
        assertArrayEquals(bytes(0x10, 0x12, 0x00, 0x0A, 0xAA), parser.getValue());

        BluetoothBytesParser le = new BluetoothBytesParser();
        le.setIntValue(0x01020304, BluetoothBytesParser.FORMAT_UINT32);
        le.setString("ab");
        // Little-endian by default, so the int lands as 4, 3, 2, 1; setString then appends the
        // characters' bytes.
        assertArrayEquals(bytes(4, 3, 2, 1, 'a', 'b'), le.getValue());
        assertEquals(0x04030201, BluetoothBytesParser.swapInt(0x01020304));
    }

    @Test
    public void stringsAndOffsets() {
        BluetoothBytesParser parser = new BluetoothBytesParser("net\0AB".getBytes(StandardCharsets.UTF_8));
        // Reads up to the 0 byte and steps past it, leaving the offset at 4, the start of AB.
        assertEquals("net", parser.getStringValueTill(0));
        assertEquals(4, parser.getOffset());
        parser.addOffset(1);
        // checkByte peeks without advancing: after stepping back one, the two-byte read still
        // starts at A.
        assertEquals('B', (byte) parser.checkByte());
        parser.addOffset(-1);
        assertEquals("AB", parser.getStringValueOfLength(2));
        // At the buffer's end, checkByte gives null rather than throwing.
        assertNull(parser.checkByte());
        // Reads from the given index to the end, regardless of the cursor, which is at 6 here.
        assertEquals("AB", parser.getStringValue(4));
    }

    @Test(expected = ArrayIndexOutOfBoundsException.class)
    public void readingPastTheEndThrows() {
        // A UINT16 read needs two bytes but only one is there; the parser throws rather than
        // returning null.
        new BluetoothBytesParser(bytes(1)).getIntValue(BluetoothBytesParser.FORMAT_UINT16);
    }

    @Test
    public void crc16ModbusCheckValue() {
        // 0x4B37 is the standard CRC-16/MODBUS check value for the ASCII digits 1 to 9.
        assertEquals(0x4B37, CRC16MODBUS.calc("123456789".getBytes(StandardCharsets.US_ASCII)));
    }

    @Test
    public void heartRateFailedCodeIsDistinct() {
        // Code 3 must map to its own failed status, distinct from code 2's measured status.
        assertEquals(GGHeartRateStatus.GG_HEART_RATE_MEASURE_FAILED, GGHeartRateStatus.fromValue(3));
        assertEquals(GGHeartRateStatus.GG_HEART_RATE_MEASURED, GGHeartRateStatus.fromValue(2));
    }
}
