/*
 * Base model for one GG Bluetooth LE device. It holds per-device state (peripheral link, protocol
 * type, byte order, buffered incoming packets, Wi-Fi and account selections, battery level,
 * current command) and registered callbacks. Most command and parse methods return GG_UNSUPPORTED
 * here, so a subclass supplies the operations a device actually handles. The shared logic that
 * does work joins buffered packets, parses the battery level into deviceInfo and notifies
 * dataCallback, picks entries from the Wi-Fi and account lists, and builds a GGUserInfo from
 * _accountInfo. After deserialization, readObject() rebuilds bodyMetricsInfo from the restored
 * protocol type.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.callbacks.GGIReceiveDataCallback;
import com.quanonor.ggbluetoothsdk.external.callbacks.GGIScanCallback;
import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice;
import com.quanonor.ggbluetoothsdk.external.enums.BgmUnit;
import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGGender;
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSex;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.GGUserType;
import com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail;
import com.quanonor.ggbluetoothsdk.external.enums.PressureUnit;
import com.quanonor.ggbluetoothsdk.external.enums.TemperatureUnit;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGDeviceLogInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGIMeasurementInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGTimeData;
import com.quanonor.ggbluetoothsdk.external.models.GGUserInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGUserPreference;
import com.quanonor.ggbluetoothsdk.external.models.GGWifiInfo;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.UUID;

/**
 * Package-private and Serializable; the transient fields are rebuilt or reassigned after
 * deserialization, with readObject() handling only bodyMetricsInfo.
 */
class GGBLEDevice implements GGIBLEDevice, Serializable {

    /**
     * Transient fields are not restored by Java deserialization; they come back null, not with
     * these initial values. readObject() makes bodyMetricsInfo again, which setProtocolType() and
     * setUserInfo() use without a null check.
     */
    protected transient BluetoothPeripheral peripheral = null;
    /**
     * Stays null until assigned from outside; the constructor does not set it.
     */
    public UUID serviceUUID = null;
    /**
     * Starts as GG_DEVICE_UNSET and is never changed in this class; getDeviceType() and toString()
     * read it.
     */
    protected GGBLEDeviceType deviceType = GGBLEDeviceType.GG_DEVICE_UNSET;
    /**
     * Change it only through setProtocolType(), which passes the same value on to bodyMetricsInfo
     * so the two stay in step.
     */
    private GGDeviceProtocolType protocolType = GGDeviceProtocolType.GG_DEVICE_PROTOCOL_UNSET;
    protected transient GGUserInfo userInfo;
    /**
     * UTC milliseconds written by updateLastUsedTimeStamp(); 0 means that method has not run on
     * this instance.
     */
    protected long lastUsedTime = 0;
    protected boolean isScreenSlept = false;
    /**
     * Starts at the platform's native order, but getByteOrder() returns null after deserialization
     * until setByteOrder() is called again.
     */
    protected transient ByteOrder _byteOrder = ByteOrder.nativeOrder();
    /**
     * 255 is both the initial value and the value resetCurrentCommand() restores.
     */
    protected int currentCommand = 255;
    protected boolean _hasLoggedIn = false;
    protected int _batteryLevel = 0;
    /**
     * In this class, only disconnect() touches it, cancelling it if one is set.
     */
    protected Timer timer;
    protected int currentClearDataType = 255;
    /**
     * Labels what is gathered in _incomingData; clearIncomingDataDetails() resets both together.
     */
    protected GGIncomingDataType _incomingDataType = GGIncomingDataType.GG_INCOMING_DATA_UNSET;
    /**
     * Packets are held by reference in arrival order, and getIncomingDataFinalBytesInternal()
     * joins them in that order.
     */
    protected ArrayList<byte[]> _incomingData = new ArrayList<byte[]>();
    /**
     * Source list for selectWifiInfo(int, String) and selectWifiInfoOfName(); this class only
     * reads it.
     */
    protected ArrayList<GGWifiInfo> wifiInfoList = new ArrayList<>();
    /**
     * When chosen by index or name, this refers to the list entry itself, so setPassword() changes
     * that entry inside wifiInfoList.
     */
    protected GGWifiInfo selectedWifiInfo = null;
    protected String domain = "https://api.vendor.example";
    /**
     * Read by selectAccountID(); getAccountIDList() returns this same list object, so callers
     * share it.
     */
    protected ArrayList<GGAccountInfo> accountIDList = new ArrayList<>();
    protected ArrayList<GGAccountInfo> othersAccountIDList = new ArrayList<>();
    /**
     * Holds the chosen account's accountID() array by reference, not a copy made here.
     */
    protected byte[] selectedAccountID = null;
    /**
     * Emptied by onReceivedHistoryDataList().
     */
    protected ArrayList<GGIMeasurementInfo> measurementHistoryList = new ArrayList<>();
    protected GGWifiSetupFieldType _wifiSetupField = GGWifiSetupFieldType.GG_WIFI_SETUP_FIELD_UNSET;
    protected byte[] _onlineAccountID = null;
    /**
     * Set by the constructor; parseBatteryLevel() writes into it, and a null here makes that call
     * end in its catch with GG_EXCEPTION_ENCOUNTERED.
     */
    protected GGDeviceInfo deviceInfo = null;
    protected transient GGBodyMetricsInfo bodyMetricsInfo;
    /**
     * Null from the constructor; only exposed through getDeviceInfoReturnWhenUUID().
     */
    protected UUID deviceInfoReturnWhen;
    protected GGDeviceLogInfo deviceLogInfo;
    /**
     * Set by registerDataCallback(); parseBatteryLevel() checks it for null before notifying.
     */
    protected GGIReceiveDataCallback dataCallback;
    protected GGIScanCallback scanCallback;

