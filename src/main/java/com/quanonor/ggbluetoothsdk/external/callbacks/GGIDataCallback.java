package com.quanonor.ggbluetoothsdk.external.callbacks;

import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice;
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;

import java.util.ArrayList;

/**
 * Provides callback for events related to BLE connection and ack or error to BLE commands
 */
public interface GGIDataCallback {
    /**
     * Callback on successful connection of given device
     * @param bleDevice ble device instance that is connected
     * @return returns appropriate response indicating whether actions were successful.
     */
    GGResultType onDeviceConnect(GGIBLEDevice bleDevice);

    /**
     * Callback when device has disconnected
     * @param bleDevice ble device instance that is disconnected
     * @return returns appropriate response indicating whether actions post disconnect were successful.
     */
    GGResultType onDeviceDisconnect(GGIBLEDevice bleDevice);

    /**
     * Callback on a failure connecting to a given device
     * @param bleDevice ble device instance that failed to connect
     * @return returns appropriate response indicating whether actions were successful.
     */
    GGResultType onConnectionFailed(GGIBLEDevice bleDevice);

    /**
     * Callback on recieve acknowledgement for operations that require success or failure feedback
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance that received acknowledgement
     * @param operationType operation type acknowledged by scale/device
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveAcknowledgement(GGResultType responseType, GGIBLEDevice bleDevice, GGOperationType operationType);

    /**
     * Callback on getting battery level information from device.
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance that reported the battery level
     * @param batteryLevel current battery level of device
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveBatteryLevel(GGResultType responseType, GGIBLEDevice bleDevice, int batteryLevel);

    /**
     * Callback on getting account ID list information from the device
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance that received the account ID list
     * @param accountInfoList list of account info of all consumers that are added to the device
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveAccountIDList(GGResultType responseType, GGIBLEDevice bleDevice, ArrayList<GGAccountInfo> accountInfoList);
}
