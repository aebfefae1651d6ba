/*
 * Declares the command set that a Bluetooth LE health device object offers: connection checks,
 * device and account queries, clock, unit and switch settings, data clearing, history and log
 * sync, firmware, Wi-Fi setup and live data. Six members return something other than a
 * GGResultType status: isConnected, disconnect, and the four getters for device info, account
 * list, protocol type and device type. Every other method returns a GGResultType, so a read call
 * reports only the outcome of the request and does not return the value itself.
 */
package com.quanonor.ggbluetoothsdk.external.devices;

import com.quanonor.ggbluetoothsdk.external.enums.BgmUnit;
import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail;
import com.quanonor.ggbluetoothsdk.external.enums.TemperatureUnit;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGTimeData;
import com.quanonor.ggbluetoothsdk.external.models.GGUserPreference;
import com.quanonor.ggbluetoothsdk.external.models.GGWifiInfo;

import java.util.ArrayList;

public interface GGIBLEDevice {
    /**
     * The device address is passed as raw bytes, in the same form that deleteAccount takes.
     */
    public GGResultType syncData(byte[] mac_address);
    public boolean isConnected();
    public void disconnect();
    public GGIDeviceInfo getDeviceInfo();
    public ArrayList<GGAccountInfo> getAccountIDList();
    public GGDeviceProtocolType getProtocolType();
    public GGBLEDeviceType getDeviceType();
    public GGResultType getAccountIDDistribution();
    /**
     * Returns only a status, whereas getAccountIDList returns the list directly.
     */
    public GGResultType fetchAccountIDList(boolean forceSync);
    public GGResultType readTime();
    public GGResultType setTime(GGTimeData timeData);
    public GGResultType readUnit();
    public GGResultType setWeightUnit(WeightUnit unit);
    public GGResultType setTemperatureUnit(TemperatureUnit unit);
    public GGResultType setBgmUnit(BgmUnit unit);
    public GGResultType readHeartRateSwitch();
    public GGResultType setHeartRateSwitch(boolean state);
    /**
     * isSessionSwitch picks the session variant of the impedance switch, and GGOperationType keeps
     * separate get and set codes for that variant.
     */
    public GGResultType readImpedanceSwitch(boolean isSessionSwitch);
    public GGResultType setImpedanceSwitch(boolean state, boolean isSessionSwitch);
    public GGResultType readAnimationPageSwitch();
    public GGResultType setAnimationPageSwitch(boolean state, boolean isSessionSwitch);
    public GGResultType readDisplayResultOrder();
    public GGResultType readWifiSetupStatus();
    public GGResultType readBatteryLevel();
    public GGResultType synchronizeLog();
    /**
     * Takes the caller's result for the delivered data and returns a status, as
     * onReceivedMeasurementData and acknowledgeDeviceMatchingAccountIDReceived also do.
     */
    public GGResultType onReceivedHistoryDataList(GGResultType result);
    public GGResultType acknowledgeLogRawDataReceived();
    public GGResultType onReceivedMeasurementData(GGResultType result);
    public GGResultType resetFactorySettings();
    public GGResultType clearHistoryData();
    public GGResultType clearWifiNetworkData();
    public GGResultType clearSettingsData();
    public GGResultType deleteLatestEntry();
    public GGResultType addAccount(GGAccountInfo accountInfo, boolean isGuest);
    /**
     * This overload also carries user preferences, a display order list, and a flag for clearing
     * existing accounts before the import.
     */
    public GGResultType addAccount(GGAccountInfo accountInfo, GGUserPreference userPreference, ArrayList<GGWeighingScaleDisplayDetail> display, boolean clearAccountBeforeImport);
    public GGResultType addOnlineAccount();
    public GGResultType writeDisplayResultOrder(ArrayList<GGWeighingScaleDisplayDetail> displayList);
    public GGResultType selectAccountID(int accountId);
    public GGResultType getDeviceMatchingAccountID();
    public GGResultType acknowledgeDeviceMatchingAccountIDReceived(GGResultType result);
    public GGResultType deleteAccount(byte[] mac_address);
    public GGResultType clearUserAccountData();
    public GGResultType clearAllData();
    public GGResultType resetFirmware();
    /**
     * The argument is in whole seconds since the Unix epoch, so a millisecond timestamp must be
     * divided by 1000 first.
     */
    public GGResultType upgradeFirmware(long secondsSinceEpoch);
    public GGResultType syncHistoryItems(int numOfHistoryFromDevice);
    /**
     * Takes a GGSwitchState rather than a boolean, so callers can also pass
     * GG_SWITCH_STATE_NOT_SET or GG_SWITCH_STATE_UNSET.
     */
    public GGResultType setMuteMode(GGSwitchState sw);
    public GGResultType readMuteMode();
    public GGResultType getWifiList();
    public GGResultType selectWifiInfo(GGWifiInfo wifiInfo);
    public GGResultType acknowledgeWifiSSID();
    public GGResultType getWifiSSID();
    public GGResultType cancelWifiInfo();
    public GGResultType readWifiMACAddress();
    /**
     * Live data is turned on by this method and off by unsubscribeToLiveData, and each returns a
     * status.
     */
    public GGResultType subscribeToLiveData();
    public GGResultType unsubscribeToLiveData();
}