    /**
     * Source for GetUserInfo(); while it is null, getUserInfo() returns null.
     */
    public GGAccountInfo _accountInfo;
    public GGUserPreference _userPreference;
    public ArrayList<GGWeighingScaleDisplayDetail> _displayDetails;
    /**
     * Read by hasTimeSetCalled(); false until something outside this class sets it.
     */
    boolean _hasTimeSetCalled = false;

    public GGWorkflow workflow = GGWorkflow.GG_WORKFLOW_UNSET;
    public GGResultType resultType = GGResultType.GG_RESULT_UNSET;
    /**
     * Boxed Boolean, so unlike the primitive flags it can be assigned null.
     */
    public Boolean needPairingScreen = false;

    /**
     * bodyMetricsInfo is built with the UNSET protocol type, so setProtocolType() must be called
     * later to push the real type into it.
     */
    public GGBLEDevice (GGDeviceInfo deviceInfo) {
        peripheral = null;
        protocolType = GGDeviceProtocolType.GG_DEVICE_PROTOCOL_UNSET;
        bodyMetricsInfo = new GGBodyMetricsInfo(protocolType);
        deviceInfoReturnWhen = null;
        this.deviceInfo = deviceInfo;
        deviceLogInfo = null;
        _displayDetails = new ArrayList<>();
        _userPreference = null;
    }

    /**
     * bodyMetricsInfo must be rebuilt after defaultReadObject(), because protocolType is only
     * restored by that call; building it earlier would use an unrestored field.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        bodyMetricsInfo = new GGBodyMetricsInfo(protocolType);
    }

    @Override
    public GGBLEDeviceType getDeviceType() {
        return deviceType;
    }

    /**
     * Updates bodyMetricsInfo as well, so calling this on a deserialized instance depends on
     * readObject() having rebuilt it.
     */
    public void setProtocolType(GGDeviceProtocolType type) {
        protocolType = type;
        bodyMetricsInfo.setProtocolType(protocolType);
    }

    @Override
    public GGDeviceProtocolType getProtocolType() {
        return protocolType;
    }

    public UUID getDeviceInfoReturnWhenUUID() {
        return deviceInfoReturnWhen;
    }

    protected void updateLastUsedTimeStamp() {
        this.lastUsedTime = Utils.getUTCTimeInMillis();
    }

    /**
     * Depends only on whether a non-null peripheral reference is held, as set through
     * setPeripheral().
     */
    public boolean isConnected() {
        if (peripheral != null)
            return true;
        return false;
    }

