/*
 * Maps a raw status code for this measurement to a named state through a linear search in
 * fromValue. Any unknown code, for example 0x05, returns GG_ACCU_CHECK_UNMEASURED, so it cannot be
 * told apart from a real 0x00.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGSKU_0412_0413_AccucheckMeasurementFlagType {
    GG_ACCU_CHECK_UNMEASURED(0x00),
    GG_ACCU_CHECK_BEING_UNMEASURED(0x01),
    GG_ACCU_CHECK_MEASURED(0x02),
    GG_ACCU_CHECK_MEASURE_FAILED(0x03);

    public final int value;
    private GGSKU_0412_0413_AccucheckMeasurementFlagType(int value) {
        this.value = value;
    }

    public static GGSKU_0412_0413_AccucheckMeasurementFlagType fromValue(final int v) {
        for(GGSKU_0412_0413_AccucheckMeasurementFlagType s: values()) {
            if (s.value == v) {
                return s;
            }
        }
        return GG_ACCU_CHECK_UNMEASURED;
    }
}
