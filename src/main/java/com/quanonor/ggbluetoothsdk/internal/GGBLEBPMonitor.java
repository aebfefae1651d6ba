/*
 * Blood-pressure monitor device built from a GGDeviceInfo. The constructor delegates to
 * GGBLEDevice and then fixes the device type to GG_BPM_DEVICE, and toString prints bpmType
 * followed by the superclass text.
 */
package com.quanonor.ggbluetoothsdk.internal;

import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;

import java.io.Serializable;

/**
 * <h1>GGBLEBPMonitor</h1>
 * This class provide Bluetooth device properties.
 *
 */
class GGBLEBPMonitor extends GGBLEDevice implements Serializable {

    protected GGBLEBPMType bpmType;

    /**
     * @param devInfo GGDeviceInfo
     */
    public GGBLEBPMonitor(GGDeviceInfo devInfo) {
        super(devInfo);
        // Assigned after super(devInfo) returns, so this type replaces whatever the superclass
        // set.
        this.deviceType = GGBLEDeviceType.GG_BPM_DEVICE;
    }

    @Override
    public String toString() {
        return "GGBLEWeighingScale{" +
                "weighingScaleType=" + bpmType +
                ",GGBLEDevice:" + super.toString() +
                '}';
    }
}
