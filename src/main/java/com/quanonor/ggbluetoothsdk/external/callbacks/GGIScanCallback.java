package com.quanonor.ggbluetoothsdk.external.callbacks;

import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice;
import com.quanonor.ggbluetoothsdk.external.enums.GGBluetoothAdapterState;
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo;

/**
 * Provides callback for events related to device scanning
 */
public interface GGIScanCallback {
    /**
     * Callback when a device has connected
     * @param bleDevice blue tooth device that connected
     */
    void onDeviceConnect(GGIBLEDevice bleDevice);

    /**
     * Callback when connecting to a device failed
     * @param deviceInfo blue tooth device info
     */
    void onConnectionFailed(GGIDeviceInfo deviceInfo);

    /**
     * Callback when a device has disconnected
     * @param bleDevice blue tooth device that is disconnected
     */
    void onDeviceDisconnect(GGIBLEDevice bleDevice);

    /**
     * Callback on finding a device in BLE scan results
     * @param deviceInfo blue tooth device info
     */
    void onDeviceFound(GGIDeviceInfo deviceInfo);

    /**
     * Callback on when the state of the bluetooth adapter is changed
     * @param bluetoothAdapterState new state of the bluetooth adapter
     */
    void onBLEAdapterStateChanged(GGBluetoothAdapterState bluetoothAdapterState);
}
