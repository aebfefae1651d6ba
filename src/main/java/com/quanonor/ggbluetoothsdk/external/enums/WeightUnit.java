package com.quanonor.ggbluetoothsdk.external.enums;

/**
 * Enum used in {@link com.quanonor.ggbluetoothsdk.external.models.GGIWeightInfo} interface
 */
public enum WeightUnit {
    /**
     *      Unknown unit
     */
    WEIGHT_UNKNOWN(0xFF),
    /**
     *      Unit in kg
     */
    WEIGHT_KILOGRAMS(0x01),
    /**
     *      Unit in lbs
     */
    WEIGHT_POUNDS(0x02),
    /**
     *      Unit in catty
     */
    WEIGHT_CATTY(0x03),
    /**
     *      Unit in stones
     */
    WEIGHT_STONES(0x04),
    /**
     *      Unit in lb oz
     */
    WEIGHT_LB_OZ(0x05);

    public final int value;

    WeightUnit(int value) {
        this.value = value;
    }

    /**
     * Scans values() for the first matching code, so codes must stay unique. 0x00 and any other
     * unlisted code give WEIGHT_UNKNOWN rather than throwing.
     */
    public static WeightUnit fromValue(int value) {
        WeightUnit result = WEIGHT_UNKNOWN;

        for (WeightUnit u : WeightUnit.values()) {
            if (u.value == value) {
                result = u;
                break;
            }
        }

        return result;
    }
}
