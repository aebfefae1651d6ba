package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGTimeData;

import java.io.Serializable;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;
import java.util.UUID;

/** Class that represents an A3 blood pressure monitor
 *
 */
class GGBPMonitorA3 extends GGBLEBPMonitor implements Serializable {
    public static final String TAG = "GGBPMonitorA3";
    /**
     * Both arrays hold 4 bytes received from the device and feed the verification code.
     */
    public byte[] passwordBytes = null;
    public byte[] randomNumber = null;
    private BloodPressureData bpmInfo = null;
    private boolean stackMode = true;

    /** Initializes an A3 Blood Pressure Monitor
     *
     * <p>
     * This sets up the required properties for this device.
     * @param deviceInfo a GGDeviceInfo object that describes this device
     */
    public GGBPMonitorA3(GGDeviceInfo deviceInfo) {
        super(deviceInfo);
        bpmType = GGBLEBPMType.GG_BPM_DEVICE_A3;
        deviceInfo.setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A3);
        setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A3);
    }


    /** Subscribes to data notifications from the device
     *
     * <p>
     * Returns GGResultType.GG_EXCEPTION_ENCOUNTERED if the device has not been connected or any other exception occurred.
     * Returns GGResultType.GG_OK if successful.
     * @return GGResultType indicating subscription results
     */
    @Override
    public GGResultType subscribeToLiveData() {
        try {
            // Measurement notifications are enabled only outside pairing mode. The upload/event
            // characteristic is enabled in both modes.
            if (!deviceInfo.getIsInPairingMode()) {
                peripheral.setNotify(GGUUIDManager.SERVICE_UUID_A3_BPM_GG, GGUUIDManager.BLOOD_PRESSURE_A3_MEASUREMENT_UUID, true);
            }
            peripheral.setNotify(GGUUIDManager.SERVICE_UUID_A3_BPM_GG, GGUUIDManager.UPLOAD_INFORMATION_OR_EVENT_CHARACTERISTIC_UUID, true);
        } catch (Exception e) {
            Logger.e("Exception", "subscribeToNotifications");
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
        return GGResultType.GG_OK;
    }

    /** Reads device specific characteristics from device including system id,
     * model number, serial number, firmware revision, hardware revision, software
     * revision, and manufacturer name
     *
     * <p>
     * Returns GGResultType.GG_FAIL if no device is connected
     * Returns GGResultType.GG_EXCEPTION_ENCOUNTERED if an exception occurs
     * Returns GGResultType.GG_OK upon success
     *
     * @return GGResultType indicating request results
     */
    @Override
    public GGResultType readDeviceInfo() {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            ArrayList<UUID> characteristics = new ArrayList<>();
            characteristics.add(GGUUIDManager.SYSTEM_ID_CHARACTERISTIC_UUID);
            characteristics.add(GGUUIDManager.MODEL_NUMBER_CHARACTERISTIC_UUID);
            characteristics.add(GGUUIDManager.SERIAL_NUMBER_CHARACTERISTIC_UUID);
            characteristics.add(GGUUIDManager.FIRMWARE_REVISION_CHARACTERISTIC_UUID);
            characteristics.add(GGUUIDManager.HARDWARE_REVISION_CHARACTERISTIC_UUID);
            characteristics.add(GGUUIDManager.SOFTWARE_REVISION_CHARACTERISTIC_UUID);
            characteristics.add( GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID);
            // Marks the last characteristic in the list, manufacturer name, as the one that ends
            // the device-info read.
            deviceInfoReturnWhen = GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID;
            return readDeviceInfoInternal(characteristics);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * The device's pairing-mode state must match the requested flow (needPairingScreen). On a
     * mismatch the workflow is reset and the callback gets the mismatch result once, as an
     * account-creation acknowledgement.
     */
    private GGResultType checkReadinessForAccountCreation() {
        GGResultType result = GGResultType.GG_OK;
        Boolean inPairingMode = deviceInfo.getIsInPairingMode();
        if (inPairingMode && !needPairingScreen) {
            result = GGResultType.GG_IN_PAIRING_MODE;
        } else if (!inPairingMode && needPairingScreen) {
            result = GGResultType.GG_NOT_IN_PAIRING_MODE;
        }
        if (result != GGResultType.GG_OK) {
            workflow = GGWorkflow.GG_WORKFLOW_UNSET;
            if (dataCallback != null) {
                dataCallback.onReceiveAcknowledgement(result, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
            }
        }
        return result;
    }

    /** Parses bytes received from a characteristic that indicates that data is available.
     *
     * Reads data bytes received from a characteristic that indicates that data is available.
     *
     * <p>
     * Returns GGResultType.GG_EXCEPTION_ENCOUNTERED if an exception occurs
     * Returns GGResultType.GG_OK upon success
     * @param parser
     * @return GGResultType indicating results of data parsing attempt
     */
    @Override
    public GGResultType parseFeature(BluetoothBytesParser parser) {
        try {
            parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            // The first byte of every frame on this characteristic is the command code and selects
            // the layout of the rest.
            int command = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
            switch (command) {
                // 0xA0 carries the device's 4-byte password. It is kept as bytes and also saved on
                // deviceInfo as uppercase hex so later sessions can rebuild it.
                case 0xA0:
                    // receive password
                    passwordBytes = parser.getByteArray(4);
                    if (deviceInfo != null) {
                        deviceInfo.setPassword(Utils.byteArrayToHexString(passwordBytes).toUpperCase());
                        GGResultType result = checkReadinessForAccountCreation();
                        // Only the pairing-screen flow sends a new account ID at this point.
                        if (result == GGResultType.GG_OK && needPairingScreen) {
                            setAccountID();
                        }
                    } else {
                        workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                        if (dataCallback != null) {
                            dataCallback.onReceiveAcknowledgement(GGResultType.GG_FAIL, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                        }
                    }
                    break;
                // 0xA1 carries a 4-byte random number. The verification code is built from it and
                // the stored 4-byte password, so passwordBytes must be set before
                // setVerificationCode runs.
                case 0xA1:
                    // send verification
                    randomNumber = parser.getByteArray(4);
                    GGResultType result = checkReadinessForAccountCreation();

                    // in normal pairing mode, after user press start button
                    if (result == GGResultType.GG_OK && !needPairingScreen) {
                        // In normal pairing the password comes from deviceInfo, stored earlier as
                        // uppercase hex by the 0xA0 branch. Without it creation ends with
                        // GG_PASSWORD_ERROR.
                        String passwordStr = deviceInfo.getPassword();
                        if (passwordStr == null) {
                            workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                            if (dataCallback != null) {
                                dataCallback.onReceiveAcknowledgement(GGResultType.GG_PASSWORD_ERROR, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                            }
                        } else {
                            passwordBytes = Utils.hexStringToByteArray(passwordStr);
                            setVerificationCode();
                            setTime(null);
                        }
                    }
                    // in auto paring mode, send enter paring mode code
                    if (result == GGResultType.GG_OK && needPairingScreen) {
                        setVerificationCode();
                    }
                    break;
                // Each 0x83 frame holds one account: a 1-byte user number and an 18-byte name.
                // Every entry is added to accountIDList, but only the entry whose number matches
                // the pending account finishes creation.
                case 0x83:
                    // receive matched accounts
                    int userNum = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                    // The 18 bytes match the fixed-width name field that addAccount(GGAccountInfo)
                    // writes, including its space padding.
                    String userName = new String(parser.getByteArray(18));
                    GGAccountInfo acc = new GGAccountInfo();
                    acc.userNumber(userNum);
                    acc.name(userName);
                    accountIDList.add(acc);

                    if (userNum == _accountInfo.userNumber()) {
                        // On a match, the account is sent, the clock is set, the device is told to
                        // disconnect, and the workflow ends with an OK acknowledgement.
                        addAccount(_accountInfo);
                        setTime(null);
                        disconnect();
                        workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                        if (dataCallback != null) {
                            dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                        }
                    }
                    break;
                default:
                    Logger.e(TAG, "parseFeature() unknown command " + command);
            }

        } catch (Exception e) {
            Logger.e(TAG, "parseFeature: " + e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
        return GGResultType.GG_OK;
    }

    /** Instructs physical hardware device to set it's internal clock to the current system time
     *
     * <p>
     * Returns GGResultType.GG_FAIL if no device is connected or the time has already been set
     * Returns GGResultType.GG_EXCEPTION_ENCOUNTERED if an exception occurs
     * Returns GGResultType.GG_OK upon success
     *
     * @param timeData not used; current system time is always used
     * @return GGResultType If sending command was successful
     */
    @Override
    public GGResultType setTime(GGTimeData timeData) {
        // When _hasTimeSetCalled is set, this returns GG_FAIL without writing. Later calls from
        // the 0xA1 or 0x83 paths then do nothing.
        if (peripheral == null || _hasTimeSetCalled) {
            return GGResultType.GG_FAIL;
        }
        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);
            // Command 2 sets the clock and is followed by a 4-byte time.
            parser.setIntValue(2, BluetoothBytesParser.FORMAT_UINT8); // command code
            long localTimeInSeconds = Utils.getUTCTimeInSeconds() + Utils.getTimeZoneInSeconds(); // devices needs the time in local timezone
            // 1262304000 is 2010-01-01 00:00:00 UTC in Unix seconds, so the device receives local
            // seconds since that date. For example, a local time of 1262390400 is sent as 86400.
            long timeSince20100101 = localTimeInSeconds - GGTimeData.A3UTCTimeDifference;
            // The offset since 2010 is written as a 4-byte unsigned field, so the device counts at
            // most 2^32 seconds from that date.
            parser.setIntValue((int)timeSince20100101, BluetoothBytesParser.FORMAT_UINT32);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /** Verifies the pairing of the hardware device in the event that the device is in pairing mode
     * that buttons need to be held during the pairing process
     *
     * @return GGResultType indicating whether the command was sent
     */
    protected GGResultType setVerificationCode() {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            byte[] verificationcode = Utils.createVerificationCode(this.passwordBytes, this.randomNumber);

            // Set the value
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);
            // Command 0x20 sends the verification code.
            parser.setIntValue(0x20, BluetoothBytesParser.FORMAT_UINT8);
            parser.setByteArray(verificationcode);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e(TAG, "setVerificationCode: " + e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /** Sends account ID that device should use in communicating with the application and device
     *
     * Account IDs must have the length of 4 bytes
     * </p>
     *
     * @return GGResultType indicating whether the command was sent
     */
    protected GGResultType setAccountID() {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            // Generate Random Account ID code
            Random rand = new Random();
            // The account ID is 4 random bytes. The reversed array is both stored on the account
            // and sent, and its uppercase hex becomes the broadcast ID, so all three agree on byte
            // order.
            byte[] accID = Utils.intToBytes(rand.nextInt());
            Utils.reverseByteArray(accID);

            if (_accountInfo != null) {
                _accountInfo.accountID(accID);
            }
            if (deviceInfo != null) {
                deviceInfo.setBroadcastID(Utils.byteArrayToHexString(accID).toUpperCase());
            }

            // Set the value
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);
            // Command 0x21 sends the 4-byte account ID.
            parser.setIntValue(0x21, BluetoothBytesParser.FORMAT_UINT8);
            parser.setByteArray(accID);
            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e(TAG, "setAccountID: " + e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType addAccount(GGAccountInfo accountInfo, boolean pairing) {
        // This only records the request and subscribes. The rest of account creation is driven by
        // the 0xA0, 0xA1 and 0x83 frames in parseFeature.
        try {
            workflow = GGWorkflow.GG_WORKFLOW_ADD_USER;
            needPairingScreen = pairing;
            _accountInfo = accountInfo;
            GGResultType result = checkReadinessForAccountCreation();
            if (result != GGResultType.GG_OK) {
                return result;
            }
            if (result == GGResultType.GG_OK) {
                subscribeToLiveData();
            }
        } catch (Exception e) {
            workflow = GGWorkflow.GG_WORKFLOW_UNSET;
            if (dataCallback != null) {
                dataCallback.onReceiveAcknowledgement(GGResultType.GG_FAIL, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
            }
            Logger.e(TAG, "addAccount: " + e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType syncData(byte[] password) {
        // Clearing the list and turning stack mode on makes the next run of measurement
        // notifications collect into a fresh batch.
        measurementHistoryList.clear();
        stackMode = true;
        return GGResultType.GG_OK;
    }

    @Override
    public void disconnect() {
        if (peripheral == null) {
            return;
        }
        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);
            // Command 0x22 asks the device to disconnect. A failed write is only logged.
            parser.setIntValue(0x22, BluetoothBytesParser.FORMAT_UINT8);
            writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
    }

    @Override
    public GGResultType parseBloodPressureMeasurement(BluetoothBytesParser parser) {
        try {
            BloodPressureData bpmData = new BloodPressureData();
            parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8); // command

            int systolic_pressure = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
            int diastolic_pressure = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
            int mean_arterial_pressure = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
            long timestamp = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT32);
            // This reverses the conversion in setTime. A device value of 86400 at a zone offset of
            // +3600 s gives 1262390400 - 3600 = 1262386800 UTC.
            timestamp = timestamp + GGTimeData.A3UTCTimeDifference - Utils.getTimeZoneInSeconds(); // converts the device's local time since 2010-01-01 to UTC seconds since the unix epoch

            int pulseRate = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
            int userID = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
            int measurement_status = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);

            bpmData.setBloodPressureStatus(measurement_status);
            bpmData.setSystolicValue(systolic_pressure);
            bpmData.setDiastolicValue(diastolic_pressure);
            bpmData.setMeanPressureValue(mean_arterial_pressure);
            bpmData.setPulseRate(pulseRate);
            bpmData.setTimeStamp((int)timestamp); // seconds since unix epoch
            bpmData.setUser(userID);

            // Holds the most recent measurement, whether it was stacked or delivered at once.
            bpmInfo = bpmData;

            // In stack mode each record restarts a one-second timer. The whole history then goes
            // to GGA3HistoryStacker in one batch one second after the last record arrives.
            if (stackMode) {
                // The pending timer is cancelled first so that only one stacker runs, and it sees
                // every record received so far.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                measurementHistoryList.add(bpmData);
                timer = Utils.setTimeout(
                        new GGA3HistoryStacker(this, measurementHistoryList, dataCallback), 1000);
            } else {
                // Outside stack mode each measurement goes straight to the callback on its own.
                if (dataCallback != null) {
                    dataCallback.onReceiveMeasurement(GGResultType.GG_OK, this, bpmData);
                }
            }

        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_FAIL;
        }
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType addAccount(GGAccountInfo accountInfo) {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }

        // A null name throws here, and the callback then gets GG_FAIL for account creation.
        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);
            // Command 3 adds a user: a 1-byte user number followed by an 18-byte name.
            parser.setIntValue(3, BluetoothBytesParser.FORMAT_UINT8); // command code
            parser.setIntValue(accountInfo.userNumber(), BluetoothBytesParser.FORMAT_UINT8); // user id
            byte[] userName = accountInfo.name().getBytes(StandardCharsets.UTF_8);
            int len = userName.length;
            // The name field is exactly 18 bytes of UTF-8. Longer names are cut to 18 bytes, back
            // to the start of a character, and shorter ones, including an empty name, are padded
            // with 0x20 spaces.
            if (len > 18) {
                len = 18;
                while ((userName[len] & 0xC0) == 0x80) {
                    len--;
                }
            }
            parser.setByteArray(Arrays.copyOf(userName, len));
            // pad the name with spaces up to 18 bytes
            for (int i=len; i<18; i++) {
                parser.setIntValue(0x20, BluetoothBytesParser.FORMAT_UINT8);
            }

            return writeCommandToCharacteristic(parser);
        } catch (Exception e) {
            if (dataCallback != null) {
                dataCallback.onReceiveAcknowledgement(GGResultType.GG_FAIL, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
            }
            Logger.e(TAG, "addAccount: " + e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    private GGResultType writeCommandToCharacteristic(BluetoothBytesParser parser) {
        try {
            if (peripheral == null) {
                return GGResultType.GG_FAIL;
            }

            byte[] data = parser.getValue();
            // An empty command is never written.
            if (data.length == 0) {
                return GGResultType.GG_FAIL;
            }

            boolean result = false;
            BluetoothGattCharacteristic characteristic = peripheral.getCharacteristic(
                    GGUUIDManager.SERVICE_UUID_A3_BPM_GG, GGUUIDManager.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID);
            int property = characteristic.getProperties();
            // A write with response is used when the command characteristic supports it. Otherwise
            // the command is sent without response.
            if ((property & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) {
                result = peripheral.writeCharacteristic(characteristic,
                        data, WriteType.WITH_RESPONSE);
            } else {
                result = peripheral.writeCharacteristic(characteristic,
                        data, WriteType.WITHOUT_RESPONSE);
            }

            return result ? GGResultType.GG_OK : GGResultType.GG_FAIL;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }
}
