/*
 * Holds what the SDK learns about one Bluetooth device: identity strings, addresses, signal and
 * battery readings, measurement values and a set of feature switch states. GGIDeviceInfo getters
 * expose these, and package-level setters fill them in. Address setters upper-case their input,
 * and the random number and Wi-Fi address take only their first non-null value, while still at the
 * unset sentinel. As a Parcelable, an instance is rebuilt by the Parcel constructor, which reads
 * fields in exactly the order writeToParcel writes them. Equality and hashing rest on the MAC
 * address alone.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.enums.BgmUnit;
import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.GGWifiState;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo;

import java.util.ArrayList;
import java.util.UUID;

/**
 * This class contains the device information.
 *
 * @hide
 */
class GGDeviceInfo implements GGIDeviceInfo, Parcelable {

    /**
     * Sentinel for an address not yet reported; setRandomNumber and setWifiMacAddress compare
     * against it to decide whether a value may still be written.
     */
    static final String unsetMacAddress = "FF:FF:FF:FF:FF:FF";
    protected GGDeviceProtocolType protocolType = GGDeviceProtocolType.GG_DEVICE_PROTOCOL_UNSET;
    protected GGBLEDeviceType deviceType = GGBLEDeviceType.GG_DEVICE_UNSET;
    private int deviceTypeFlag;
    private boolean isInPairingMode = false;
    private ArrayList<UUID> serviceUUID = new ArrayList<>();
    private String systemID = "";
    private String manufacturerName = "";
    private String modelNumber = "";
    private String serialNumber = "";
    private String hardwareRevision = "";
    private String softwareRevision = "";
    private String firmwareRevision = "";
    /**
     * No initializer, so this stays null until setVersion is called.
     */
    private String version;
    private String deviceName = "";
    private String broadcastId = "";
    private String password = "";
    private String macAddress = unsetMacAddress;
    private String randomNumber = unsetMacAddress;
    private String wifiMacAddress = unsetMacAddress;
    private int rssi = 255;
    private long discoveryTime = 0;
    private int batteryLevel = 0;
    private int heartRate = 0;
    private boolean isAutoConnectable = false;
    private int measureFlag = -1;
    private float measureValue = 0;
    private GGSwitchState impedanceState = GGSwitchState.GG_SWITCH_STATE_UNSET;
    private GGSwitchState sessionImpedanceState = GGSwitchState.GG_SWITCH_STATE_UNSET;
    private GGSwitchState heartRateState = GGSwitchState.GG_SWITCH_STATE_UNSET;
    private GGWifiState wifiSetupState = GGWifiState.GG_WIFI_STATE_UNSET;
    private GGSwitchState startAnimationState = GGSwitchState.GG_SWITCH_STATE_UNSET;
    private GGSwitchState endAnimationState = GGSwitchState.GG_SWITCH_STATE_UNSET;
    private int userCount = 0;
    private GGBleState bleState = GGBleState.GG_BLE_DISCONNECTED;
    /**
     * Not part of the parcel format; only the no-argument constructor gives it a starting value,
     * an empty string.
     */
    private String encryptionKey;
    private WeightUnit deviceUnit;
    private GGRegistrationStatus registrationStatus;
    private BgmUnit bgmUnit;

    /**
     * Only the encryption key is set here; every other field keeps its declared initial value.
     */
    public GGDeviceInfo() {
        this.encryptionKey = "";
    }

