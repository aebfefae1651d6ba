/*
 * Selects a 12-hour or 24-hour clock display, with 0 meaning unset.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGTimeDisplayType {
    GG_TIME_DISPLAY_UNSET(0),
    GG_TIME_DISPLAY_12_HRS(1),
    GG_TIME_DISPLAY_24_HRS(2);

    public final int value;

    GGTimeDisplayType(int value) {
        this.value = value;
    }

    /**
     * The fallback is also value 0, so an explicit 0 and an unknown value such as 3 both give
     * UNSET.
     */
    public static GGTimeDisplayType fromValue(int value) {
        for (GGTimeDisplayType item : GGTimeDisplayType.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_TIME_DISPLAY_UNSET;
    }
}
