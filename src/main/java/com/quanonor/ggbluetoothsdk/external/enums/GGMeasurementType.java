/*
 * Groups measurement kinds by code: weight and body metrics use 1 and 2, and the other device
 * families use 0x11, 0x21, 0x31 and 0x41.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGMeasurementType {
    GG_MEASUREMENT_UNSET(0),
    GG_WEIGHT_MEASUREMENT(1),
    GG_BODY_METRICS_MEASUREMENT(2),
    GG_BLOOD_PRESSURE_MEASUREMENT(0x11),
    GG_PULSE_OXIMETER_MEASUREMENT(0x21),
    GG_BLOOD_GLUCOSE_METER_MEASUREMENT(0x31),
    GG_HEALTH_THERMOMETER_MEASUREMENT(0x41);

    public final int value;

    GGMeasurementType(int value) {
        this.value = value;
    }

    /**
     * Matching is exact, so 0x12 does not resolve to blood pressure and returns
     * GG_MEASUREMENT_UNSET.
     */
    public static GGMeasurementType fromValue(int value) {
        for (GGMeasurementType item : GGMeasurementType.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_MEASUREMENT_UNSET;
    }
}