    /**
     * Rebuilds an instance by reading the 28 values writeToParcel writes, in the same order;
     * adding, removing or reordering one read without the matching write shifts every later field.
     * Protocol and device type, type flag, pairing mode, service UUIDs, version, heart rate,
     * encryption key, registration status and BGM unit are not read, so they keep their declared
     * initial values, or null where none is declared.
     */
    public GGDeviceInfo(Parcel parcel) {
        this.systemID = parcel.readString();
        this.manufacturerName = parcel.readString();
        this.modelNumber = parcel.readString();
        this.serialNumber = parcel.readString();
        this.hardwareRevision = parcel.readString();
        this.softwareRevision = parcel.readString();
        this.firmwareRevision = parcel.readString();
        this.deviceName = parcel.readString();
        this.broadcastId = parcel.readString();
        this.password = parcel.readString();
        this.macAddress = parcel.readString();
        this.randomNumber = parcel.readString();
        this.wifiMacAddress = parcel.readString();
        this.rssi = parcel.readInt();
        // Enum fields travel as their int value and come back through fromValue.
        this.deviceUnit = WeightUnit.fromValue(parcel.readInt());
        this.discoveryTime = parcel.readLong();
        this.batteryLevel = parcel.readInt();
        // Travels as 1 or 0; any int other than 1 reads back as false.
        this.isAutoConnectable = parcel.readInt() == 1;
        this.measureFlag = parcel.readInt();
        this.measureValue = parcel.readFloat();
        this.impedanceState = GGSwitchState.fromValue(parcel.readInt());
        this.sessionImpedanceState = GGSwitchState.fromValue(parcel.readInt());
        this.heartRateState = GGSwitchState.fromValue(parcel.readInt());
        this.wifiSetupState = GGWifiState.fromValue(parcel.readInt());
        this.startAnimationState = GGSwitchState.fromValue(parcel.readInt());
        this.endAnimationState = GGSwitchState.fromValue(parcel.readInt());
        this.userCount = parcel.readInt();
        this.bleState = GGBleState.fromValue(parcel.readInt());
    }

    /**
     * Required by the Parcelable contract; createFromParcel hands the parcel to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public GGDeviceInfo createFromParcel(Parcel in) {
            return new GGDeviceInfo(in);
        }

        @Override
        public GGDeviceInfo[] newArray(int size) {
            return new GGDeviceInfo[size];
        }
    };

    public void setProtocolType(GGDeviceProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    @Override
    public GGDeviceProtocolType getProtocolType() {
        return this.protocolType;
    }

    public void setDeviceType(GGBLEDeviceType deviceType) {
        this.deviceType = deviceType;
    }

    @Override
    public GGBLEDeviceType getDeviceType() {
        return this.deviceType;
    }

    public void setDeviceTypeFlag(int deviceTypeFlag) {
        this.deviceTypeFlag = deviceTypeFlag;
    }

    public int getDeviceTypeFlag() {
        return this.deviceTypeFlag;
    }

    public void setSystemID(String systemID) {
        this.systemID = systemID;
    }

    @Override
    public String getSystemID() {
        return this.systemID;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    @Override
    public String getManufacturerName() {
        return this.manufacturerName;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    @Override
    public String getModelNumber() {
        return this.modelNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String getSerialNumber() {
        return this.serialNumber;
    }

    public void setHardwareRevision(String hardwareRevision) {
        this.hardwareRevision = hardwareRevision;
    }

    @Override
    public String getHardwareRevision() {
        return this.hardwareRevision;
    }

    public void setSoftwareRevision(String softwareRevision) {
        this.softwareRevision = softwareRevision;
    }

    @Override
    public String getSoftwareRevision() {
        return this.softwareRevision;
    }

    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    @Override
    public String getFirmwareRevision() {
        return this.firmwareRevision;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    @Override
    public String getVersion() {
        return this.version;
    }

    @Override
    public String getDeviceName() {
        return this.deviceName;
    }

    public void setDeviceName(String deviceName) {
        // Trims surrounding whitespace, so "  Scale 1 " is stored as "Scale 1"; a null name
        // replaces the empty default with null.
        this.deviceName = deviceName != null ? deviceName.trim() : null;
    }

    @Override
    public String getBroadcastId() {
        return this.broadcastId;
    }

    public void setBroadcastID(String broadcastID) {
        this.broadcastId = broadcastID;
    }

    @Override
    public String getPassword() {
        return this.password;
    }

    @Override
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Returns the identifier of the device.
     *
     * @return The identifier of the device.
     */
    @Override
    public String getIdentifier() {
        // Upper-cases on every read, so the identifier is upper case even when the MAC address
        // came from a parcel rather than through setMacAddress.
        return this.macAddress.toUpperCase();
    }

    /**
     * Returns the peripheral id of the device.
     *
     * @return The peripheral id of the device.
     */
    @Override
    public String getPeripheralId() {
        // Returns the same value as getIdentifier, so the peripheral id and the identifier are
        // interchangeable here.
        return getIdentifier();
    }

