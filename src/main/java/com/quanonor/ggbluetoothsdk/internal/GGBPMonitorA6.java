/*
 * Drives a blood pressure monitor that speaks the A6 protocol over BLE. It builds framed commands,
 * AES-encrypts them when the device has an encryption key, and writes them to the command
 * characteristic. It then parses the device's replies and requests to advance multi-step
 * workflows: registration, binding, unbinding, account creation and history sync.
 * parseA621Response dispatches incoming packets by command code, parseA625Response reacts to bare
 * acknowledgements using currentCommand (the code of the last command written), and
 * parseA620Response completes measurement records. The shared workflow field decides what each
 * response triggers next. Results reach the app only through dataCallback.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGTimeDisplayType;
import com.quanonor.ggbluetoothsdk.external.enums.GGUserType;
import com.quanonor.ggbluetoothsdk.external.enums.PressureUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGTimeData;
import com.quanonor.ggbluetoothsdk.external.models.GGUserInfo;

import java.io.Serializable;
import java.nio.ByteOrder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Holds per-connection protocol state that the command senders and the response parsers share. The
 * fields below carry values from one packet to the next, so responses must arrive in the order the
 * workflows expect.
 */
class GGBPMonitorA6 extends GGBLEBPMonitor implements Serializable
{

    /**
     * Feature bitmask filled by parseFeature. Bit 0x0001 gates bindDevice and bit 0x0002 gates
     * unbindDevice. At the default of 0, both report GG_UNSUPPORTED until the feature
     * characteristic has been read.
     */
    public int feature = 0;
    /**
     * Set from bit 0 of the sync response's flag word, or from the device's own unit report
     * (command 8196). toString labels every value except kPa, including Unknown, as mmHg.
     */
    public PressureUnit unit = PressureUnit.Unknown;
    /**
     * Captured once when the object is built; in this class only toString reads it.
     */
    public Date timestamp = Calendar.getInstance().getTime();
    /**
     * Measurement parsed from a sync response and held until parseA620Response adds the remaining
     * fields. While it is null, parseA620Response returns GG_FAIL.
     */
    public BloodPressureData latestEntry = null;
    /**
     * Flag word of the last sync response. It tells parseA620Response which optional fields
     * follow, and is reset to 0 once the record is stored.
     */
    public int flag = 0;
    /**
     * Set when the sync response reports an eventCount of 0, so the history callback fires after
     * that record is completed.
     */
    private boolean isLastEntry = false;
    private GGA6DeviceWorkType workType = GGA6DeviceWorkType.GG_A6_DEVICE_WORK_NORMAL;
    /**
     * User slot sent by the internal bind and unbind commands. In syncData it also decides which
     * user the sync request names.
     */
    public GGUserType userNumber = GGUserType.GG_USER_GUEST;
    /**
     * User number the device reported in its most recent login request.
     */
    public GGUserType deviceUserNumber = GGUserType.GG_USER_GUEST;
    /**
     * Kept so the bind or unbind command can be sent later, when the initialization
     * acknowledgement arrives in parseA625Response.
     */
    public GGDeviceBindResult bindResult = GGDeviceBindResult.GG_DEVICE_OTHER;

