package com.quanonor.ggbluetoothsdk.external.callbacks;

import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGDeviceLogInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGIFirmwareUpgradeInfo;

import java.util.ArrayList;

/**
 * Provides callback for events with devices on R4 version
 */
public interface GGIR4DataCallback {

    /**
     * Invoked when animation display setting is updated on device
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance for which we are receiving the event
     * @param animationDisplay animation setting
     * @param energySaverMode energy saver setting
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveAnimationDisplayState(GGResultType responseType, GGIBLEDevice bleDevice, GGSwitchState animationDisplay, GGSwitchState energySaverMode);

    /**
     * Invoked when setting on device for impedance measurements is updated
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance for which we are receiving the event
     * @param impedanceState current setting for impedance measurement
     * @param isOFCCompatible whether the device is OFC compatible
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveImpedanceState(GGResultType responseType, GGIBLEDevice bleDevice,  GGSwitchState impedanceState, boolean isOFCCompatible);

    /**
     * Invoked when setting on device for whether HR should be evaluated
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance for which we are receiving the event
     * @param heartRateState current setting for heart rate measurements evaluation
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveHeartRateState(GGResultType responseType, GGIBLEDevice bleDevice, GGSwitchState heartRateState);

    /**
     * Callback on getting account ID list with impedance information from the device
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance for which we are receiving the event
     * @param accountInfoList list of account info of all consumers that are added to the device
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveAccountIDImpedanceList(GGResultType responseType, GGIBLEDevice bleDevice, ArrayList<GGAccountInfo> accountInfoList);

    /**
     * Callback on getting account ID deleted from the device
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance that received account deletion ack
     * @param deletedAccIDList byte array of the account IDs that were deleted
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveAccountIDDelete(GGResultType responseType, GGIBLEDevice bleDevice, byte[] deletedAccIDList);

    /**
     * Callback on the configured account ID
     * @param status status of previous ble write request.
     * @param bleDevice ble device instance that received the account configured
     * @param configuredID configured account ID
     */
    void onReceiveAccountConfig(GGResultType status, GGIBLEDevice bleDevice, int configuredID);

    /**
     * Callback on getting the configured account ID in online mode
     * @param status status of previous ble write request.
     * @param bleDevice ble device instance that received the account configured
     * @param configuredID configured account ID
     */
    void onReceiveOnlineAccountConfig(GGResultType status, GGIBLEDevice bleDevice, int configuredID);

    /**
     * Callback on when the device wakes up
     * @param bleDevice ble device instance that woke up
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onScaleWakeUp(GGIBLEDevice bleDevice);

    /**
     * Callback on firmware upgrade status from device
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance for which we are receiving the event
     * @param firmwareUpgradeInfo details about the firmware upgrade
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveFirmwareUpgradeStatus(GGResultType responseType, GGIBLEDevice bleDevice, GGIFirmwareUpgradeInfo firmwareUpgradeInfo);

    /**
     * Callback when previously requested device logs are received
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance for which we are receiving the event
     * @param fileName Name of file
     */
    void onReceiveDeviceLog(GGResultType responseType, GGIBLEDevice bleDevice, String fileName);

    /**
     * Callback on results from device for the status of download log request
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance for which we are receiving the event
     * @param deviceLogInfo Details about the log for which download request was made.
     */
    void onReceiveDeviceLogUpdate(GGResultType responseType, GGIBLEDevice bleDevice, GGDeviceLogInfo deviceLogInfo);

    /**
     * Callback on getting display details
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance that received display details
     * @param displayDetailsList list of display details
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveDisplayDetails(GGResultType responseType, GGIBLEDevice bleDevice, ArrayList<GGWeighingScaleDisplayDetail> displayDetailsList);
}