    /**
     * Cancels the timer before asking the peripheral to drop the link. Neither reference is
     * cleared here, so isConnected() still reports true until setPeripheral(null) is called.
     */
    public void disconnect() {
        if (timer != null) {
            timer.cancel();
        }
        if (peripheral != null) {
            peripheral.cancelConnection(true);
        }
    }

    /**
     * Replaces any earlier pair; either argument may be null, and the result is always GG_OK.
     */
    public GGResultType registerDataCallback(GGIReceiveDataCallback callbacks, GGIScanCallback scanCallback) {
        this.dataCallback = callbacks;
        this.scanCallback = scanCallback;
        return GGResultType.GG_OK;
    }

    public void setByteOrder(ByteOrder bOrder) {
        this._byteOrder = bOrder;
    }

    public ByteOrder getByteOrder() {
        return  this._byteOrder;
    }

    public void resetCurrentCommand() {
        currentCommand = 255;
    }

    public void setCurrentCommand(int command) {
        currentCommand = command;
    }

    public int getCurrentCommand() {
        return currentCommand;
    }

    /**
     * Default for characteristic notifications; a subclass returning something else is what makes
     * incoming data get handled.
     */
    public GGResultType onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, GattStatus status) {
        return GGResultType.GG_UNSUPPORTED;
    }

    /**
     * Issues one readCharacteristic on the DIS service for each UUID, in list order. The result
     * only reflects whether those calls threw, not the values read. An empty list gives GG_OK with
     * no reads; for a list of three UUIDs there are three calls, and an exception on the second
     * skips the third.
     */
    protected GGResultType readDeviceInfoInternal(ArrayList<UUID> characteristicUUIDList) {
        // With no peripheral held, nothing is read and GG_FAIL is returned.
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }

        try {
            for (int i = 0; i < characteristicUUIDList.size(); i++) {
                UUID uuid =  characteristicUUIDList.get(i);
                peripheral.readCharacteristic(GGUUIDManager.DIS_SERVICE_UUID, uuid);
            }
        } catch (Exception e) {
            // A null list also lands here, because size() throws and the method reports
            // GG_EXCEPTION_ENCOUNTERED.
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }

        return GGResultType.GG_OK;
    }

    public GGResultType readDeviceInfo() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType registerDevice(GGRegistrationStatus status) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType bindDevice(GGUserType type, GGDeviceBindResult bindResult) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType unbindDevice(GGUserType userType, GGDeviceBindResult bindResult) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public boolean hasLoggedIn() {
        return _hasLoggedIn;
    }

    public GGResultType sendLoginResponse(byte[] loginID) {
        return GGResultType.GG_UNSUPPORTED;
    }

    /**
     * Also forwards the object to bodyMetricsInfo, so that instance must exist (see readObject()).
     */
    public void setUserInfo(GGUserInfo userInfo) {
        this.userInfo = userInfo;
        bodyMetricsInfo.setUserInfo(userInfo);
    }

    /**
     * Goes through GetUserInfo(), so the result comes from _accountInfo rather than just the last
     * setUserInfo() value, or is null when no account is set.
     */
    public GGUserInfo getUserInfo() {
        return GetUserInfo();
    }

    public void batteryLevel(int level) {
        this._batteryLevel = level;
    }
    /**
     * Getter half of the overloaded pair above; parseBatteryLevel() also writes the field.
     */
    public int batteryLevel() {
        return _batteryLevel;
    }

    public GGResultType keepAlive() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType clearAllData() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType clearUserAccountData() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType clearHistoryData() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType clearWifiNetworkData() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType clearSettingsData() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setOTAStatusReport(boolean enabled) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public void incomingDataType(GGIncomingDataType type) {
        this._incomingDataType = type;
    }
    public GGIncomingDataType incomingDataType() {
        return this._incomingDataType;
    }

    /**
     * Unlike clearIncomingDataDetails(), this leaves _incomingDataType as it is.
     */
    public void clearIncomingData() {
        this._incomingData.clear();
    }

    /**
     * Stores the array itself, so the caller must not reuse it before the data is joined.
     */
    public boolean addIncomingData(byte[] dataBytes) {
        return this._incomingData.add(dataBytes);
    }

    /**
     * Strips two leading bytes from every buffered packet before joining; for example, packets of
     * 20 and 12 bytes give 18 + 10 = 28 bytes.
     */
    public byte[] getIncomingDataFinalBytes() {
        return getIncomingDataFinalBytesInternal(2);
    }

    // Joins all buffered packets, skipping the first bytesToRemmove bytes of each.
    public byte[] getIncomingDataFinalBytesInternal(int bytesToRemmove) {
        // No buffered packets gives a zero-length array rather than null.
        if (this._incomingData == null || this._incomingData.size() <= 0) {
            return new byte[0];
        }

        int size = this._incomingData.size();
        int lenth = 0;
        // The first pass sizes the result exactly, so the second pass can copy without growing it.
        for (int i = 0; i < size; i++) {
            lenth += this._incomingData.get(i).length - bytesToRemmove;
        }

        byte[] result = new byte[lenth];
        int offset = 0;

        // For packets of 20 and 12 bytes with 2 removed, bytes 2..19 of the first fill
        // result[0..17] and offset becomes 18; bytes 2..11 of the second then fill result[18..27].
        for (int j = 0; j < size; j++) {
            byte[] item = this._incomingData.get(j);
            int len = item.length - bytesToRemmove;
            System.arraycopy(item, bytesToRemmove, result, offset, len);
            offset += len;
        }

        return result;
    }

    /**
     * Resets both the type label and the packet buffer, ready for a new incoming transfer.
     */
    public void clearIncomingDataDetails() {
        this._incomingDataType = GGIncomingDataType.GG_INCOMING_DATA_UNSET;
        this._incomingData.clear();
    }

    public GGWifiSetupFieldType wifiSetupFieldType() {
        return _wifiSetupField;
    }
    /**
     * selectWifiInfo(int, String) and selectWifiInfoOfName() reset this to UNSET after a
     * successful choice.
     */
    public void wifiSetupFieldType(GGWifiSetupFieldType fieldType) {
        this._wifiSetupField = fieldType;
    }

    public byte[] onlineAccountID() {
        return _onlineAccountID;
    }
    public void onlineAccountID(byte[] accountID) {
        this._onlineAccountID = accountID;
    }

    public GGDeviceInfo getDeviceInfo() {
        return this.deviceInfo;
    }

    /**
     * Storing null here is what makes isConnected() return false.
     */
    public void setPeripheral(BluetoothPeripheral peripheral) {
        this.peripheral = peripheral;
    }

    public BluetoothPeripheral getPeripheral() {
        return peripheral;
    }

    @Override
    public String toString() {
        return "GGBLEDevice={deviceType" + this.deviceType.toString() + "}";
    }

    public GGResultType readTime() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public boolean hasTimeSetCalled() {
        return _hasTimeSetCalled;
    }

    public GGResultType setTime(GGTimeData timeData) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType readUnit() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setWeightUnit(WeightUnit unit) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setBgmUnit(BgmUnit unit) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setTemperatureUnit(TemperatureUnit unit) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType readMuteMode() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setMuteMode(GGSwitchState state) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setPressureUnit(PressureUnit unit) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setImpedanceSwitchOnCondition(GGSwitchState state) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setImpedanceSwitch(boolean measureImpedance, boolean isGuestUser) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType readImpedanceSwitch(boolean isGuestUser) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setHeartRateSwitch(boolean enabled) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType readHeartRateSwitch() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setAnimationPageSwitch(boolean enabled, boolean isGuestUser) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType readAnimationPageSwitch() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setDevicePairedState(int bindState) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType getDevicePairedState() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType readWifiSetupStatus() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType readWifiMACAddress() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType readDisplayResultOrder() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType writeDisplayResultOrder(ArrayList<GGWeighingScaleDisplayDetail> detailList) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType resetFactorySettings() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType upgradeFirmware(long vaersion) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType resetFirmware() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType readFeature() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseFeature(BluetoothBytesParser parser) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseA620Response(BluetoothBytesParser parser, byte[] value) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseA621Response(BluetoothBytesParser parser, byte[] value) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseA625Response(BluetoothBytesParser parser, byte[] value) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseFFF1Response(BluetoothBytesParser parser, byte[] value) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseFFF2Response(BluetoothBytesParser parser, byte[] value) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseFFF3Response(BluetoothBytesParser parser) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parse3DD1Response(BluetoothBytesParser parser, byte[] value) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseWeightScaleMeasurement(BluetoothBytesParser parser) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseBloodPressureMeasurement(BluetoothBytesParser parser) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseWeightScaleAppendMeasurement(BluetoothBytesParser parser) {
        return GGResultType.GG_UNSUPPORTED;
    }

    /**
     * Reads the first byte as an unsigned 8-bit value, so the level ranges over 0..255; for
     * example, a first byte of 0x5A gives 90. It stores the level in both _batteryLevel and
     * deviceInfo, then calls the acknowledgement, battery-level and device-info callbacks in that
     * order. An empty payload changes nothing and still returns GG_OK.
     */
    public GGResultType parseBatteryLevel(BluetoothBytesParser parser) {

        try {
            if (parser.getLength() >= 1) {
                this._batteryLevel = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
                deviceInfo.setBatteryLevel(this._batteryLevel);

                if (dataCallback != null) {
                    dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GGOperationType.GG_OPERATION_GET_BATTERY_LEVEL);
                    dataCallback.onReceiveBatteryLevel(GGResultType.GG_OK, this, this._batteryLevel);
                    dataCallback.onReceiveDeviceInfo(GGResultType.GG_OK, this, deviceInfo);
                }
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }

        return GGResultType.GG_OK;
    }

    public GGResultType readBatteryLevel() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseSynchronizeResponse(BluetoothBytesParser parser) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType syncData(byte[] dateBytes) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType syncHistoryItems(int numberOfStoredResults) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType deleteLatestEntry() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType getAccountIDDistribution() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType setAccountIDDistribution() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType finishAccountIDDistribution() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType getDeviceMatchingAccountID() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType acknowledgeDeviceMatchingAccountIDReceived(GGResultType resultType) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseHistoryData() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType onReceivedMeasurementData(GGResultType resultType) {
        return GGResultType.GG_UNSUPPORTED;
    }

    /**
     * Empties the history list and reports GG_OK whatever resultType was passed.
     */
    public GGResultType onReceivedHistoryDataList(GGResultType resultType) {
        measurementHistoryList.clear();
        return GGResultType.GG_OK;
    }

    public GGResultType setAccountIDImpedance() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType getDeviceAccountImpedanceList() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType getWifiList() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType parseWifiList() {
        return GGResultType.GG_UNSUPPORTED;
    }

    /**
     * Stores the given object itself, which need not be an entry of wifiInfoList, and no password
     * is set here.
     */
    public GGResultType selectWifiInfo(GGWifiInfo wifiInfo) {
        // Unlike the index and name variants, the setup-field state is not reset here. The result
        // of startWifiSetup() is returned.
        this.selectedWifiInfo = wifiInfo;
        return this.startWifiSetup();
    }

    /**
     * A null or empty list gives GG_FAIL, and an index outside 0..size-1 gives GG_RANGE_ERROR.
     * With three entries, idx 2 picks the last one and idx 3 is a range error. On success the
     * password is written into the chosen entry and the setup field goes back to UNSET.
     */
    public GGResultType selectWifiInfo(int idx, String withPassword) {
        if (wifiInfoList == null || wifiInfoList.size() == 0) {
            return GGResultType.GG_FAIL;
        }

        if (idx < 0 || idx >= wifiInfoList.size()) {
            return GGResultType.GG_RANGE_ERROR;
        }

        this.selectedWifiInfo = this.wifiInfoList.get(idx);
        this.selectedWifiInfo.setPassword(withPassword);
        wifiSetupFieldType(GGWifiSetupFieldType.GG_WIFI_SETUP_FIELD_UNSET);
        return GGResultType.GG_OK;
    }

    /**
     * The first entry whose SSID equals ssid exactly (case-sensitive) wins, and later duplicates
     * are ignored. An empty list or no match both give GG_FAIL, never GG_RANGE_ERROR.
     */
    public GGResultType selectWifiInfoOfName(String ssid, String withPassword) {
        if (wifiInfoList == null || wifiInfoList.size() == 0) {
            return GGResultType.GG_FAIL;
        }

        GGWifiInfo targetWifi = null;

        for (int i = 0; i < wifiInfoList.size(); i++) {
            GGWifiInfo wifi = wifiInfoList.get(i);
            if (wifi.getSSID().equals(ssid)) {
                targetWifi = wifi;
                break;
            }
        }

        if (targetWifi == null) {
            return GGResultType.GG_FAIL;
        }

        this.selectedWifiInfo = targetWifi;
        this.selectedWifiInfo.setPassword(withPassword);
        wifiSetupFieldType(GGWifiSetupFieldType.GG_WIFI_SETUP_FIELD_UNSET);
        return GGResultType.GG_OK;
    }

    public GGResultType startWifiSetup() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType initializeSendWifiInfo() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType initializeSendWifiInfo(GGWifiSetupFieldType fieldType) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType sendWifiInfo() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType registerWifiInfo() { return GGResultType.GG_UNSUPPORTED; }

    public GGResultType cancelWifiInfo() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType getWifiSSID() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType acknowledgeWifiSSID() {
        return GGResultType.GG_UNSUPPORTED;
    }

    /**
     * Reuses one userInfo object, creating it only on first need, so every call returns the same
     * instance with its fields overwritten from _accountInfo. Only GG_GENDER_FEMALE maps to
     * female; any other gender value maps to GG_SEX_MALE.
     */
    protected GGUserInfo GetUserInfo() {
        if (_accountInfo == null) {
            return null;
        }

        if (userInfo == null) {
            userInfo = new GGUserInfo();
        }

        // User type comes from the account's userNumber through GGUserType.fromValue().
        userInfo.setUserType(GGUserType.fromValue(_accountInfo.userNumber()));
        userInfo.setName(_accountInfo.name());
        userInfo.setAge(_accountInfo.age());
        userInfo.setHeight(_accountInfo.height());
        userInfo.setSex(_accountInfo.gender() == GGGender.GG_GENDER_FEMALE ? GGSex.GG_SEX_FEMALE : GGSex.GG_SEX_MALE);
        userInfo.setAthlete(_accountInfo.isAthlete());
        return userInfo;
    }

    public GGResultType addAccount(GGAccountInfo accountInfo, GGUserPreference userPreference, ArrayList<GGWeighingScaleDisplayDetail> displayDetail, boolean isGuest) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType addAccount(GGAccountInfo accountInfo, boolean isGuest) {
        return GGResultType.GG_UNSUPPORTED;
    }

    protected GGResultType addAccount(GGAccountInfo accountInfo) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType deleteAccount(byte[] accountID) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public ArrayList<GGAccountInfo> getAccountIDList() {
        return accountIDList;
    }

    public GGResultType fetchAccountIDList(boolean allowDownload) {
        return GGResultType.GG_UNSUPPORTED;
    }


    /**
     * Uses the same checks as the Wi-Fi index selection: a null or empty list gives GG_FAIL, and a
     * bad index gives GG_RANGE_ERROR (with two accounts, -1 or 2). The existing selection is kept
     * when either check fails.
     */
    public GGResultType selectAccountID(int idx) {

        if (accountIDList == null || accountIDList.size() == 0) {
            return GGResultType.GG_FAIL;
        }

        if (idx < 0 || idx >= accountIDList.size()) {
            return GGResultType.GG_RANGE_ERROR;
        }

        byte[] accountID = accountIDList.get(idx).accountID();
        selectedAccountID = accountID;
        return GGResultType.GG_OK;
    }

    public GGResultType addOnlineAccount(byte[] accountID) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType addOnlineAccount() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType synchronizeLog() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType acknowledgeLogRawDataReceived() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType subscribeToLiveData() {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType unsubscribeToLiveData() {
        return GGResultType.GG_UNSUPPORTED;
    }

    /**
     * Default acknowledgement handling for a parsed characteristic; here it only reports
     * GG_UNSUPPORTED.
     */
    public GGResultType acknowledge(BluetoothBytesParser parser, UUID characteristicUuid) {
        return GGResultType.GG_UNSUPPORTED;
    }

    public GGResultType writeAcknowledgement(GGResultType resultType) {
        return GGResultType.GG_UNSUPPORTED;
    }
}
