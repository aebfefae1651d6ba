/*
 * Maps a raw impedance status code to a named state by scanning the constants in fromValue. A code
 * outside 0x00 to 0x03, such as 0x04, yields GG_IMPEDANCE_UNMEASURED, the same as a genuine 0x00.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGSKU_0412_0413_ImpedanceMeasurementFlagType {
    GG_IMPEDANCE_UNMEASURED(0x00),
    GG_IMPEDANCE_BEING_UNMEASURED(0x01),
    GG_IMPEDANCE_MEASURED(0x02),
    GG_IMPEDANCE_MEASURE_FAILED(0x03);

    public final int value;
    private GGSKU_0412_0413_ImpedanceMeasurementFlagType(int value) {
        this.value = value;
    }

    public static GGSKU_0412_0413_ImpedanceMeasurementFlagType fromValue(final int v) {
        for(GGSKU_0412_0413_ImpedanceMeasurementFlagType s: values()) {
            if (s.value == v) {
                return s;
            }
        }
        return GG_IMPEDANCE_UNMEASURED;
    }
}
