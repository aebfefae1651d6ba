/*
 * Pulse oximeter device. The constructor hands the GGDeviceInfo to GGBLEDevice, creates a new
 * GGPulseOximeterInfo for measurement data and fixes the device type to GG_PULSE_OXIMETER_DEVICE.
 * pulseOximeterType is reported by its getter and by toString.
 */
package com.quanonor.ggbluetoothsdk.internal;

import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;

import java.io.Serializable;

/**
 * <h1>GGBLEPulseOximeter</h1>
 * This class provide Bluetooth device properties and type.
 *
 */
class GGBLEPulseOximeter extends GGBLEDevice implements Serializable {
    protected GGBLEPulseOximeterType pulseOximeterType;
    /**
     * Created in the constructor, so it is non-null on every newly built instance.
     */
    protected GGPulseOximeterInfo measurementInfo;

    /**
     * @param devInfo GGDeviceInfo
     */
    protected GGBLEPulseOximeter(GGDeviceInfo devInfo) {
        super(devInfo);
        measurementInfo = new GGPulseOximeterInfo();
        // Set after the superclass constructor, so it overrides any type GGBLEDevice assigned.
        this.deviceType = GGBLEDeviceType.GG_PULSE_OXIMETER_DEVICE;
    }

    /**
     * @return GGBLEPulseOximeterType
     */
    public GGBLEPulseOximeterType getPulseOximeterType() {
        return pulseOximeterType;
    }

    @Override
    public String toString() {
        return "GGBLEPulseOximeter{" +
                "pulseOximeterType=" + pulseOximeterType +
                ",GGBLEDevice:" + super.toString() +
                '}';
    }
}
