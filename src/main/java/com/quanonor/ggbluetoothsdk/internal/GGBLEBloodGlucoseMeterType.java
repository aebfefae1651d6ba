/*
 * Lists blood glucose meter models with their integer codes. fromValue searches the constants for
 * a matching code and returns GG_BLE_BGM_UNSET when none matches, so code 1, which no constant
 * uses, gives unset while 2 gives GG_BLE_BGM_TK.
 */
package com.quanonor.ggbluetoothsdk.internal;

/**
 * <h1>GGBLEBloodGlucoseMeterType</h1>
 * All supported blood glucose meter type enum.
 *
 */
enum GGBLEBloodGlucoseMeterType {
    GG_BLE_BGM_UNSET(0),
    GG_BLE_BGM_TK(2);

    public final int value;

    /**
     * @param value int
     */
    GGBLEBloodGlucoseMeterType(int value) {
        this.value = value;
    }

    public static GGBLEBloodGlucoseMeterType fromValue(int value) {
        for (GGBLEBloodGlucoseMeterType bgmDeviceType : GGBLEBloodGlucoseMeterType.values()) {
            if (bgmDeviceType.value == value) return bgmDeviceType;
        }
        return GG_BLE_BGM_UNSET;
    }
}
