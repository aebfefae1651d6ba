package com.quanonor.ggbluetoothsdk.internal;

/**
 * CRC-16/MODBUS (reflected polynomial 0xA001, initial value 0xFFFF) for the glucose meter's frames.
 */
class CRC16MODBUS {
    static int calc(byte[] data) {
        int crc = 0xFFFF;
        for (byte b : data) {
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0xA001 : crc >>> 1;
            }
        }
        return crc;
    }

    /**
     * One byte of the CRC as it goes into the frame. A byte already holds two base-16 digits and
     * the caller has room for one byte a call, so the value goes out as it is.
     */
    static byte byteToBase16(byte value) {
        return value;
    }
}
