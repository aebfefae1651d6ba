/*
 * Lists thermometer error conditions: 0–2 for reading limits and 10 for low battery.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGThermometerErrorCode {
    GG_THERMOMETER_ERROR_HI(0),
    GG_THERMOMETER_ERROR_LOW(1),
    GG_THERMOMETER_ERROR_OUT_OF_RANGE(2),
    GG_THERMOMETER_ERROR_LOW_BATTERY(10), // low battery warning
    GG_THERMOMETER_ERROR_UNSET(0xFF);

    public final int value;

    GGThermometerErrorCode(int value) {
        this.value = value;
    }

    /**
     * A code of 0 maps to the HI error, not to unset. Codes 3–9 and any other unlisted value
     * return GG_THERMOMETER_ERROR_UNSET.
     */
    public static GGThermometerErrorCode fromValue(int value) {
        for (GGThermometerErrorCode item : GGThermometerErrorCode.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_THERMOMETER_ERROR_UNSET;
    }
}
