/*
 * Maps a numeric scale variant code to a named type. fromValue searches the constants one by one
 * and returns GG_WEIGHING_SCALE_DEVICE_UNSET for any code it does not know, such as 0x03.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGWeighingScaleDeviceType {
    GG_WEIGHING_SCALE_DEVICE_UNSET(0x00),
    GG_WEIGHING_SCALE_DEVICE_A6(0x01),
    GG_WEIGHING_SCALE_DEVICE_0412_13(0x02);


    public final int value;
    private GGWeighingScaleDeviceType(int value) {
        this.value = value;
    }

    public static GGWeighingScaleDeviceType fromValue(final int v) {
        for(GGWeighingScaleDeviceType s: values()) {
            if (s.value == v) {
                return s;
            }
        }
        return GG_WEIGHING_SCALE_DEVICE_UNSET;
    }
}
