package com.quanonor.ggbluetoothsdk.external.callbacks;

import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGWifiState;
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGWifiInfo;

import java.util.ArrayList;

/**
 * Provides callback for events related to scale/device WIFI interactions
 */
public interface GGIWifiDataCallback {

    /**
     * Callback on getting WiFI SSID information from device.
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance that received WiFI SSID information
     * @param ssid WiFI SSID of device
     */
    void onReceiveWifiSSID(GGResultType responseType, GGIBLEDevice bleDevice, String ssid);

    /**
     * Callback on getting WiFI connect state information from device.
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance that received WiFI connect state information
     * @param wifiState WiFI state of device
     * @param errMsg WiFI error message if any
     */
    void onReceiveWifiConnectState(GGResultType responseType, GGIBLEDevice bleDevice, GGWifiState wifiState, String errMsg);

    /**
     * Callback on getting WiFI list from device.
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance that received WiFI list
     * @param wifiList WiFI list of device
     */
    void onReceiveWifiList(GGResultType responseType, GGIBLEDevice bleDevice, ArrayList<GGWifiInfo> wifiList);

    /**
     * Callback on getting WiFI MAC address from device
     * @param responseType result of previous ble write request.
     * @param bleDevice ble device instance that received the WiFI MAC address
     * @param deviceInfo device info carrying the WiFI MAC address
     * @return returns appropriate response indicating whether actions post event were successful.
     */
    GGResultType onReceiveWifiMacAddress(GGResultType responseType, GGIBLEDevice bleDevice, GGIDeviceInfo deviceInfo);
}
