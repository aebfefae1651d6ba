package com.quanonor.ggbluetoothsdk.external.callbacks;

import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice;
import com.quanonor.ggbluetoothsdk.external.enums.BgmUnit;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.GGThermometerErrorCode;
import com.quanonor.ggbluetoothsdk.external.enums.TemperatureUnit;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGIMeasurementInfo;

import java.util.ArrayList;

/**
 * Provides callback for events related to BLE device interactions
 */
public interface GGIReceiveDataCallback extends GGIDataCallback, GGIR4DataCallback, GGIWifiDataCallback {

    /**
     * Callback on getting live measurement data from device
     *
     * @param responseType    result of operation in progress.
     * @param bleDevice       ble device instance that sent the data
     * @param measurementInfo measurement info received from the device
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveLiveMeasurement(GGResultType responseType, GGIBLEDevice bleDevice, GGIMeasurementInfo measurementInfo);

    /**
     * Callback on getting weight unit from device settings
     *
     * @param responseType result of previous ble write request.
     * @param bleDevice    ble device instance that received the weight unit
     * @param weightUnit   user setting for the weighing scale
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveWeightUnit(GGResultType responseType, GGIBLEDevice bleDevice, WeightUnit weightUnit);

    /**
     * Callback on getting temperature unit from device settings
     *
     * @param responseType    result of previous ble write request.
     * @param bleDevice       ble device instance that received the temperature unit
     * @param temperatureUnit user setting for the temperature unit
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveTemperatureUnit(GGResultType responseType, GGIBLEDevice bleDevice, TemperatureUnit temperatureUnit);

    /**
     * Callback on getting mute settings from device
     *
     * @param responseType result of previous ble write request.
     * @param bleDevice    ble device instance that received the mute setting
     * @param muteState    current mute setting
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveMuteMode(GGResultType responseType, GGIBLEDevice bleDevice, GGSwitchState muteState);

    /**
     * Callback on getting device info from device
     *
     * @param responseType result of previous ble write request.
     * @param bleDevice    ble device instance that received the device info
     * @param deviceInfo   information like firmware version, hardware version and serial number of device
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveDeviceInfo(GGResultType responseType, GGIBLEDevice bleDevice, GGIDeviceInfo deviceInfo);

    /**
     * Callback on received error code for thermometer device.
     *
     * @param responseType result of previous ble write request.
     * @param bleDevice    ble device instance that reported the error
     * @param errorCode    thermometer error code
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveThermometerErrorCode(GGResultType responseType, GGIBLEDevice bleDevice, GGThermometerErrorCode errorCode);

    /**
     * Invoked when measurement on device is completely done
     *
     * @param responseType     result of previous ble write request.
     * @param bleDevice        ble device instance that is performing measurement
     * @param finalMeasurement the final measurement details
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveMeasurement(GGResultType responseType, GGIBLEDevice bleDevice, GGIMeasurementInfo finalMeasurement);

    /**
     * Callback on receiving blood glucose measurement unit
     *
     * @param responseType result of previous ble write request.
     * @param bleDevice    ble device instance for which we are receiving the event
     * @param bgmUnit      blood glucose measurement unit
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveBgmUnit(GGResultType responseType, GGIBLEDevice bleDevice, BgmUnit bgmUnit);

    /**
     * Callback on receiving measurement history from device
     *
     * @param responseType    result of previous ble write request.
     * @param bleDevice       ble device instance for which we are receiving the event
     * @param measurementList List of past measurements for given device
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveMeasurementHistory(GGResultType responseType, GGIBLEDevice bleDevice, ArrayList<GGIMeasurementInfo> measurementList);
}
