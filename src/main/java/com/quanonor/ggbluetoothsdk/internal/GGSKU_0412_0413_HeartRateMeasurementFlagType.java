/*
 * Maps a raw heart rate status code to a named state by scanning the constants in fromValue. A
 * code outside 0x00 to 0x03, such as 0x07, yields GG_HEART_RATE_UNMEASURED, the same as a genuine
 * 0x00.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGSKU_0412_0413_HeartRateMeasurementFlagType {
    GG_HEART_RATE_UNMEASURED(0x00),
    GG_HEART_RATE_BEING_UNMEASURED(0x01),
    GG_HEART_RATE_MEASURED(0x02),
    GG_HEART_RATE_MEASURE_FAILED(0x03);

    public final int value;
    private GGSKU_0412_0413_HeartRateMeasurementFlagType(int value) {
        this.value = value;
    }

    public static GGSKU_0412_0413_HeartRateMeasurementFlagType fromValue(final int v) {
        for(GGSKU_0412_0413_HeartRateMeasurementFlagType s: values()) {
            if (s.value == v) {
                return s;
            }
        }
        return GG_HEART_RATE_UNMEASURED;
    }
}
