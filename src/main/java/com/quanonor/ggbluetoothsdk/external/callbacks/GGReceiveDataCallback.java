/*
 * Gives a default body to the callbacks of the combined BLE, R4 and WiFi data interfaces, so a
 * subclass overrides only the events it cares about. Each method that returns GGResultType returns
 * GG_OK without reading its arguments, and each void method does nothing.
 * onReceiveTemperatureUnit, onReceiveMuteMode and onReceiveThermometerErrorCode get no body here,
 * so they stay abstract and any concrete subclass must implement those three. The class holds no
 * fields, so its defaults behave the same for every device and in any call order.
 */
package com.quanonor.ggbluetoothsdk.external.callbacks;

import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice;
import com.quanonor.ggbluetoothsdk.external.enums.BgmUnit;
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail;
import com.quanonor.ggbluetoothsdk.external.enums.GGWifiState;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGDeviceLogInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGIFirmwareUpgradeInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGIMeasurementInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGWifiInfo;

import java.util.ArrayList;

/**
 * Provides callback for events related to BLE device interactions
 */
public abstract class GGReceiveDataCallback implements GGIReceiveDataCallback {
    /**
     * The connect, disconnect and failed-connection defaults all report GG_OK, so a subclass that
     * overrides only one of them leaves the other two as silent successes.
     */
    @Override
    public GGResultType onDeviceConnect(GGIBLEDevice bleDevice) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onDeviceDisconnect(GGIBLEDevice bleDevice) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onConnectionFailed(GGIBLEDevice bleDevice) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onScaleWakeUp(GGIBLEDevice bleDevice) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceiveDeviceInfo(GGResultType responseType, GGIBLEDevice bleDevice, GGIDeviceInfo deviceInfo) {
        return GGResultType.GG_OK;
    }

    /**
     * The responseType passed in is not inspected, so an acknowledgement that carries a failure
     * result still gets GG_OK back unless a subclass overrides this.
     */
    @Override
    public GGResultType onReceiveAcknowledgement(GGResultType responseType, GGIBLEDevice bleDevice, GGOperationType operationType) {
        return GGResultType.GG_OK;
    }

    /**
     * batteryLevel is ignored, so any value, including zero or a negative number, yields GG_OK.
     */
    @Override
    public GGResultType onReceiveBatteryLevel(GGResultType responseType, GGIBLEDevice bleDevice, int batteryLevel) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceiveWeightUnit(GGResultType responseType, GGIBLEDevice bleDevice, WeightUnit weightUnit) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceiveHeartRateState(GGResultType responseType, GGIBLEDevice bleDevice, GGSwitchState heartRateState) {
        return GGResultType.GG_OK;
    }

    /**
     * The heart rate, impedance and animation display defaults ignore both the reported switch
     * states and the isOFCCompatible flag.
     */
    @Override
    public GGResultType onReceiveImpedanceState(GGResultType responseType, GGIBLEDevice bleDevice,  GGSwitchState impedanceState, boolean isOFCCompatible) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceiveAnimationDisplayState(GGResultType responseType, GGIBLEDevice bleDevice, GGSwitchState animationDisplay, GGSwitchState energySaverMode) {
        return GGResultType.GG_OK;
    }

    /**
     * The display details list is not read, so a null or empty list is handled the same way as a
     * full one.
     */
    @Override
    public GGResultType onReceiveDisplayDetails(GGResultType responseType, GGIBLEDevice bleDevice, ArrayList<GGWeighingScaleDisplayDetail> displayDetailsList) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceiveFirmwareUpgradeStatus(GGResultType responseType, GGIBLEDevice bleDevice, GGIFirmwareUpgradeInfo firmwareUpgradeInfo) {
        return GGResultType.GG_OK;
    }

    /**
     * The account ID list defaults never touch the lists or the deleted ID byte array, and keep no
     * reference to them.
     */
    @Override
    public GGResultType onReceiveAccountIDList(GGResultType responseType, GGIBLEDevice bleDevice, ArrayList<GGAccountInfo> accountInfoList) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceiveAccountIDImpedanceList(GGResultType responseType, GGIBLEDevice bleDevice, ArrayList<GGAccountInfo> accountInfoList) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceiveAccountIDDelete(GGResultType responseType, GGIBLEDevice bleDevice, byte[] deletedAccIDList) {
        return GGResultType.GG_OK;
    }

    /**
     * The live and final measurement defaults both return GG_OK, so a subclass that wants only
     * final results can override onReceiveMeasurement alone.
     */
    @Override
    public GGResultType onReceiveLiveMeasurement(GGResultType responseType, GGIBLEDevice bleDevice, GGIMeasurementInfo measurementInfo) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceiveMeasurement(GGResultType responseType, GGIBLEDevice bleDevice, GGIMeasurementInfo finalMeasurement) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceiveMeasurementHistory(GGResultType responseType, GGIBLEDevice bleDevice, ArrayList<GGIMeasurementInfo> measurementList) {
        return GGResultType.GG_OK;
    }

    /**
     * The WiFi MAC address arrives inside deviceInfo, and this default discards it.
     */
    @Override
    public GGResultType onReceiveWifiMacAddress(GGResultType responseType, GGIBLEDevice bleDevice, GGIDeviceInfo deviceInfo) {
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceiveBgmUnit(GGResultType responseType, GGIBLEDevice bleDevice, BgmUnit bgmUnit) {
        return GGResultType.GG_OK;
    }

    /**
     * The void callbacks from here on have no result to report, so their defaults are empty and an
     * unhandled event simply has no effect.
     */
    @Override
    public void onReceiveAccountConfig(GGResultType status, GGIBLEDevice bleDevice, int configuredID) {
    }

    @Override
    public void onReceiveOnlineAccountConfig(GGResultType status, GGIBLEDevice bleDevice, int configuredID) {
    }

    /**
     * The device log defaults neither open the named file nor use deviceLogInfo.
     */
    @Override
    public void onReceiveDeviceLog(GGResultType responseType, GGIBLEDevice bleDevice, String fileName) {
    }

    @Override
    public void onReceiveDeviceLogUpdate(GGResultType responseType, GGIBLEDevice bleDevice, GGDeviceLogInfo deviceLogInfo) {
    }

    @Override
    public void onReceiveWifiSSID(GGResultType responseType, GGIBLEDevice bleDevice, String ssid) {
    }

    /**
     * errMsg is ignored along with wifiState, so a WiFi connection error is not surfaced unless
     * this method is overridden.
     */
    @Override
    public void onReceiveWifiConnectState(GGResultType responseType, GGIBLEDevice bleDevice, GGWifiState wifiState, String errMsg) {
    }

    @Override
    public void onReceiveWifiList(GGResultType responseType, GGIBLEDevice bleDevice, ArrayList<GGWifiInfo> wifiList) {
    }
}
