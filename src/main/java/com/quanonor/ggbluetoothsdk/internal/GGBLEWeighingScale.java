/*
 * Weighing scale device. Unlike the other device classes here, it copies the device type from the
 * given GGDeviceInfo rather than fixing one. weighingScaleType holds the scale model, which
 * getWeighingScaleType and toString report.
 */
package com.quanonor.ggbluetoothsdk.internal;

import java.io.Serializable;

/**
 * <h1>GGBLEWeighingScale</h1>
 * This class provide Bluetooth device properties and type.
 *
 */
class GGBLEWeighingScale extends GGBLEDevice implements Serializable {

    protected GGBLEWeighingScaleType weighingScaleType;

    /**
     * @param devInfo GGDeviceInfo
     */
    protected GGBLEWeighingScale(GGDeviceInfo devInfo) {
        super(devInfo);
        // Assigned after super(devInfo), so devInfo.deviceType is the final value whatever the
        // superclass set.
        this.deviceType = devInfo.deviceType;
    }

    /**
     * @return GGBLEWeighingScaleType
     */
    public GGBLEWeighingScaleType getWeighingScaleType() {
        return weighingScaleType;
    }

    @Override
    public String toString() {
        return "GGBLEWeighingScale{" +
                "weighingScaleType=" + weighingScaleType +
                ",GGBLEDevice:" + super.toString() +
                '}';
    }
}
