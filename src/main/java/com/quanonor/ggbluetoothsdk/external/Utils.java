package com.quanonor.ggbluetoothsdk.external;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Byte, time, weight and UUID helpers used by the SDK and the plugin
 */
public class Utils {
    private static final double KG_PER_LB = 0.45359237;

    // ---- Hex and bytes ----

    /** Upper-case hex, two digits a byte, no separator. */
    public static String byteArrayToHexString(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte[] hexStringToByteArray(String hex) {
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    /** Reverses the array in place. */
    public static void reverseByteArray(byte[] array) {
        for (int i = 0, j = array.length - 1; i < j; i++, j--) {
            byte tmp = array[i];
            array[i] = array[j];
            array[j] = tmp;
        }
    }

    /** Drops the zero bytes that pad the end of a value. */
    public static byte[] trim(byte[] bytes) {
        int end = bytes.length;
        while (end > 0 && bytes[end - 1] == 0) {
            end--;
        }
        return Arrays.copyOf(bytes, end);
    }

    public static byte[] concatArrays(byte[] first, byte[] second) {
        byte[] result = Arrays.copyOf(first, first.length + second.length);
        System.arraycopy(second, 0, result, first.length, second.length);
        return result;
    }

    public static byte[] addByteArray(byte[] first, byte[] second) {
        return concatArrays(first, second);
    }

    /** Four bytes, most significant first. */
    public static byte[] intToBytes(int value) {
        return ByteBuffer.allocate(4).putInt(value).array();
    }

    /** "AABBCCDDEEFF" becomes "AA:BB:CC:DD:EE:FF" with ':' as separator. */
    public static String formatMACAddress(String hex, char separator) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) sb.append(separator);
            sb.append(hex, i, Math.min(i + 2, hex.length()));
        }
        return sb.toString();
    }

    /** A 16-bit UUID in hex (zero padding optional) on the Bluetooth base UUID. */
    public static UUID uuidFromShortCode16(String shortCode) {
        String code = ("0000" + shortCode).substring(shortCode.length());
        return UUID.fromString("0000" + code + "-0000-1000-8000-00805f9b34fb");
    }

    /** 16 bytes, most significant first. */
    public static UUID convertBytesToUUID(byte[] bytes) {
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        return new UUID(buffer.getLong(), buffer.getLong());
    }

    /**
     * 4-byte little-endian IEEE-11073 FLOAT: a signed 24-bit mantissa and a signed 8-bit
     * exponent of ten, the 32-bit form of the SFLOAT the A3 scale decodes itself.
     */
    public static float floatFromByteArray(byte[] value) {
        int mantissa = (value[0] & 0xFF) | ((value[1] & 0xFF) << 8) | (value[2] << 16);
        int exponent = value[3];
        return (float) (mantissa * Math.pow(10, exponent));
    }

    /**
     * Combines the 4-byte password and the 4-byte random number of the device into the code that
     * confirms pairing: byte-wise XOR.
     */
    public static byte[] createVerificationCode(byte[] password, byte[] random) {
        byte[] code = new byte[password.length];
        for (int i = 0; i < code.length; i++) {
            code[i] = (byte) (password[i] ^ random[i]);
        }
        return code;
    }

    // ---- Time ----

    public static long getCurrentTime() {
        return System.currentTimeMillis();
    }

    public static long getUTCTimeInMillis() {
        return System.currentTimeMillis();
    }

    public static long getUTCTimeInSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /** Local time minus UTC, now. */
    public static int getTimeZoneInSeconds() {
        return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000;
    }

    public static int getTimeZoneInMinutes() {
        return getTimeZoneInSeconds() / 60;
    }

    /**
     * Whole hours of the local offset, with 0x80 added west of UTC (the sign and magnitude the
     * R4 time command also uses).
     */
    public static int getA6TimeZoneFlag() {
        int minutes = getTimeZoneInMinutes();
        return (minutes < 0 ? 0x80 : 0) + Math.abs(minutes) / 60;
    }

    /**
     * Offset in minutes of a time zone index: the index counts quarter hours from UTC.
     */
    public static int getR4TimeZone(int index) {
        return index * 15;
    }

    public static Timer setTimeout(TimerTask task, int delayMs) {
        Timer timer = new Timer();
        timer.schedule(task, delayMs);
        return timer;
    }

    public static Timer setInterval(TimerTask task, int delayMs, int periodMs) {
        Timer timer = new Timer();
        timer.schedule(task, delayMs, periodMs);
        return timer;
    }

    // ---- Numbers ----

    /** Rounds half up to the given number of decimal places. */
    public static float round(float value, int places) {
        double factor = Math.pow(10, places);
        return (float) (Math.round(value * factor) / factor);
    }

    /** The weight in units of 10^-precision kg, in kg. */
    public static float convertKgIntToKgFloat(int value, int precision) {
        return (float) convertKgIntToKgDouble(value, precision);
    }

    public static double convertKgIntToKgDouble(int value, int precision) {
        return value / Math.pow(10, precision);
    }

    /** Hundredths of a kg, in lb. */
    public static float convertKgIntToLbFloat(int value) {
        return (float) convertKgIntToLbDouble(value);
    }

    public static double convertKgIntToLbDouble(int value) {
        return value / 100.0 / KG_PER_LB;
    }

    /** Hundredths of a lb, in kg. */
    public static float convertLbIntToKgFloat(int value) {
        return (float) convertLbIntToKgDouble(value);
    }

    public static double convertLbIntToKgDouble(int value) {
        return value / 100.0 * KG_PER_LB;
    }

    /** Hundredths of a lb, in lb. */
    public static float convertLbIntToLbFloat(int value) {
        return (float) convertLbIntToLbDouble(value);
    }

    public static double convertLbIntToLbDouble(int value) {
        return value / 100.0;
    }
}
