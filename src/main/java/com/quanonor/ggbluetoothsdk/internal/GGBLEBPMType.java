/*
 * Maps integer codes to blood-pressure monitor types. fromValue scans every constant and falls
 * back to GG_BPM_DEVICE_UNSET, so an unmatched code such as 7 and the code 0 both give the unset
 * type.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGBLEBPMType {
    GG_BPM_DEVICE_UNSET(0),
    GG_BPM_DEVICE_A3(1),
    GG_BPM_DEVICE_A6(2);

    public final int value;

    /**
     * @param value int
     */
    GGBLEBPMType(int value) {
        this.value = value;
    }

    public static GGBLEBPMType fromValue(int value) {
        for (GGBLEBPMType ggbpmDeviceType : GGBLEBPMType.values()) {
            if (ggbpmDeviceType.value == value) return ggbpmDeviceType;
        }
        return GG_BPM_DEVICE_UNSET;
    }
}
