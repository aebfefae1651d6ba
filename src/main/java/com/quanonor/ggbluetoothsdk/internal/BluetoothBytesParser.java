package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/**
 * Reads and writes values in a byte buffer at a moving offset. Formats are Android's FORMAT_*
 * codes: the low nibble is the size in bytes, 0x2x marks a signed integer. Little-endian unless
 * told otherwise. Reading past the end throws.
 */
class BluetoothBytesParser {
    static final int FORMAT_UINT8 = BluetoothGattCharacteristic.FORMAT_UINT8;
    static final int FORMAT_UINT16 = BluetoothGattCharacteristic.FORMAT_UINT16;
    static final int FORMAT_UINT24 = 0x13;
    static final int FORMAT_UINT32 = BluetoothGattCharacteristic.FORMAT_UINT32;
    static final int FORMAT_SFLOAT = BluetoothGattCharacteristic.FORMAT_SFLOAT;
    static final int FORMAT_FLOAT = BluetoothGattCharacteristic.FORMAT_FLOAT;

    private byte[] value;
    private int offset = 0;
    private ByteOrder byteOrder;

    BluetoothBytesParser() { this(new byte[0], ByteOrder.LITTLE_ENDIAN); }

    BluetoothBytesParser(byte[] value) { this(value, ByteOrder.LITTLE_ENDIAN); }

    BluetoothBytesParser(ByteOrder byteOrder) { this(new byte[0], byteOrder); }

    BluetoothBytesParser(byte[] value, ByteOrder byteOrder) {
        this.value = value;
        this.byteOrder = byteOrder;
    }

    /** Reads an integer of the given format and moves past it. */
    Integer getIntValue(int formatType) {
        int size = formatType & 0x0F;
        long raw = read(size);
        if ((formatType & 0xF0) == 0x20) {
            int shift = 64 - 8 * size;
            raw = (raw << shift) >> shift;
        }
        return (int) raw;
    }

    /** Reads an IEEE-11073 SFLOAT (4-bit exponent, 12-bit mantissa) or FLOAT (8-bit, 24-bit). */
    Float getFloatValue(int formatType) {
        int size = formatType & 0x0F;
        long raw = read(size);
        int mantissaBits = size == 2 ? 12 : 24;
        int mantissa = (int) (raw << (32 - mantissaBits)) >> (32 - mantissaBits);
        int exponent = (int) (raw << (32 - 8 * size)) >> (32 - 8 * size + mantissaBits);
        return (float) (mantissa * Math.pow(10, exponent));
    }

    byte[] getByteArray(int length) {
        if (offset + length > value.length) {
            throw new ArrayIndexOutOfBoundsException("read past the end");
        }
        byte[] result = Arrays.copyOfRange(value, offset, offset + length);
        offset += length;
        return result;
    }

    /** The string from the given offset to the end, without trailing zero bytes. */
    String getStringValue(int index) {
        offset = index;
        int end = value.length;
        while (end > index && value[end - 1] == 0) end--;
        return getStringValueOfLength(end - index);
    }

    String getStringValueOfLength(int length) {
        return new String(getByteArray(length), StandardCharsets.UTF_8);
    }

    /** The string up to the terminator or the end; the terminator is consumed. */
    String getStringValueTill(int terminator) {
        int end = offset;
        while (end < value.length && value[end] != (byte) terminator) end++;
        String result = getStringValueOfLength(end - offset);
        if (offset < value.length) offset++;
        return result;
    }

    /** The byte at the offset, without moving; null at the end. */
    Byte checkByte() {
        return offset < value.length ? value[offset] : null;
    }

    int getLength() { return value.length; }

    int getOffset() { return offset; }

    void setOffset(int offset) { this.offset = offset; }

    void addOffset(int delta) { offset += delta; }

    void setByteOrder(ByteOrder byteOrder) { this.byteOrder = byteOrder; }

    /** Writes an integer at the offset, growing the buffer, and moves past it. */
    void setIntValue(int intValue, int formatType) {
        setIntValue(intValue, formatType, offset);
    }

    void setIntValue(int intValue, int formatType, int index) {
        int size = formatType & 0x0F;
        byte[] bytes = new byte[size];
        for (int i = 0; i < size; i++) {
            int pos = byteOrder == ByteOrder.LITTLE_ENDIAN ? i : size - 1 - i;
            bytes[pos] = (byte) (intValue >> (8 * i));
        }
        offset = index;
        setByteArray(bytes);
    }

    void setByteArray(byte[] bytes) {
        if (offset + bytes.length > value.length) {
            value = Arrays.copyOf(value, offset + bytes.length);
        }
        System.arraycopy(bytes, 0, value, offset, bytes.length);
        offset += bytes.length;
    }

    void setString(String string) {
        setByteArray(string.getBytes(StandardCharsets.UTF_8));
    }

    /** The whole buffer. */
    byte[] getValue() { return value; }

    private long read(int size) {
        byte[] bytes = getByteArray(size);
        long result = 0;
        for (int i = 0; i < size; i++) {
            int pos = byteOrder == ByteOrder.LITTLE_ENDIAN ? i : size - 1 - i;
            result |= (long) (bytes[pos] & 0xFF) << (8 * i);
        }
        return result;
    }

    static String bytes2String(byte[] bytes) {
        if (bytes == null) return "null";
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) sb.append(String.format("%02x", b & 0xFF));
        return sb.toString();
    }

    /** Reverses the byte order of a 32-bit value. */
    static int swapInt(int value) {
        return Integer.reverseBytes(value);
    }
}
