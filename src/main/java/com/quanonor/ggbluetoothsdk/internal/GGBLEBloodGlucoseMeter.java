/*
 * Blood glucose meter device. The constructor passes the GGDeviceInfo to GGBLEDevice and then sets
 * the device type to GG_BGM_DEVICE. bgmType holds the meter model that getBGMType and toString
 * report.
 */
package com.quanonor.ggbluetoothsdk.internal;

import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;

import java.io.Serializable;

/**
 * <h1>GGBLEBloodGlucoseMeter</h1>
 * This class provide Bluetooth device properties and type.
 *
 */
class GGBLEBloodGlucoseMeter extends GGBLEDevice implements Serializable {
    /**
     * The constructor does not assign this field.
     */
    protected GGBLEBloodGlucoseMeterType bgmType;

    /**
     * @param devInfo GGDeviceInfo
     */
    protected GGBLEBloodGlucoseMeter(GGDeviceInfo devInfo) {
        super(devInfo);
        // Assigned after super(devInfo), so this fixed type replaces any value the superclass set.
        this.deviceType = GGBLEDeviceType.GG_BGM_DEVICE;
    }

    /**
     * @return GGBLEBloodGlucoseMeterType
     */
    public GGBLEBloodGlucoseMeterType getBGMType() {
        return bgmType;
    }

    @Override
    public String toString() {
        return "GGBLEBloodGlucoseMeter{" +
                "bgmType=" + bgmType +
                ",GGBLEDevice:" + super.toString() +
                '}';
    }
}