    @Override
    public String getMacAddress() {
        return this.macAddress.toUpperCase();
    }

    /**
     * A null argument is ignored and the current address kept; any non-null value replaces the
     * previous one, upper-cased, so "aa:bb:cc:dd:ee:ff" is stored as "AA:BB:CC:DD:EE:FF".
     */
    public void setMacAddress(String macAddress) {
        if (macAddress != null) {
            this.macAddress = macAddress.toUpperCase();
        }
    }

    public String getRandomNumber() {
        return this.randomNumber.toUpperCase();
    }

    public void setRandomNumber(String randomNumber) {
        // Write-once: a value is accepted only while the field still equals the sentinel, so after
        // the first non-null value later calls are ignored. A null argument leaves the sentinel in
        // place, so a later non-null call can still set it.
        if (this.randomNumber.equals(GGDeviceInfo.unsetMacAddress)) {
            if (randomNumber != null) {
                this.randomNumber = randomNumber.toUpperCase();
            }
        }
    }

    @Override
    public String getWifiMacAddress() {
        return this.wifiMacAddress.toUpperCase();
    }

    /**
     * Same write-once rule as setRandomNumber: null is ignored, and the first non-null value
     * replaces the sentinel, upper-cased. Once set, it cannot be changed through this setter.
     */
    public void setWifiMacAddress(String wifiMacAddress) {
        if (wifiMacAddress != null) {
            if (this.wifiMacAddress.equals(GGDeviceInfo.unsetMacAddress)) {
                this.wifiMacAddress = wifiMacAddress.toUpperCase();
            }
        }
    }

    public int getRssi() {
        return this.rssi;
    }

    public void setRssi(int rssi) {
        this.rssi = rssi;
    }

    @Override
    public boolean getIsInPairingMode() {
        return this.isInPairingMode;
    }

    public void setIsInPairingMode(boolean isInPairingMode) {
        this.isInPairingMode = isInPairingMode;
    }

    public GGRegistrationStatus getRegistrationStatus() {
        return registrationStatus;
    }

    public void setRegistrationStatus(GGRegistrationStatus registrationStatus) {
        this.registrationStatus = registrationStatus;
    }

    public ArrayList<UUID> getServiceUUIDList() {
        // Returns the field's own list, so callers that modify it change this instance.
        return this.serviceUUID;
    }

    public void addServiceUUID(UUID uuid) {
        // Appends with no duplicate check, so a UUID added twice appears twice.
        this.serviceUUID.add(uuid);
    }

    @Override
    public WeightUnit getDeviceUnit() {
        return this.deviceUnit;
    }

    public void setDeviceUnit(WeightUnit weightUnit) {
        this.deviceUnit = weightUnit;
    }

    @Override
    public BgmUnit getBgmUnit() {
        return bgmUnit;
    }

    public void setBGMUnit(BgmUnit bgmUnit) {
        this.bgmUnit = bgmUnit;
    }

    @Override
    public long getDiscoveryTime() {
        return this.discoveryTime;
    }

    public void setDiscoveryTime(long discoveryTime) {
        this.discoveryTime = discoveryTime;
    }

    @Override
    public int getBatteryLevel() {
        return this.batteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.batteryLevel = batteryLevel;
    }

    public int getHeartRate() {
        return this.heartRate;
    }

    public void setHeartRate(int heartRate) {
        this.heartRate = heartRate;
    }

    public boolean getIsAutoConnectable() {
        return this.isAutoConnectable;
    }

    public void setIsAutoConnectable(boolean isAutoConnectable) {
        this.isAutoConnectable = isAutoConnectable;
    }

    public int getMeasureFlag() {
        return this.measureFlag;
    }

    public void setMeasureFlag(int measureFlag) {
        this.measureFlag = measureFlag;
    }

    public float getMeasureValue() {
        return this.measureValue;
    }

    public void setMeasureValue(float measureValue) {
        this.measureValue = measureValue;
    }

    @Override
    public GGSwitchState getImpedanceMeasurementState() {
        return this.impedanceState;
    }

    public void setImpedanceMeasurementState(GGSwitchState isImpedanceMeasurement) {
        this.impedanceState = isImpedanceMeasurement;
    }

