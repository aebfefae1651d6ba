package com.quanonor.ggbluetoothsdk.external.enums;

/**
 * Value 0 means no device type. Real types are 1 to 6.
 */
public enum GGBLEDeviceType {
    GG_DEVICE_UNSET(0),
    GG_WEIGHING_SCALE_DEVICE(1),    // for weight scale devices
    GG_BPM_DEVICE(2),    // for blood pressure devices
    GG_PULSE_OXIMETER_DEVICE(3),    // for pulse oximeter devices
    GG_BGM_DEVICE(4),    // for blood glucose meter devices
    GG_HEALTH_THERMOMETER_DEVICE(5),    // for health thermometer devices
    GG_BABY_SCALE_DEVICE(6);    // for baby scale devices

    public final int value;

    GGBLEDeviceType(int value) {
        this.value = value;
    }

    /**
     * Anything outside 1 to 6 falls back to GG_DEVICE_UNSET rather than null.
     */
    public static GGBLEDeviceType fromValue(int value) {
        for (GGBLEDeviceType item : GGBLEDeviceType.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_DEVICE_UNSET;
    }
}
