package com.quanonor.ggbluetoothsdk.external;

import com.quanonor.ggbluetoothsdk.external.callbacks.GGIReceiveDataCallback;
import com.quanonor.ggbluetoothsdk.external.callbacks.GGIScanCallback;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo;

/**
 * The SDK's Bluetooth handler, as handed out by GGIStub.getHandler
 */
public interface GGIBluetoothHandler {
    /**
     * Starts scanning for the devices of the namespace set by the licence key
     * @param scanCallback receives found devices, connections and adapter state changes
     */
    void startScan(GGIScanCallback scanCallback);

    /**
     * Stops scanning
     */
    void stopScan();

    /**
     * Connects a device found by the scan
     * @param deviceInfo device info passed to onDeviceFound
     * @param dataCallback receives the device's data
     * @return Result Type
     */
    GGResultType connectDevice(GGIDeviceInfo deviceInfo, GGIReceiveDataCallback dataCallback);
}
