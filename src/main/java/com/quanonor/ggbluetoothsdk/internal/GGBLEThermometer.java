/*
 * Health thermometer device. The constructor delegates to GGBLEDevice with the GGDeviceInfo and
 * then sets the device type to GG_HEALTH_THERMOMETER_DEVICE. thermometerType carries the model
 * returned by getThermometerType and printed by toString.
 */
package com.quanonor.ggbluetoothsdk.internal;

import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;

import java.io.Serializable;

/**
 * <h1>GGBLEThermometer</h1>
 * This class provide BLE Thermometer device properties.
 *
 */
class GGBLEThermometer extends GGBLEDevice implements Serializable {
    /**
     * The constructor does not assign this field.
     */
    protected GGBLEThermometerType thermometerType;

    /**
     * @param devInfo GGDeviceInfo
     */
    protected GGBLEThermometer(GGDeviceInfo devInfo) {
        super(devInfo);
        // Assigned after super(devInfo), so this fixed type replaces any value the superclass set.
        this.deviceType = GGBLEDeviceType.GG_HEALTH_THERMOMETER_DEVICE;
    }

    /**
     * @return GGBLEThermometerType
     */
    public GGBLEThermometerType getThermometerType() {
        return thermometerType;
    }

    @Override
    public String toString() {
        return "GGBLEThermometer{" +
                "thermometerType=" + thermometerType +
                ",GGBLEDevice:" + super.toString() +
                '}';
    }
}
