/*
 * Scale models with integer codes 0 to 3. fromValue returns the constant whose value matches, so 3
 * gives GG_BLE_WEIGHING_SCALE_R4, and any code outside 1 to 3, including 0, gives
 * GG_BLE_WEIGHING_SCALE_UNSET.
 */
package com.quanonor.ggbluetoothsdk.internal;

/**
 * <h1>GGBLEWeighingScaleType</h1>
 * All supported scale type enum.
 *
 */
enum GGBLEWeighingScaleType {
    GG_BLE_WEIGHING_SCALE_UNSET(0),
    GG_BLE_WEIGHING_SCALE_A3(1),
    GG_BLE_WEIGHING_SCALE_A6(2),
    GG_BLE_WEIGHING_SCALE_R4(3);

    public final int value;

    /**
     * @param value int
     */
    GGBLEWeighingScaleType(int value) {
        this.value = value;
    }

    public static GGBLEWeighingScaleType fromValue(int value) {
        for (GGBLEWeighingScaleType scaleDeviceType : GGBLEWeighingScaleType.values()) {
            if (scaleDeviceType.value == value) return scaleDeviceType;
        }
        return GG_BLE_WEIGHING_SCALE_UNSET;
    }
}
