/*
 * Temperature unit codes. fromValue scans values() for the first constant whose value matches and
 * returns TEMPERATURE_UNKNOWN when none does. For example, 0x02 gives UNKNOWN, while 0x00 means
 * Celsius, not unset.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

/**
 * Enum used in {@link com.quanonor.ggbluetoothsdk.external.models.GGIHealthTemperatureInfo} interface
 */
public enum TemperatureUnit {
    TEMPERATURE_UNKNOWN(0xFF),

    TEMPERATURE_CELSIUS(0x00),
    TEMPERATURE_FAHRENHEIT(0x01);

    public final int value;

    TemperatureUnit(int value) {
        this.value = value;
    }

    public static TemperatureUnit fromValue(int value) {
        TemperatureUnit result = TEMPERATURE_UNKNOWN;

        for (TemperatureUnit t : TemperatureUnit.values()) {
            if (t.value == value) {
                result = t;
                break;
            }
        }

        return result;
    }
}
