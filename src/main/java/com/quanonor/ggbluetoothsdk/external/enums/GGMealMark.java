/*
 * Encodes the meal mark attached to a glucose reading as a byte code.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGMealMark {
    MEAL_MARK_UNKNOWN(0xFF),
    MEAL_MARK_FPG(0X11),
    MEAL_MARK_PPG(0X22);

    public final int value;

    GGMealMark(int value) {
        this.value = value;
    }

    /**
     * Only 0x11 and 0x22 match; any other byte returns MEAL_MARK_UNKNOWN.
     */
    public static GGMealMark fromValue(int value) {
        for (GGMealMark item : GGMealMark.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return MEAL_MARK_UNKNOWN;
    }
}
