/*
 * Thermometer models keyed by integer code. fromValue checks each constant in turn and returns
 * GG_BLE_THERMOMETER_UNSET when no code matches, so 1 gives GG_BLE_THERMOMETER_OPEN and 2 gives
 * unset.
 */
package com.quanonor.ggbluetoothsdk.internal;

/**
 * <h1>GGBLEThermometerType</h1>
 *
 */
enum GGBLEThermometerType {
    GG_BLE_THERMOMETER_UNSET(0),
    GG_BLE_THERMOMETER_OPEN(1);

    public final int value;

    /**
     * @param value int
     */
    GGBLEThermometerType(int value) {
        this.value = value;
    }

    public static GGBLEThermometerType fromValue(int value) {
        for (GGBLEThermometerType ggDeviceType : GGBLEThermometerType.values()) {
            if (ggDeviceType.value == value) return ggDeviceType;
        }
        return GG_BLE_THERMOMETER_UNSET;
    }
}
