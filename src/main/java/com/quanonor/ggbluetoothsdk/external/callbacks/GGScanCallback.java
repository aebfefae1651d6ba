/*
 * Supplies empty bodies for all five scan callbacks, so a subclass overrides only the scan,
 * connection or adapter events it needs; no abstract method is left.
 */
package com.quanonor.ggbluetoothsdk.external.callbacks;

import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice;
import com.quanonor.ggbluetoothsdk.external.enums.GGBluetoothAdapterState;
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo;

/**
 * Provides callback for events related to device scanning
 */
public abstract class GGScanCallback implements GGIScanCallback {

    @Override
    public void onDeviceConnect(GGIBLEDevice bleDevice) {
    }

    /**
     * A failed connection is reported with device info rather than a device object, and the
     * default ignores it.
     */
    @Override
    public void onConnectionFailed(GGIDeviceInfo deviceInfo) {
    }

    @Override
    public void onDeviceDisconnect(GGIBLEDevice bleDevice) {
    }

    @Override
    public void onDeviceFound(GGIDeviceInfo deviceInfo) {
    }

    @Override
    public void onBLEAdapterStateChanged(GGBluetoothAdapterState bluetoothAdapterState) {
    }
}
