/*
 * Pulse oximeter models keyed by integer code. fromValue returns the constant whose value matches,
 * so 1 gives GG_BLE_PULSE_OXIMETER_003, and any unmatched code gives GG_BLE_PULSE_OXIMETER_UNSET.
 */
package com.quanonor.ggbluetoothsdk.internal;

/**
 * <h1>GGBLEPulseOximeterType</h1>
 *
 */
enum GGBLEPulseOximeterType {
    GG_BLE_PULSE_OXIMETER_UNSET(0),
    GG_BLE_PULSE_OXIMETER_003(1);

    public final int value;

    /**
     * @param value int
     */
    GGBLEPulseOximeterType(int value) {
        this.value = value;
    }

    public static GGBLEPulseOximeterType fromValue(int value) {
        for (GGBLEPulseOximeterType ggDeviceType : GGBLEPulseOximeterType.values()) {
            if (ggDeviceType.value == value) return ggDeviceType;
        }
        return GG_BLE_PULSE_OXIMETER_UNSET;
    }
}
