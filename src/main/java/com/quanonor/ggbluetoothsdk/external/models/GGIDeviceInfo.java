/*
 * Read-only view of a device's identity, revisions, unit, switch settings, Wi-Fi state and pairing
 * mode. setPassword is the only method that changes state.
 */
package com.quanonor.ggbluetoothsdk.external.models;

import com.quanonor.ggbluetoothsdk.external.enums.BgmUnit;
import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.GGWifiState;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;

public interface GGIDeviceInfo
{
    String getDeviceName();
    String getMacAddress();
    String getPeripheralId();
    String getIdentifier();
    String getPassword();
    /**
     * The password is a String here, while GGAccountInfo stores its password as bytes.
     */
    void setPassword(final String password);
    String getBroadcastId();
    GGDeviceProtocolType getProtocolType();
    String getSerialNumber();
    String getModelNumber();
    long getDiscoveryTime();
	WeightUnit getDeviceUnit();
    int getBatteryLevel();
    String getSoftwareRevision();
    String getFirmwareRevision();
    GGSwitchState getEndAnimationState();
    GGSwitchState getStartAnimationState();
    GGSwitchState getSessionImpedanceMeasurementState();
    GGSwitchState getHeartRateMeasurementState();
    GGSwitchState getImpedanceMeasurementState();
    String getHardwareRevision();
    String getVersion();
    String getSystemID();
    GGWifiState getWifiSetupState();
    boolean getIsInPairingMode();
    String getWifiMacAddress();
    String getManufacturerName();
    GGBLEDeviceType getDeviceType();
    BgmUnit getBgmUnit();
}