    @Override
    public GGSwitchState getSessionImpedanceMeasurementState() {
        return this.sessionImpedanceState;
    }

    public void setSessionImpedanceMeasurementState(GGSwitchState isImpedanceMeasurement) {
        this.sessionImpedanceState = isImpedanceMeasurement;
    }

    @Override
    public GGSwitchState getHeartRateMeasurementState() {
        return this.heartRateState;
    }

    public void setHeartRateMeasurementState(GGSwitchState heartRateState) {
        this.heartRateState = heartRateState;
    }

    @Override
    public GGWifiState getWifiSetupState() {
        return this.wifiSetupState;
    }

    public void setWifiSetupState(GGWifiState state) {
        this.wifiSetupState = state;
    }

    @Override
    public GGSwitchState getStartAnimationState() {
        return this.startAnimationState;
    }

    public void setStartAnimationState(GGSwitchState switchState) {
        this.startAnimationState = switchState;
    }

    @Override
    public GGSwitchState getEndAnimationState() {
        return this.endAnimationState;
    }

    public void setEndAnimationState(GGSwitchState switchState) {
        this.endAnimationState = switchState;
    }

    public Integer getUserCount() {
        // Boxes the stored int, so the result is never null.
        return this.userCount;
    }

    public void setUserCount(Integer userCount) {
        // Unboxes into an int field, so passing null throws NullPointerException.
        this.userCount = userCount;
    }

    public GGBleState getBleState() {
        return bleState;
    }

    public void setBleState(GGBleState bleState) {
        this.bleState = bleState;
    }

    public String getEncryptionKey() {
        return this.encryptionKey;
    }

    public void setEncryptionKey(String encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.systemID);
        parcel.writeString(this.manufacturerName);
        parcel.writeString(this.modelNumber);
        parcel.writeString(this.serialNumber);
        parcel.writeString(this.hardwareRevision);
        parcel.writeString(this.softwareRevision);
        parcel.writeString(this.firmwareRevision);
        parcel.writeString(this.deviceName);
        parcel.writeString(this.broadcastId);
        parcel.writeString(this.password);
        parcel.writeString(this.macAddress);
        parcel.writeString(this.randomNumber);
        parcel.writeString(this.wifiMacAddress);
        parcel.writeInt(this.rssi);
        // A unit that was never set is written as WEIGHT_UNKNOWN's value, so the reader gets that
        // constant back instead of null.
        parcel.writeInt(this.deviceUnit == null ? WeightUnit.WEIGHT_UNKNOWN.value : this.deviceUnit.value);
        parcel.writeLong(this.discoveryTime);
        parcel.writeInt(this.batteryLevel);
        parcel.writeInt(this.isAutoConnectable ? 1 : 0);
        parcel.writeInt(this.measureFlag);
        parcel.writeFloat(this.measureValue);
        // The switch, Wi-Fi and BLE state fields are written through .value with no null check, so
        // each must hold a constant when the instance is parcelled.
        parcel.writeInt(this.impedanceState.value);
        parcel.writeInt(this.sessionImpedanceState.value);
        parcel.writeInt(this.heartRateState.value);
        parcel.writeInt(this.wifiSetupState.value);
        parcel.writeInt(this.startAnimationState.value);
        parcel.writeInt(this.endAnimationState.value);
        parcel.writeInt(this.userCount);
        parcel.writeInt(this.bleState.value);
    }

    @Override
    public int hashCode() {
        // Hashes only the MAC address to stay consistent with equals: the result is 31 * 1 +
        // macAddress.hashCode(), or 31 for a null address. Instances that differ in every other
        // field but share an address therefore share a hash.
        final int prime = 31;
        int result = 1;
        result = prime * result
                + ((macAddress == null) ? 0 : macAddress.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        // Two instances are equal when they are the same class and their stored MAC strings match
        // exactly, case included. Every other field is ignored, so lists and sets treat two
        // objects with the same address as one device.
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // GGDeviceInfo with the same address.
        if (getClass() != obj.getClass())
            return false;
        GGDeviceInfo other = (GGDeviceInfo) obj;
        if (macAddress == null) {
            if (other.macAddress != null)
                return false;
        } else if (!macAddress.equals(other.macAddress))
            return false;
        return true;
    }
}