    public GGBPMonitorA6(GGDeviceInfo deviceInfo) {
        super(deviceInfo);
        deviceInfo.setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A6);
        // Both the shared device info and this object are tagged as A6, so code that branches on
        // protocol type sees the same value from either.
        this.setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A6);
        this.serviceUUID = GGUUIDManager.SERVICE_UUID_A6_BPM;
    }

    @Override
    public GGResultType readDeviceInfo() {
        if (this.peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            ArrayList<UUID> uuids = new ArrayList<>();
            uuids.add(GGUUIDManager.SYSTEM_ID_CHARACTERISTIC_UUID);
            uuids.add(GGUUIDManager.MODEL_NUMBER_CHARACTERISTIC_UUID);
            uuids.add(GGUUIDManager.SERIAL_NUMBER_CHARACTERISTIC_UUID);
            uuids.add(GGUUIDManager.FIRMWARE_REVISION_CHARACTERISTIC_UUID);
            uuids.add(GGUUIDManager.HARDWARE_REVISION_CHARACTERISTIC_UUID);
            uuids.add(GGUUIDManager.SOFTWARE_REVISION_CHARACTERISTIC_UUID);
            uuids.add(GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID);
            // deviceInfoReturnWhen is set to the last UUID in the list, the manufacturer name,
            // before the reads start.
            deviceInfoReturnWhen = GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID;
            return readDeviceInfoInternal(uuids);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Enables the three A6 notify and indicate characteristics. If one call throws, the rest are
     * skipped, but the ones already enabled stay on. The result is GG_EXCEPTION_ENCOUNTERED.
     */
    private GGResultType subscribeToNotifications() {
        try {
            peripheral.setNotify(serviceUUID, GGUUIDManager.DEVICE_A6_NOTIFY_DATA_UUID, true);
            peripheral.setNotify(serviceUUID, GGUUIDManager.DEVICE_A6_NOTIFY_ACK_UUID, true);
            peripheral.setNotify(serviceUUID, GGUUIDManager.DEVICE_A6_INDICATE_DATA_UUID, true);
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", "subscribeToNotifications");
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Turns off the same three characteristics in the same order, with the same behaviour when a
     * call throws.
     */
    private GGResultType unsubscribeFromNotifications() {
        try {
            peripheral.setNotify(serviceUUID, GGUUIDManager.DEVICE_A6_NOTIFY_DATA_UUID, false);
            peripheral.setNotify(serviceUUID, GGUUIDManager.DEVICE_A6_NOTIFY_ACK_UUID, false);
            peripheral.setNotify(serviceUUID, GGUUIDManager.DEVICE_A6_INDICATE_DATA_UUID, false);
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", "subscribeToNotifications");
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Subscribes before registering, so notifications are on before the device answers the
     * registration command. The return values of both steps are ignored.
     */
    private void registerDeviceIfNeeded() {
        subscribeToNotifications();
        if (deviceInfo.getRegistrationStatus() == GGRegistrationStatus.GG_REGISTRATION_UNREGISTERED)
            registerDevice(GGRegistrationStatus.GG_REGISTRATION_REGISTERED);
    }

    @Override
    public GGResultType registerDevice(GGRegistrationStatus status) {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            currentCommand = 1;
            // packet header: 0x10, payload length, command
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            parser.setIntValue(16, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(9, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(1, BluetoothGattCharacteristic.FORMAT_UINT16);
            // The colon-separated address becomes 6 raw bytes, e.g. "AA:BB:CC:DD:EE:FF" becomes
            // "AABBCCDDEEFF" and then 6 bytes.
            parser.setByteArray(Utils.hexStringToByteArray(peripheral.getAddress().replace(":", "")));
            parser.setIntValue(status.value, BluetoothGattCharacteristic.FORMAT_UINT8);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Reached from parseA621Response with the read offset just past the command field, so the next
     * byte is the status. The device is acknowledged before the length is checked. A status of 1
     * marks the device registered, and any other value marks it unregistered.
     */
    public void registerDeviceResponse(BluetoothBytesParser parser) {
        try {
            currentCommand = 0;
            writeAcknowledgement(GGResultType.GG_OK);
            if (parser.getLength() >= 4) {
                int status = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
                Logger.i("Registration Status", status == 1 ? "Successful" : "Failed");
                GGResultType result = status == 1 ? GGResultType.GG_OK : GGResultType.GG_FAIL;
                deviceInfo.setRegistrationStatus(status == 1 ? GGRegistrationStatus.GG_REGISTRATION_REGISTERED : GGRegistrationStatus.GG_REGISTRATION_UNREGISTERED);
                // In the bind and unbind workflows, the result is reported later by
                // bindDeviceResponse or unbindDeviceResponse, so no registration callback is sent
                // here.
                switch (workflow) {
                    case GG_WORKFLOW_A6_BIND:
                    case GG_WORKFLOW_A6_UNBIND:
                        // keep the workflow running
                        break;
                    default:
                        if (dataCallback != null)
                            dataCallback.onReceiveAcknowledgement(result, this, GGOperationType.GG_OPERATION_REGISTRATION);
                        break;
                }
            }
        } catch (Exception e) {
            Logger.e("Exception", "registerDeviceResponse");
        }
    }

    @Override
    public GGResultType bindDevice(GGUserType userNumber, GGDeviceBindResult bindResult) {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            // Unsupported devices get GG_UNSUPPORTED through the callback, yet the method still
            // returns GG_OK, so callers must watch the callback for the real outcome.
            if ((feature & 0x0001) == 0) {
                if (dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(GGResultType.GG_UNSUPPORTED, this, GGOperationType.GG_OPERATION_BIND_DEVICE);
                return GGResultType.GG_OK;
            }
            // Saved for parseA625Response, which passes them to bindDeviceInternal later.
            this.userNumber = userNumber;
            this.bindResult = bindResult;
            workflow = GGWorkflow.GG_WORKFLOW_A6_BIND;
            // Either branch subscribes to notifications. An unregistered device is also sent the
            // registration command.
            if (deviceInfo.getRegistrationStatus() == GGRegistrationStatus.GG_REGISTRATION_UNREGISTERED)
                registerDeviceIfNeeded();
            else
                subscribeToNotifications();
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Sends command 3. The length byte 4 counts the 2-byte command, the user byte and the
     * bind-result byte. It is called from parseA625Response in the bind workflow, and from
     * setTimeResponse when account creation needs a pairing screen. The reply, command 4, goes to
     * bindDeviceResponse.
     */
    public GGResultType bindDeviceInternal(GGUserType userNumber, GGDeviceBindResult bindResult) {
        if (this.peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            currentCommand = 3;
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            parser.setIntValue(16, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(4, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(3, BluetoothGattCharacteristic.FORMAT_UINT16);
            parser.setIntValue(userNumber.value, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(bindResult.value, BluetoothGattCharacteristic.FORMAT_UINT8);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e("Exception", "bindDeviceInternal");
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Acknowledges the reply, then reads the status byte after the command field (1 means
     * success). The callback's operation type follows the workflow: account creation in
     * GG_WORKFLOW_ADD_USER, binding otherwise. The workflow is cleared and the BLE state set to
     * disconnected before the callback runs.
     */
    private void bindDeviceResponse(BluetoothBytesParser parser) {
        try {
            currentCommand = 0;
            writeAcknowledgement(GGResultType.GG_OK);
            if (parser.getLength() >= 4) {
                int status = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
                Logger.i("Binding Device", status == 1 ? "Successful" : "Failed");
                GGResultType result = status == 1 ? GGResultType.GG_OK : GGResultType.GG_FAIL;
                GGOperationType operationType;
                switch (workflow) {
                    case GG_WORKFLOW_ADD_USER:
                        operationType = GGOperationType.GG_OPERATION_ACCOUNT_CREATION;
                        break;
                    default:
                        operationType = GGOperationType.GG_OPERATION_BIND_DEVICE;
                }
                workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                deviceInfo.setBleState(GGBleState.GG_BLE_DISCONNECTED);
                if (dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(result, this, operationType);
            }
        } catch (Exception e) {
            Logger.e("Exception", "bindDeviceResponse");
        }
    }

    @Override
    public GGResultType unbindDevice(GGUserType userNumber, GGDeviceBindResult bindResult) {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            if ((feature & 0x0002) == 0) {
                if (dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(GGResultType.GG_UNSUPPORTED, this, GGOperationType.GG_OPERATION_UNBIND_DEVICE);
                return GGResultType.GG_OK;
            }
            this.userNumber = userNumber;
            this.bindResult = bindResult;
            workflow = GGWorkflow.GG_WORKFLOW_A6_UNBIND;
            if (deviceInfo.getRegistrationStatus() == GGRegistrationStatus.GG_REGISTRATION_UNREGISTERED) {
                registerDeviceIfNeeded();
            } else {
                subscribeToNotifications();
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Sends command 5 with the same 4-byte length layout as the bind command. It sets the unbind
     * workflow itself, so a direct call still routes the later responses as an unbind. The reply,
     * command 6, goes to unbindDeviceResponse.
     */
    public GGResultType unbindDeviceInternal(GGUserType userNumber, GGDeviceBindResult bindResult) {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            workflow = GGWorkflow.GG_WORKFLOW_A6_UNBIND;
            currentCommand = 5;
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            parser.setIntValue(16, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(4, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(5, BluetoothGattCharacteristic.FORMAT_UINT16);
            parser.setIntValue(userNumber.value, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(bindResult.value, BluetoothGattCharacteristic.FORMAT_UINT8);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e("Exception", "unbindDeviceInternal");
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Acknowledges the reply, reads the status byte (1 means success), clears the workflow and
     * marks the BLE state disconnected before reporting GG_OPERATION_UNBIND_DEVICE.
     */
    private void unbindDeviceResponse(BluetoothBytesParser parser) {
        try {
            currentCommand = 0;
            writeAcknowledgement(GGResultType.GG_OK);
            if (parser.getLength() >= 4) {
                int status = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
                Logger.i("Binding Device", status == 1 ? "Successful" : "Failed");
                GGResultType result = status == 1 ? GGResultType.GG_OK : GGResultType.GG_FAIL;
                workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                deviceInfo.setBleState(GGBleState.GG_BLE_DISCONNECTED);
                if (dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(result, this, GGOperationType.GG_OPERATION_UNBIND_DEVICE);
            }
        } catch (Exception e) {
            Logger.e("Exception", "unbindDeviceResponse");
        }
    }

    /**
     * Handles the device's login request, command 7. Following the command field come a 6-byte
     * MAC, the device's user number and the battery level. The battery level is stored on the
     * device info, and the user number is stored in deviceUserNumber.
     */
    private void parseLoginRequest(BluetoothBytesParser parser) {
        try {
            if (parser.getLength() >= 11) {
                byte[] mac = parser.getByteArray(6);
                deviceUserNumber = GGUserType.fromValue(parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8));
                int battery = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
                deviceInfo.setBatteryLevel(battery);
                // When a pairing screen is required, the device's user must match the account's
                // user. On a mismatch the request is refused with a failure acknowledgement and
                // GG_DIFFERENT_USER is reported. Otherwise the MAC is echoed back in the login
                // response.
                if (needPairingScreen && deviceUserNumber.value != getUserNumber().value) {
                    writeAcknowledgement(GGResultType.GG_FAIL);
                    if (dataCallback != null)
                        dataCallback.onReceiveAcknowledgement(GGResultType.GG_DIFFERENT_USER, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                } else {
                    writeAcknowledgement(GGResultType.GG_OK);
                    sendLoginResponse(mac);
                }
            }
        } catch (Exception e) {
            Logger.e("Exception", "parseLoginRequest");
        }
    }

    @Override
    public GGResultType sendLoginResponse(byte[] mac) {
        if (this.peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            currentCommand = 8;
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            parser.setIntValue(16, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(11, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(8, BluetoothGattCharacteristic.FORMAT_UINT16);
            parser.setIntValue(1, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setByteArray(mac);
            parser.setIntValue(needPairingScreen ? 1 : 0, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(2, BluetoothGattCharacteristic.FORMAT_UINT8);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Handles initialization request command 9. The acknowledgement is sent first, and the user
     * number read after the command field is echoed in the response. A packet shorter than 5 bytes
     * gets no response.
     */
    private void parseInitializationRequest(BluetoothBytesParser parser) {
        try {
            writeAcknowledgement(GGResultType.GG_OK);
            if (parser.getLength() >= 5) {
                int userNumber = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
                sendInitializationResponse(userNumber);
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
    }

    /**
     * Sends command 10. The length byte 8 counts the 2-byte command, the user byte, the 4-byte
     * time and the time zone flag. The device's acknowledgement makes parseA625Response continue
     * the current workflow.
     */
    private GGResultType sendInitializationResponse(int userNumber) {
        if (this.peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            currentCommand = 10;
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            parser.setIntValue(16, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(8, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(10, BluetoothGattCharacteristic.FORMAT_UINT16);
            parser.setIntValue(userNumber, BluetoothGattCharacteristic.FORMAT_UINT8);
            // device time is counted in seconds since 2010-01-01 00:00:00 UTC
            int timeSinceEpoch = (int) Utils.getUTCTimeInSeconds() - 1262304000;
            parser.setIntValue(timeSinceEpoch, BluetoothGattCharacteristic.FORMAT_UINT32);
            // Unlike setTime, no zone offset is added to the seconds here; the zone is carried in
            // the separate flag byte from Utils.getA6TimeZoneFlag.
            parser.setIntValue(Utils.getA6TimeZoneFlag(), BluetoothGattCharacteristic.FORMAT_UINT8);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType setTime(GGTimeData timeData) {
        if (this.peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            currentCommand = 4354;
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            parser.setIntValue(16, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(7, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(4354, BluetoothGattCharacteristic.FORMAT_UINT16);
            parser.setIntValue(1, BluetoothGattCharacteristic.FORMAT_UINT8);
            int timeSinceEpoch = (int) Utils.getUTCTimeInSeconds() + Utils.getTimeZoneInSeconds() - 1262304000;
            // A null timeData, as startNormalMode passes, means the current clock is used.
            if (timeData != null)
                timeSinceEpoch = (int) timeData.getUTCTime() + Utils.getTimeZoneInSeconds() - 1262304000;
            parser.setIntValue(timeSinceEpoch, BluetoothGattCharacteristic.FORMAT_UINT32);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Both callers leave the offset at 6, so the status is byte 6. It is read only when the packet
     * is longer than 6 bytes; otherwise it stays 0 and the outcome is reported as GG_FAIL.
     */
    private void setTimeResponse(BluetoothBytesParser parser) {
        try {
            currentCommand = 0;
            writeAcknowledgement(GGResultType.GG_OK);
            int status = 0;
            if (parser.getLength() > 6)
                status = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
            switch (workflow) {
                case GG_WORKFLOW_ADD_USER:
                    // With a pairing screen, account creation continues with the bind command,
                    // whose reply is reported as account creation by bindDeviceResponse. Without
                    // user info nothing further is sent and the workflow stays set.
                    if (needPairingScreen) {
                        if (userInfo != null)
                            bindDeviceInternal(userInfo.getUserType(), GGDeviceBindResult.GG_DEVICE_BIND_SUCCESS);
                    } else {
                        workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                        if (dataCallback != null)
                            dataCallback.onReceiveAcknowledgement((status == 1) ? GGResultType.GG_OK : GGResultType.GG_FAIL, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                    }
                    break;
                default:
                    if (dataCallback != null)
                        dataCallback.onReceiveAcknowledgement((status == 1) ? GGResultType.GG_OK : GGResultType.GG_FAIL, this, GGOperationType.GG_OPERATION_SET_TIME);
                    break;
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
    }

    @Override
    public GGResultType setPressureUnit(PressureUnit unit) {
        try {
            if (peripheral == null) {
                return GGResultType.GG_FAIL;
            }
            currentCommand = 4100;
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            parser.setIntValue(16, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(3, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(4100, BluetoothGattCharacteristic.FORMAT_UINT16);
            parser.setIntValue((unit == PressureUnit.mmHg) ? 1 : 0, BluetoothGattCharacteristic.FORMAT_UINT8);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * No status byte is read, so success is always reported. In account creation, the next step is
     * setting the time from the stored preference.
     */
    private void setUnitResponse(BluetoothBytesParser parser) {
        currentCommand = 0;
        writeAcknowledgement(GGResultType.GG_OK);
        switch (workflow) {
            case GG_WORKFLOW_ADD_USER:
                setTime(_userPreference.getTimeData()); // set time
                break;
            default:
                if (dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GGOperationType.GG_OPERATION_SET_UNIT);
                break;
        }
    }

    @Override
    public GGResultType addAccount(GGAccountInfo accountInfo, boolean needPairingScreen) {
        try {
            workflow = GGWorkflow.GG_WORKFLOW_ADD_USER;
            this.needPairingScreen = needPairingScreen;
            this._accountInfo = accountInfo;
            // Clears history left from an earlier sync, so a later history callback does not carry
            // stale records.
            measurementHistoryList.clear();
            GGUserInfo userInfo = new GGUserInfo();
            userInfo.setUserType(GGUserType.fromValue(accountInfo.userNumber()));
            userNumber = GGUserType.fromValue(accountInfo.userNumber());
            setUserInfo(userInfo);
            // Notifications are turned off before registerDeviceIfNeeded turns them back on.
            unsubscribeFromNotifications();
            registerDeviceIfNeeded();
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    private void startNormalMode() {
        // Without a user preference there is no unit to send, so the sequence goes on with the time.
        if (_userPreference == null) {
            setTime(null);
            return;
        }
        // The unit's acknowledgement comes back through setUnitResponse, which in account creation
        // follows with setTime using the preference's time data.
        setPressureUnit(_userPreference.getPressureUnit());
    }

    @Override
    public GGResultType parseA620Response(BluetoothBytesParser parser, byte[] data) {
        try {
            // When a key is set, the first 4 bytes are kept plain and the part selected by
            // getDataToEncrypt(data, 4, 16) is decrypted. The two are joined into a new parser.
            if (deviceInfo != null && !deviceInfo.getEncryptionKey().isEmpty()) {
                byte[] key = Utils.hexStringToByteArray(deviceInfo.getEncryptionKey());
                byte[] decrypted = new byte[0];
                try {
                    decrypted = CryptoUtils.decryptAES(key, CryptoUtils.getDataToEncrypt(data, 4, 16));
                } catch (Exception e) {
                    // A decryption failure is rethrown and then caught by the outer handler, so
                    // the method returns GG_EXCEPTION_ENCOUNTERED.
                    throw new RuntimeException(e);
                }
                byte[] header = Arrays.copyOfRange(data, 0, 4);
                byte[] decryptedData = Utils.concatArrays(header, decrypted);
                parser = new BluetoothBytesParser(decryptedData);
            }
            if (latestEntry == null) {
                return GGResultType.GG_FAIL;
            }
            if (parser.getLength() < 4)
                return GGResultType.GG_FAIL;
            parser.setByteOrder(ByteOrder.BIG_ENDIAN);
            // Fields in this packet start at offset 2, right after the first two bytes.
            parser.setOffset(2);
            // Example: a flag of 0x000C carries a user byte (bit 2) and then a 4-byte time (bit
            // 3). Bit 8 adds one skipped byte before the final skipped 4-byte value.
            if (((flag & 0x0004) >> 2) == 1) {
                int userNumber = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
                latestEntry.setUser(userNumber);
            }
            if (((flag & 0x00008) >> 3) == 1) {
                long timeSinceEpoch = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32).longValue();
                // The device sends local seconds since its epoch, so the zone offset is removed
                // and the epoch added. For example, a device value of 7200 in a +3600 zone gives
                // 7200 − 3600 + 1262304000 = 1262307600.
                long timestamp = timeSinceEpoch - Utils.getTimeZoneInSeconds() + 1262304000;
                latestEntry.setTimeStamp(timestamp);
            }
            if (((flag & 0x0100) >> 8) == 1) {
                // skip an unused byte
                parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
            }
            // skip an unused 32-bit value
            parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32);
            // Clearing latestEntry and flag means a repeated packet without a new sync response
            // fails instead of adding the same record twice.
            measurementHistoryList.add(latestEntry);
            latestEntry = null;
            flag = 0;
            // Intermediate records only accumulate. The callback fires once, with the full list,
            // after the record flagged as last.
            if (isLastEntry) {
                if (dataCallback != null)
                    dataCallback.onReceiveMeasurementHistory(GGResultType.GG_OK, this, measurementHistoryList);
                isLastEntry = false;
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType parseA621Response(BluetoothBytesParser parser, byte[] data) {
        if (deviceInfo != null && !deviceInfo.getEncryptionKey().isEmpty()) {
            byte[] key = Utils.hexStringToByteArray(deviceInfo.getEncryptionKey());
            byte[] decrypted = new byte[0];
            try {
                decrypted = CryptoUtils.decryptAES(key, CryptoUtils.getDataToEncrypt(data, 4, 16));
            } catch (Exception e) {
                // Unlike parseA620Response, a decryption failure here returns immediately, without
                // the outer handler.
                Logger.e("Exception", e.getMessage());
                return GGResultType.GG_EXCEPTION_ENCOUNTERED;
            }
            byte[] header = Arrays.copyOfRange(data, 0, 4);
            byte[] decryptedData = Utils.concatArrays(header, decrypted);
            parser = new BluetoothBytesParser(decryptedData);
        }
        parser.setByteOrder(ByteOrder.BIG_ENDIAN);
        try {
            if (parser.getLength() >= 4) {
                parser.setOffset(2);
                int command = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16);
                switch (command) {
                    case 2:
                        registerDeviceResponse(parser);
                        break;
                    case 4:
                        bindDeviceResponse(parser);
                        break;
                    case 6:
                        unbindDeviceResponse(parser);
                        break;
                    case 7:
                        parseLoginRequest(parser);
                        break;
                    // Command 4352 wraps a sub-command at offsets 4–5; only 4354, the set-time
                    // reply, is handled.
                    case 4352:
                        if (parser.getLength() >= 6) {
                            parser.setOffset(4);
                            int timeCommand = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16);
                            switch (timeCommand) {
                                case 4354:
                                    setTimeResponse(parser);
                                    break;
                                default:
                            }
                        }
                        break;
                    case 9:
                        parseInitializationRequest(parser);
                        break;
                    // The sync response is parsed by parseSynchronizeResponse, which resets the
                    // offset and reads the packet from its start.
                    case 18690:
                        parseSynchronizeResponse(parser);
                        break;
                    // The device reports its current unit: 0 means kPa, 1 means mmHg, and anything
                    // else is Unknown. The report is always acknowledged, even when too short to
                    // hold the unit byte.
                    case 8196:
                        currentCommand = 8196;
                        if (parser.getLength() >= 5) {
                            int pressureUnit = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
                            switch (pressureUnit) {
                                case 0:
                                    unit = PressureUnit.kPa;
                                    break;
                                case 1:
                                    unit = PressureUnit.mmHg;
                                    break;
                                default:
                                    unit = PressureUnit.Unknown;
                            }
                        }
                        writeAcknowledgement(GGResultType.GG_OK);
                        break;
                    // Command 4096 also wraps a sub-command at offsets 4–5: 4100 goes to
                    // setUnitResponse and 4098 to setTimeResponse.
                    case 4096:
                        if (parser.getLength() >= 6) {
                            parser.setOffset(4);
                            int commandType = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16);
                            switch (commandType) {
                                case 4100:
                                    setUnitResponse(parser);
                                    break;
                                case 4098:
                                    setTimeResponse(parser);
                                    break;
                                default:
                                    break;
                            }
                        }
                        break;
                }
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType parseA625Response(BluetoothBytesParser parser, byte[] data) {
        try {
            if (parser.getLength() >= 3) {
                switch (currentCommand) {
                    // An acknowledged login response is followed by setting the time to the
                    // current clock.
                    case 8:
                        currentCommand = 0;
                        setTime();
                        break;
                    // An acknowledged initialization response continues the current workflow:
                    // bind, unbind, or the unit and time sequence of account creation. With no
                    // workflow set, nothing follows.
                    case 10:
                        currentCommand = 0;
                        switch (workflow) {
                            case GG_WORKFLOW_A6_BIND:
                                bindDeviceInternal(userNumber, bindResult);
                                break;
                            case GG_WORKFLOW_A6_UNBIND:
                                unbindDeviceInternal(userNumber, bindResult);
                                break;
                            case GG_WORKFLOW_ADD_USER:
                                startNormalMode();
                                break;
                            default:
                                break;
                        }
                        break;
                }
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType writeAcknowledgement(GGResultType resultType) {
        try {
            BluetoothGattCharacteristic bloodPressureAckCharacteristic = peripheral.getCharacteristic(GGUUIDManager.SERVICE_UUID_A6_BPM, GGUUIDManager.DEVICE_A6_WRITE_ACK_UUID);
            if (bloodPressureAckCharacteristic != null && (bloodPressureAckCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                byte[] data = {0, 1, (resultType == GGResultType.GG_OK) ? (byte) 1 : (byte) 2};
                peripheral.writeCharacteristic(bloodPressureAckCharacteristic, data, WriteType.WITHOUT_RESPONSE);
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Builds time data for the current moment. setTime(GGTimeData) reads only its UTC time, so the
     * offset and display type set here do not reach the packet.
     */
    public GGResultType setTime() {
        GGTimeData timeData = new GGTimeData.Builder()
                .setUTCTime(Utils.getUTCTimeInSeconds())
                .setTZOffset(Utils.getTimeZoneInMinutes())
                .setDisplayType(GGTimeDisplayType.GG_TIME_DISPLAY_24_HRS)
                .build();
        return setTime(timeData);
    }

    @Override
    public GGResultType syncData(byte[] responseData) {
        if (responseData != null && responseData.length > 0)
            userNumber = GGUserType.fromValue(responseData[0]);
        else
            userNumber = GGUserType.GG_USER_GUEST;
        return subscribeToLiveData();
    }

    @Override
    public GGResultType subscribeToLiveData() {
        measurementHistoryList.clear();
        if (needPairingScreen) {
            if (dataCallback != null)
                dataCallback.onReceiveMeasurementHistory(GGResultType.GG_IN_PAIRING_MODE, this, measurementHistoryList);
            return GGResultType.GG_IN_PAIRING_MODE;
        }
        if (this.peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            currentCommand = 18689;
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            parser.setIntValue(16, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(4, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(18689, BluetoothGattCharacteristic.FORMAT_UINT16);
            // A positive userNumber selects the user the device gave at login; otherwise the
            // account's user (or guest without an account) is used.
            GGUserType selectedUser = (userNumber.value > 0) ? deviceUserNumber : getUserNumber();
            parser.setIntValue(selectedUser.value, BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.setIntValue(1, BluetoothGattCharacteristic.FORMAT_UINT8);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType parseSynchronizeResponse(BluetoothBytesParser parser) {
        try {
            writeAcknowledgement(GGResultType.GG_OK);
            parser.setByteOrder(ByteOrder.BIG_ENDIAN);
            parser.setOffset(0);
            // skip the packet header
            parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
            parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16);
            int eventCount = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16);
            flag = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32);
            int systolic = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16);
            int diastolic = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16);
            int meanArterialPressure = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16);
            int bloodPressureStatus = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16);
            // mmHg is the default, and flag bit 0 switches to kPa. For example, flag 0x0003 means
            // kPa with a pulse rate present.
            unit = PressureUnit.mmHg;
            int unitFlag = flag & 0x0001;
            if (unitFlag == 1) {
                unit = PressureUnit.kPa;
            }
            int pulseRate = 0;
            int hasPulseRate = (flag & 0x0002) >> 1;
            if (hasPulseRate == 1) {
                pulseRate = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT16);
            }
            isLastEntry = false;
            // An eventCount of 0 marks this record as the last, so parseA620Response sends the
            // history once it completes it.
            if (eventCount == 0) {
                isLastEntry = true;
            }
            BloodPressureData bloodPressureMeasurement = new BloodPressureData();
            bloodPressureMeasurement.setBloodPressureStatus(bloodPressureStatus);
            bloodPressureMeasurement.setSystolicValue(systolic);
            bloodPressureMeasurement.setDiastolicValue(diastolic);
            bloodPressureMeasurement.setMeanPressureValue(meanArterialPressure);
            bloodPressureMeasurement.setPulseRate(pulseRate);
            // The record stays incomplete until parseA620Response adds the user and time and
            // stores it.
            latestEntry = bloodPressureMeasurement;
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType readFeature() {
        if (this.peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            if (peripheral.readCharacteristic(GGUUIDManager.SERVICE_UUID_A6_BPM, GGUUIDManager.DEVICE_A6_INFO_FEATURE_CHARACTERISTIC_UUID))
                return GGResultType.GG_OK;
            return GGResultType.GG_FAIL;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType parseFeature(BluetoothBytesParser parser) {
        try {
            if (parser.getLength() >= 4) {
                feature = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT32);
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType readBatteryLevel() {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            if (peripheral.readCharacteristic(GGUUIDManager.SERVICE_UUID_A6_BPM, GGUUIDManager.DEVICE_A6_INFO_VOLTAGE_CHARACTERISTIC_UUID))
                return GGResultType.GG_OK;
            return GGResultType.GG_FAIL;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Every command goes out through here. With a key, the packet is encrypted behind a plain
     * 4-byte header; without one, it is sent as built. GG_OK requires both write-without-response
     * support and a successful write call; a null characteristic throws and gives
     * GG_EXCEPTION_ENCOUNTERED.
     */
    private GGResultType writeCommandToCharacteristic(BluetoothBytesParser parser) {
        try {
            byte[] commandData;
            if (deviceInfo != null && deviceInfo.getEncryptionKey() != null && !deviceInfo.getEncryptionKey().isEmpty()) {
                // Before encryption, the byte at offset 1 (the length field) is overwritten with
                // 0x12.
                parser.setIntValue(0x12, BluetoothGattCharacteristic.FORMAT_UINT8, 1);
                byte[] dataToEncrypt = parser.getValue();
                byte[] encryptedData = CryptoUtils.encryptAES(
                        Utils.hexStringToByteArray(deviceInfo.getEncryptionKey()),
                        CryptoUtils.getDataToEncrypt(dataToEncrypt, 4, 16)
                );
                if (encryptedData == null) {
                    return GGResultType.GG_FAIL;
                }
                // The header is taken after the overwrite, so the sent header carries 0x12 in
                // place of the length.
                byte[] header = Arrays.copyOfRange(dataToEncrypt, 0, 4);
                commandData = Utils.concatArrays(header, encryptedData);
            } else {
                commandData = parser.getValue();
            }
            if (commandData.length == 0) {
                return GGResultType.GG_FAIL;
            }
            BluetoothGattCharacteristic writeCommandCharacteristic = peripheral.getCharacteristic(GGUUIDManager.SERVICE_UUID_A6_BPM, GGUUIDManager.DEVICE_A6_WRITE_COMMAND_UUID);
            if ((writeCommandCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0 && peripheral.writeCharacteristic(writeCommandCharacteristic, commandData, WriteType.WITHOUT_RESPONSE)) {
                return GGResultType.GG_OK;
            }
            return GGResultType.GG_FAIL;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public String toString() {
        SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String timestamp = "null";
        if (this.timestamp != null) {
            timestamp = df.format(this.timestamp);
        }
        return String.format("%s, at (%s)", (unit == PressureUnit.kPa) ? "kPa" : "mmHg", timestamp) + super.toString();
    }

    /**
     * The account's user number, or the guest user when no account has been added yet.
     */
    private GGUserType getUserNumber() {
        if (_accountInfo != null) {
            return GGUserType.fromValue(_accountInfo.userNumber());
        } else
            return GGUserType.GG_USER_GUEST;
    }
}
