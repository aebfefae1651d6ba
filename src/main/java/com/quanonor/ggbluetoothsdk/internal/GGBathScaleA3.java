/*
 * Drives an A3-protocol bath scale over BLE. It builds command frames with BluetoothBytesParser,
 * writes them to the A3 service's command characteristic, and parses frames that arrive on its
 * notify characteristics. Pairing runs as a chain inside parseFeature: a 0xA0 frame brings a
 * password and triggers setAccountID, a 0xA1 frame brings a random number and triggers
 * setVerificationCode, and certain 0x83 or 0xC0 frames lead to addAccount(GGAccountInfo), which
 * also sends the user profile. The four-argument addAccount has to run first because it stores
 * _accountInfo, which that chain reads. A weight record that announces appended data waits in
 * weightData_A3 until parseWeightScaleAppendMeasurement completes it; other records are batched
 * into measurementHistoryList while stackMode is set.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGGender;
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSex;
import com.quanonor.ggbluetoothsdk.external.enums.GGUserType;
import com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGTimeData;
import com.quanonor.ggbluetoothsdk.external.models.GGUserInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGUserPreference;

import java.io.Serializable;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Random;
import java.util.UUID;

class GGBathScaleA3 extends GGBLEWeighingScale implements Serializable {
    public static final String TAG = "GGBathScaleA3";
    /**
     * Holds four bytes taken from a 0xA0 frame. When a 0xA1 frame arrives outside pairing mode, it
     * is rebuilt instead from the hex password stored in deviceInfo. setVerificationCode combines
     * it with randomNumber.
     */
    public byte[] passwordBytes = null;
    /**
     * Holds four bytes taken from the latest 0xA1 frame; it must be set before setVerificationCode
     * runs.
     */
    public byte[] randomNumber = null;

    /**
     * Holds a weight record whose flags announced appended body-composition data, until
     * parseWeightScaleAppendMeasurement fills and delivers it. It is cleared only after delivery
     * to a non-null dataCallback.
     */
    private GGBodyMetricsInfo weightData_A3 = null;
    /**
     * When true, plain weight records are collected into measurementHistoryList and handed over in
     * one batch instead of one callback per record; syncData sets it back to true.
     */
    private boolean stackMode = true;

    /**
     * Tags both the device info and this instance with the A3 protocol type, so both report the
     * same protocol.
     */
    public GGBathScaleA3(GGDeviceInfo deviceInfo) {
        super(deviceInfo);
        deviceInfo.setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A3);
        setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A3);
    }

    /**
     * Accepts only kilograms and pounds; stones returns GG_FAIL. The frame is big-endian, so
     * 0x1004 goes out as 0x10 0x04. For pounds the whole frame is 10 03 10 04 01; for kilograms
     * the last byte is 00.
     */
    @Override
    public GGResultType setWeightUnit(WeightUnit unit) {
        try {
            if ((unit != WeightUnit.WEIGHT_KILOGRAMS) && (unit != WeightUnit.WEIGHT_POUNDS)) {
                return GGResultType.GG_FAIL;
            }
            if (peripheral == null) { return GGResultType.GG_FAIL; }

            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            parser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);

            parser.setIntValue(0x03, BluetoothBytesParser.FORMAT_UINT8);
            parser.setIntValue(0x1004, BluetoothBytesParser.FORMAT_UINT16);

            int val = (unit == WeightUnit.WEIGHT_POUNDS) ? 0x01 : 0x00;
            parser.setIntValue(val, BluetoothBytesParser.FORMAT_UINT8);

            return writeCommandToCharacteristic(parser);
        } catch (Exception ex) {
            Logger.e("Exception", ex.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Sends command 2 followed by a 32-bit local timestamp. It returns GG_FAIL without writing
     * when _hasTimeSetCalled is already set. A null timeData falls back to the phone's current UTC
     * time; a supplied value is narrowed to int first.
     */
    @Override
    public GGResultType setTime(GGTimeData timeData) {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        if (_hasTimeSetCalled) {
            return GGResultType.GG_FAIL;
        }
        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);
            parser.setIntValue(2, BluetoothBytesParser.FORMAT_UINT8);

            // timestamp is uint32_t, local seconds since 2010-01-01
            // the current UTC time is used when no GGTimeData object is passed
            long utcTimeInSeconds = Utils.getUTCTimeInSeconds();
            if (timeData != null) {
                utcTimeInSeconds = (int) timeData.getUTCTime();
            }

            // Converts UTC seconds to the scale's local-seconds base by subtracting the epoch
            // offset and adding the phone's time-zone offset; the measurement parsers undo this
            // with the opposite signs.
            int localTime = (int) (utcTimeInSeconds - GGTimeData.A3UTCTimeDifference + Utils.getTimeZoneInSeconds());

            parser.setIntValue(localTime, BluetoothBytesParser.FORMAT_UINT32);

            return writeCommandToCharacteristic(parser);
        } catch (Exception ex) {
            Logger.e("Exception", ex.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Requests seven standard device information characteristics through readDeviceInfoInternal;
     * deviceInfoReturnWhen is set to the last UUID queued.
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
            characteristics.add(GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID);

            deviceInfoReturnWhen = GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID;
            return readDeviceInfoInternal(characteristics);
        }
        catch (Exception ex) {
            Logger.e("Exception", ex.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Sends nothing to the scale and ignores syncTime. It only empties the history list and
     * re-enables stackMode, so the next plain weight records are batched again.
     */
    @Override
    public GGResultType syncData(byte[] syncTime) {
        measurementHistoryList.clear();
        stackMode = true;
        return GGResultType.GG_OK;
    }

    /**
     * Enables notifications on four characteristics of the A3 service. GG_OK is returned once the
     * four setNotify calls have been issued; only an exception changes the result.
     */
    @Override
    public GGResultType subscribeToLiveData() {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            peripheral.setNotify(GGUUIDManager.DMD_A3_SCALE_SERVICE_UUID, GGUUIDManager.UPLOAD_INFORMATION_OR_EVENT_CHARACTERISTIC_UUID, true);
            peripheral.setNotify(GGUUIDManager.DMD_A3_SCALE_SERVICE_UUID, GGUUIDManager.WEIGHT_SCALE_MEASUREMENT_UUID, true);
            peripheral.setNotify(GGUUIDManager.DMD_A3_SCALE_SERVICE_UUID, GGUUIDManager.WEIGHT_SCALE_MEASUREMENT_NOTIFY_UUID, true);
            peripheral.setNotify(GGUUIDManager.DMD_A3_SCALE_SERVICE_UUID, GGUUIDManager.WEIGHT_SCALE_APPEND_MEASUREMENT_UUID, true);
            return GGResultType.GG_OK;
        }
        catch (Exception ex) {
            Logger.e("Exception", ex.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Starts the add-user workflow. It stores the account, preference, display details and
     * pairing-screen flag for the later parseFeature steps, builds a GGUserInfo from the account,
     * and subscribes to notifications. Any gender other than female maps to male. Notifications
     * are enabled even when the scale is not in pairing mode, in which case GG_NOT_IN_PAIRING_MODE
     * is returned.
     */
    @Override
    public GGResultType addAccount(GGAccountInfo info,
                                   GGUserPreference preference,
                                   ArrayList<GGWeighingScaleDisplayDetail> details,
                                   boolean needPairingScreen) {
        try {
            this.workflow = GGWorkflow.GG_WORKFLOW_ADD_USER;
            this.needPairingScreen = needPairingScreen;
            this._accountInfo = info;
            this._userPreference = preference;
            this._displayDetails = details;

            GGUserInfo userInfo = new GGUserInfo();

            GGUserType userType = GGUserType.fromValue(info.userNumber());
            userInfo.setUserType(userType);
            userInfo.setName(info.name());
            userInfo.setAge(info.age());
            userInfo.setHeight(info.height());
            GGSex sex = (info.gender() == GGGender.GG_GENDER_FEMALE) ? GGSex.GG_SEX_FEMALE : GGSex.GG_SEX_MALE;
            userInfo.setSex(sex);

            this.setUserInfo(userInfo);

            subscribeToLiveData();

            boolean isInPairingMode = deviceInfo.getIsInPairingMode();

            // The device is not in pairing mode
            if (!isInPairingMode) {
                return GGResultType.GG_NOT_IN_PAIRING_MODE;
            }

            return GGResultType.GG_OK;
        } catch (Exception ex) {
            if (this.dataCallback != null) {
                this.dataCallback.onReceiveAcknowledgement(GGResultType.GG_FAIL, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
            }

            Logger.e(TAG, "addAccount: " + ex.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Writes command 0x03 with the user number and an 18-character name field, then sends the
     * profile through updateUserProfile. If a 0xC0 frame set currentCommand beforehand, this call
     * also ends the session and acknowledges account creation. GG_OK is returned whatever the two
     * writes return.
     */
    @Override
    public GGResultType addAccount(GGAccountInfo accountInfo) {
       if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);

            // command
            parser.setIntValue(0x03, BluetoothBytesParser.FORMAT_UINT8);

            // user number
            parser.setIntValue(accountInfo.userNumber(), BluetoothBytesParser.FORMAT_UINT8);

            // 18 byte account name, padded with spaces
            String userName = accountInfo.name();
            // Names longer than 18 characters are cut to 18; shorter ones are padded with spaces,
            // so "Ann" goes out followed by 15 spaces. A null name throws, and the catch reports
            // GG_FAIL to the callback.
            int stringLength = userName.length(), i = stringLength;
            if (stringLength > 18) {
                String trimmedName = userName.substring(0, 18);
                parser.setString(trimmedName);
            }
            else {
                parser.setString(userName);
                while(i < 18) {
                    parser.setIntValue(' ', BluetoothBytesParser.FORMAT_UINT8);
                    i++;
                }
            }
            writeCommandToCharacteristic(parser);
             updateUserProfile(accountInfo);

            // 192 is 0xC0, the value parseFeature stores when the scale reports a user profile. It
            // is reset first so that a later addAccount call does not disconnect again.
            if (this.currentCommand == 192) {
                this.currentCommand = 0;
                disconnect();
                if (this.dataCallback != null) {
                    this.dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                }
            }
            return GGResultType.GG_OK;
        } catch (Exception ex) {
            if (this.dataCallback != null) {
                this.dataCallback.onReceiveAcknowledgement(GGResultType.GG_FAIL, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
            }

            Logger.e(TAG, "addAccount: " + ex.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Asks the scale to end the session by writing the single-byte command 34. It does not call
     * the base class disconnect, and failures are only logged.
     */
    @Override
    public void disconnect() {
        if (peripheral == null) {
            return;
        }
        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);
            parser.setIntValue(34, BluetoothBytesParser.FORMAT_UINT8);

            writeCommandToCharacteristic(parser);
        } catch (Exception ex) {
            Logger.e("Exception", ex.getMessage());
        }
    }

    /**
     * Dispatches on the first byte of a feature frame, read little-endian. Unknown commands are
     * logged and still return GG_OK; only an exception yields GG_EXCEPTION_ENCOUNTERED.
     */
    @Override
    public GGResultType parseFeature(BluetoothBytesParser parser) {
        try {
            parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
            int command = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);

            switch (command) {
                // Each 0x83 frame adds one user slot (number plus an 18-byte UTF-8 name, padding
                // kept) to accountIDList. When slot 8 arrives, the pending account is written, the
                // clock is set, the session is ended and account creation is acknowledged.
                case 0x83: {
                    int userId = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                    String userName = new String(parser.getByteArray(18), StandardCharsets.UTF_8);
                    GGAccountInfo account = new GGAccountInfo();
                    account.userNumber(userId);
                    account.name(userName);
                    this.accountIDList.add(account);
                    if (userId == 8) {
                        this.addAccount(this._accountInfo);
                        this.setTime(null);
                        this.disconnect();
                        if (this.dataCallback != null) {
                            this.dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                        }
                    }
                    break;
                }
                // Stores the password as uppercase hex in deviceInfo so the 0xA1 branch can
                // rebuild it when not pairing, then answers with a fresh account ID.
                case 0xA0: {
                    passwordBytes = parser.getByteArray(4);
                    if (deviceInfo != null) {
                        deviceInfo.setPassword(Utils.byteArrayToHexString(this.passwordBytes).toUpperCase());
                    }

                    setAccountID();
                    break;
                }
                // In pairing mode the password from the earlier 0xA0 frame is reused; otherwise it
                // is rebuilt from deviceInfo, and the clock is set after the verification code is
                // sent. randomNumber must be stored before setVerificationCode runs, because that
                // method reads both it and passwordBytes.
                case 0xA1: {
                    randomNumber = parser.getByteArray(4);
                    if (deviceInfo.getIsInPairingMode() ){
                        setVerificationCode();
                    }
                    else {
                        passwordBytes = Utils.hexStringToByteArray(deviceInfo.getPassword());
                        setVerificationCode();
                        this.setTime(null);
                    }
                    break;
                }
                // Handles a profile frame, where a flag byte says which fields follow. Bit 0
                // brings the user number (1 byte), bits 1 and 2 one byte each, bit 3 two bytes and
                // bit 4 one byte; flags 0x1F make the parser read 1+1+1+2+1 bytes after the flag
                // byte. If bit 0 is clear, the number stays 0, so only an account numbered 0
                // matches. currentCommand is set first so that addAccount sees it.
                case 0xC0: {
                    this.currentCommand = 0xC0;

                    parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
                    int by_v_rec_user_info = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                    int nu8_rec_user_number = 0;
                    if ((by_v_rec_user_info & 0x01) == 0x01) {
                        nu8_rec_user_number = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                    }
                    // the remaining profile fields are read only to advance the parser
                    if ((by_v_rec_user_info & 0x02) == 0x02) {
                        parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                    }
                    if ((by_v_rec_user_info & 0x04) == 0x04) {
                        parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                    }
                    if ((by_v_rec_user_info & 0x08) == 0x08) {
                        parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
                    }
                    if ((by_v_rec_user_info & 0x10) == 0x10) {
                        parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                    }
                    // _accountInfo must have been set by the four-argument addAccount; if it is
                    // null, this throws and the catch returns GG_EXCEPTION_ENCOUNTERED.
                    if (nu8_rec_user_number == _accountInfo.userNumber()) {
                        this.addAccount(this._accountInfo);
                    }
                    break;
                }
                default: {
                    Logger.e(TAG, "parseFeature() unknown command " + command);
                    break;
                }
            }

            return GGResultType.GG_OK;
        } catch (Exception ex) {
            Logger.e(TAG, "parseFeature: " + ex.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Parses a weight frame: a mask byte, a 4-byte float weight, then optional fields read in
     * mask-bit order, each present only when its bit is set.
     */
    @Override
    public GGResultType parseWeightScaleMeasurement(BluetoothBytesParser parser) {
        GGBodyMetricsInfo a3Data = new GGBodyMetricsInfo(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A3);

        parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        byte mask = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8).byteValue();

        // Weight
        byte[] weightBytes = parser.getByteArray(4);
        float weight = Utils.floatFromByteArray(weightBytes);
        // Stores the weight in hundredths, truncated: 72.357 becomes 7235.
        int nu16_rec_weight = (int) (weight * 100);

        a3Data.setWeightInKG(nu16_rec_weight);
        a3Data.setWeightInLB(-1);

        // Time
        if ((byte) (mask & (byte) 0x01) == (byte) 0x01) {
            long nu32_rec_timestamp = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT32);

            // Inverts the conversion in setTime: the epoch offset is added back and the phone's
            // time-zone offset subtracted, giving UTC seconds.
            int epochTime = (int) (nu32_rec_timestamp + GGTimeData.A3UTCTimeDifference - Utils.getTimeZoneInSeconds());

            a3Data.setTimeStamp(epochTime);
        }

        // Weight difference
        if ((byte) (mask & (byte) 0x02) == (byte) 0x02) {
            byte[] differenceBytes = parser.getByteArray(4);
            float differenceVal = Utils.floatFromByteArray(differenceBytes);
            a3Data.setWeightDifferenceValue(differenceVal);
        }

        // Impedance
        if ((byte) (mask & (byte) 0x04) == (byte) 0x04) {
            byte[] impedanceBytes = parser.getByteArray(4);
            float impedanceVal = Utils.floatFromByteArray(impedanceBytes);
            a3Data.setImpedance((int)impedanceVal);
        }

        // User ID
        if ((byte) (mask & (byte) 0x08) == (byte) 0x08) {
            int userId = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
            a3Data.setUserId(userId);
        }

        // Flag
        if ((byte) (mask & (byte) 0x10) == (byte) 0x10) {
            // Worked example: flag byte 0x17 (0001 0111) gives bit 0 = 1 "WEIGHT STABLE", bits 1-3
            // = 3 "BAREFOOT", bit 4 = 1 (append data follows) and bit 5 = 0 "0.2LB division".
            // Impedance codes 6 and 7 leave the impedance status unset.
            byte flags = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8).byteValue();
            byte weightStatus = (byte) (flags & (byte) 0x01);
            if (weightStatus == 0) a3Data.setWeightStatus("WEIGHT UNSTABLE");
            if (weightStatus == 1) a3Data.setWeightStatus("WEIGHT STABLE");

            byte impedanceStateCode = (byte) (flags & (byte) 0x0E);
            impedanceStateCode = (byte) (impedanceStateCode >>> 1);
            if (impedanceStateCode == 0) a3Data.setImpedanceStatus("IDLE");
            else if (impedanceStateCode == 1) a3Data.setImpedanceStatus("PROCESSING");
            else if (impedanceStateCode == 2) a3Data.setImpedanceStatus("SHOES");
            else if (impedanceStateCode == 3) a3Data.setImpedanceStatus("BAREFOOT");
            else if (impedanceStateCode == 4) a3Data.setImpedanceStatus("FINISH");
            else if (impedanceStateCode == 5) a3Data.setImpedanceStatus("ERROR");

            byte measurementState = (byte) (flags & (byte) 0x10);
            measurementState = (byte) (measurementState >>> 4);
            if (measurementState == 0) a3Data.setAppendMeasurement(false);
            if (measurementState == 1) a3Data.setAppendMeasurement(true);

            byte weighingRange = (byte) (flags & (byte) 0x20);
            weighingRange = (byte) (weighingRange >>> 5);
            if (weighingRange == 0) a3Data.setAccuracyStatus("0.2LB division");
            if (weighingRange == 1) a3Data.setAccuracyStatus("0.1LB division");
        }

        // Unit
        byte unit = (byte) (mask & (byte) 0x60);
        unit = (byte) (unit >>> 5);
        if (unit == 0) {
            a3Data.setUnit(WeightUnit.WEIGHT_KILOGRAMS);
        }
        if (unit == 1) {
            a3Data.setUnit(WeightUnit.WEIGHT_POUNDS);
        }
        if (unit == 2) {
            a3Data.setUnit(WeightUnit.WEIGHT_STONES);
        }

        // Each record takes one of three routes. A record expecting appended data is parked. In
        // stackMode the record joins the history and the 1000 ms timer restarts, so
        // GGA3HistoryStacker runs only after a full second passes with no new record. Otherwise
        // the record goes straight to the callback.
        if (a3Data.isAppendMeasurement()) {
            // dataCallback is invoked from parseWeightScaleAppendMeasurement()
            weightData_A3 = a3Data;
        } else if (this.stackMode) {
            if (this.timer != null) {
                this.timer.cancel();
                this.timer = null;
            }
            measurementHistoryList.add(a3Data);

            int msDelay = 1000;
            this.timer = Utils.setTimeout(new GGA3HistoryStacker(this, measurementHistoryList, this.dataCallback), msDelay);
        }
        else if (this.dataCallback != null) {
            dataCallback.onReceiveMeasurement(GGResultType.GG_OK, this, a3Data);
        }

        return GGResultType.GG_OK;
    }

    /**
     * Completes the parked record, returning GG_FAIL when none is parked, so an append frame
     * without a preceding flagged weight frame is dropped. The 32-bit timestamp is always read
     * here and overwrites any time from the weight frame; the current userInfo is attached as
     * well.
     */
    @Override
    public GGResultType parseWeightScaleAppendMeasurement(BluetoothBytesParser parser) {
        if (weightData_A3 == null) {
            return GGResultType.GG_FAIL;
        }

        parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
        byte mask = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8).byteValue();

        // Time
        long nu32_rec_timestamp = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT32);

        // Save config data to object
        weightData_A3.setUserInfo(userInfo);
        weightData_A3.setTimeStamp((int)(nu32_rec_timestamp + GGTimeData.A3UTCTimeDifference - Utils.getTimeZoneInSeconds()));

        // User ID
        if ((byte) (mask & (byte) 0x01) == (byte) 0x01) {
            int nu8_rec_userID = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
            weightData_A3.setUserId(nu8_rec_userID);
        }

        // Basal Metabolism
        if ((byte) (mask & (byte) 0x02) == (byte) 0x02) {
            // Basal metabolism is an unsigned 16-bit integer used as is, while the ratio fields
            // that follow are 2-byte values decoded by floatFromByteArray.
            float nu16_rec_basal_metabolism = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
            weightData_A3.setBasalMetabolism(nu16_rec_basal_metabolism);
        }

        // Body Fat Ratio
        if ((byte) (mask & (byte) 0x04) == (byte) 0x04) {
            byte[] nu16_rec_bodyfat = parser.getByteArray(2);
            weightData_A3.setBodyFatRatio(this.floatFromByteArray(nu16_rec_bodyfat));
        }

        // Body Water Ratio
        if ((byte) (mask & (byte) 0x08) == (byte) 0x08) {
            byte[] nu16_rec_bodywater = parser.getByteArray(2);
            weightData_A3.setBodyWaterRatio(this.floatFromByteArray(nu16_rec_bodywater));
        }

        // Visceral Fat Level
        if ((byte) (mask & (byte) 0x10) == (byte) 0x10) {
            byte[] nu16_rec_visceral_fat = parser.getByteArray(2);
            weightData_A3.setVisceralFatLevel(this.floatFromByteArray(nu16_rec_visceral_fat));
        }

        // Muscle Mass Ratio
        if ((byte) (mask & (byte) 0x20) == (byte) 0x20) {
            byte[] nu16_rec_muscle_mass = parser.getByteArray(2);
            weightData_A3.setMuscleMassRatio(this.floatFromByteArray(nu16_rec_muscle_mass));
        }

        // Bone Density Value
        if ((byte) (mask & (byte) 0x40) == (byte) 0x40) {
            byte[] nu16_rec_bone_density = parser.getByteArray(2);
            weightData_A3.setBoneDensity(this.floatFromByteArray(nu16_rec_bone_density));
        }

        // BLE Battery
        if ((byte) ((mask & 0x80) >>> 7) == (byte) 0x01) {
            int nu8_rec_ble_battery = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
            weightData_A3.setBattery(nu8_rec_ble_battery);
        }

        // The parked record is cleared only when it is delivered; with no callback it stays, and
        // the next append frame updates it again.
        if (this.dataCallback != null) {
            this.dataCallback.onReceiveMeasurement(GGResultType.GG_OK, this, weightData_A3);
            weightData_A3 = null;
        }

        return GGResultType.GG_OK;
    }

    /**
     * Decodes a 2-byte little-endian value with a signed 4-bit exponent in the top nibble and a
     * signed 12-bit mantissa, returning mantissa × 10^exponent. For example, bytes 0xDF 0xF0 form
     * 0xF0DF: nibble 0xF gives exponent -1, bit 11 is clear so the mantissa is 0x0DF = 223, and
     * the result is 22.3.
     */
    protected float floatFromByteArray(byte[] value) {
        final int val_low = value[0];
        final int val_high = value[1];
        int value16 = (val_high << 8) & 0xFF00;
        value16 = value16 + (val_low & 0xFF);

        int sign = (value16 & 0x8000) >>> 15;
        int expFieldRead = (value16 & 0xF000) >>> 12;
        int mantFormat = (value16 & 0x0800) >>> 11;
        int mantFieldSms = value16 & 0x0FFF;
        int mantFieldBms = value16 & 0x07FF;
        int exp = expFieldRead;
        if (sign == 1) {
            // Takes the two's complement of the nibble: 0xF gives -1 and 0x8 gives -8.
            exp = -(((~(expFieldRead - 1)) & 0xF));
        }
        else if (sign != 0)
        {
            exp = 0;
        }

        int mant = 0;
        if (mantFormat == 1) {
            // Takes the two's complement over 12 bits: 0xFFF gives -1 and 0x800 gives -2048.
            mant = -(((~mantFieldBms) & 0x07FF) + 1);
        }
        else if (mantFormat == 0)
        {
            mant = mantFieldSms;
        }

        return (float)(mant * Math.pow(10.0, exp));
    }


    /**
     * Creates a random 4-byte account ID and reverses it once. The same reversed bytes become
     * _accountInfo's ID, the uppercase-hex broadcast ID and the payload of the 0x21 frame, so all
     * three agree. A null _accountInfo ends in the catch.
     */
    protected GGResultType setAccountID() {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            byte[] accountBytes = Utils.intToBytes(new Random().nextInt());
            Utils.reverseByteArray(accountBytes);

            this._accountInfo.accountID(accountBytes);

            if (deviceInfo != null) {
                deviceInfo.setBroadcastID(Utils.byteArrayToHexString(accountBytes).toUpperCase());
            }

            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);
            parser.setIntValue(0x21, BluetoothBytesParser.FORMAT_UINT8);
            parser.setByteArray(accountBytes);
            return writeCommandToCharacteristic(parser);

        } catch (Exception ex) {
            Logger.e(TAG, "setAccountID: " + ex.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }
    /**
     * Builds the 0x51 profile frame: user number, a sex/physical-mode byte, age, 16-bit height and
     * unit. The mode byte is 1 for male, 2 for female, 3 for athletic male and 4 for athletic
     * female; any other gender sends 0. Mode, age and height come from _accountInfo, while user
     * number and unit come from the argument. A null peripheral is caught inside
     * writeCommandToCharacteristic.
     */
    private GGResultType updateUserProfile(GGAccountInfo accountInfo) {
        BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);
        parser.setIntValue(0x51, BluetoothBytesParser.FORMAT_UINT8);
        parser.setIntValue(0x17, BluetoothBytesParser.FORMAT_UINT8);
        parser.setIntValue(accountInfo.userNumber(), BluetoothBytesParser.FORMAT_UINT8);

        // Sex and Physical Mode, these consume one byte
        int physicalMode = 0x00;
        GGGender gender = this._accountInfo.gender();
        boolean isAthletic = this._accountInfo.isAthlete();
        switch (gender) {
            case GG_GENDER_MALE:   { physicalMode = isAthletic ? 0x03 : 0x01; break; }
            case GG_GENDER_FEMALE: { physicalMode = isAthletic ? 0x04 : 0x02; break; }
            default: break;
        }
        parser.setIntValue(physicalMode, BluetoothBytesParser.FORMAT_UINT8);

        // Age
        parser.setIntValue(this._accountInfo.age(), BluetoothBytesParser.FORMAT_UINT8);

        // Height
        int heightVal = this._accountInfo.height() * 10;
        // Height is multiplied by ten and ORed with 0xD000: 175 gives 1750 = 0x06D6, sent as
        // 0xD6D6. A product of 0x1000 or more would overlap the ORed top nibble.
        heightVal = (0xD000) | heightVal;
        parser.setIntValue(heightVal, BluetoothBytesParser.FORMAT_UINT16);

        // Weight unit
        int weightUnitVal = 0x00;
        // Pounds send 1, stones 2, and kilograms or any other unit 0; a null unit throws in the
        // switch.
        WeightUnit weightUnit = accountInfo.unit();
        switch (weightUnit) {
            case WEIGHT_POUNDS:   { weightUnitVal = 0x01; break; }
            case WEIGHT_STONES: { weightUnitVal = 0x02; break; }
            default: break;
        }
        parser.setIntValue(weightUnitVal, BluetoothBytesParser.FORMAT_UINT8);

        return writeCommandToCharacteristic(parser);
    }
    /**
     * Sends 0x20 followed by the code Utils derives from passwordBytes and randomNumber; both must
     * already be filled by the 0xA0/0xA1 handshake or from deviceInfo.
     */
    protected GGResultType setVerificationCode() {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }
        try {
            byte[] verificationCodeBytes = Utils.createVerificationCode(this.passwordBytes, this.randomNumber);

            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.LITTLE_ENDIAN);
            parser.setIntValue(0x20, BluetoothBytesParser.FORMAT_UINT8);
            parser.setByteArray(verificationCodeBytes);

            return writeCommandToCharacteristic(parser);
        } catch (Exception ex) {
            Logger.e(TAG, "setVerificationCode: " + ex.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Every outgoing command passes through here to the A3 service's command characteristic and is
     * written with response. An empty frame returns GG_FAIL, as does a characteristic without the
     * write property; a null peripheral throws and returns GG_EXCEPTION_ENCOUNTERED.
     */
    private GGResultType writeCommandToCharacteristic(BluetoothBytesParser parser) {
        try {
            byte[] data = parser.getValue();
            if (data.length == 0) {
                return GGResultType.GG_FAIL;
            }
            BluetoothGattCharacteristic leCharacteristic = peripheral.getCharacteristic(GGUUIDManager.DMD_A3_SCALE_SERVICE_UUID, GGUUIDManager.DOWNLOAD_INFORMATION_OR_COMMAND_CHARACTERISTIC_UUID);
            int charaProp = leCharacteristic.getProperties();
            boolean success = ((charaProp & BluetoothGattCharacteristic.PROPERTY_WRITE) > 0) ? peripheral.writeCharacteristic(leCharacteristic, data, WriteType.WITH_RESPONSE) : false;

            if (success) {
                return GGResultType.GG_OK;
            }
            return GGResultType.GG_FAIL;
        }
        catch (Exception ex) {
            Logger.e("Exception", ex.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Describes the current bodyMetricsInfo: weight to two decimals, unit, impedance, and the
     * timestamp in seconds scaled to milliseconds for the formatter, followed by the base class
     * string.
     */
    @Override
    public String toString() {
        SimpleDateFormat formatter = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String parentString = super.toString();

        String formatString = "%.2f %s with %.2f Ohms Resistance, at (%s)";
        return String.format(formatString, bodyMetricsInfo.getWeightInKg(), bodyMetricsInfo.getUnit(), bodyMetricsInfo.getImpedance(), formatter.format(bodyMetricsInfo.getTimeStamp() * 1000)) + parentString;
    }
}
