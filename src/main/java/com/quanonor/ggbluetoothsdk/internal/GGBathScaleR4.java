/*
 * Drives a scale that speaks the R4 protocol over Bluetooth LE. Command methods build frames of
 * command id, length and payload, then write them to the control or data characteristic.
 * parseFFF1Response, parseFFF2Response and parseFFF3Response decode the device's replies and live
 * readings. Multi-step jobs are chained through the shared workflow field: connecting, adding or
 * deleting an account, setting impedance, Wi-Fi setup and history sync. Each reply handler checks
 * workflow and either sends the next command or reports to dataCallback. Values staged in fields
 * before a write reach deviceInfo only when the matching reply reports success, so one such
 * exchange should finish before another of the same kind starts.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;
import android.os.Handler;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGFirmwareUpgradeStatus;
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail;
import com.quanonor.ggbluetoothsdk.external.enums.GGWifiState;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGDeviceLogInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGTimeData;
import com.quanonor.ggbluetoothsdk.external.models.GGUserInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGUserPreference;
import com.quanonor.ggbluetoothsdk.external.models.GGWifiInfo;

import java.io.Serializable;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimerTask;
import java.util.UUID;

import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_SINT32;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT16;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT32;
import static android.bluetooth.BluetoothGattCharacteristic.FORMAT_UINT8;
import static com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType.GG_DEVICE_PROTOCOL_R4;
import static com.quanonor.ggbluetoothsdk.external.enums.GGFirmwareUpgradeStatus.*;
import static com.quanonor.ggbluetoothsdk.external.enums.GGGender.GG_GENDER_FEMALE;
import static com.quanonor.ggbluetoothsdk.external.enums.GGGoalType.GG_GOAL_UNSET;
import static com.quanonor.ggbluetoothsdk.external.enums.GGOperationType.*;
import static com.quanonor.ggbluetoothsdk.external.enums.GGResultType.*;
import static com.quanonor.ggbluetoothsdk.external.enums.GGSex.GG_SEX_FEMALE;
import static com.quanonor.ggbluetoothsdk.external.enums.GGSex.GG_SEX_MALE;
import static com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState.*;
import static com.quanonor.ggbluetoothsdk.external.enums.GGTimeDisplayType.GG_TIME_DISPLAY_12_HRS;
import static com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_TARGET;
import static com.quanonor.ggbluetoothsdk.external.enums.WeightUnit.*;
import static com.quanonor.ggbluetoothsdk.internal.GGIncomingDataType.*;
import static com.quanonor.ggbluetoothsdk.internal.GGUUIDManager.*;
import static com.quanonor.ggbluetoothsdk.internal.GGWifiSetupFieldType.*;
import static com.quanonor.ggbluetoothsdk.internal.GGWorkflow.*;

/**
 * GGBathScaleR4
 *
 * Scale Model Support - R4
 */
class GGBathScaleR4 extends GGBLEWeighingScale implements Serializable {
    private static final String TAG = "GGBathScaleR4";

    /**
     * Unit staged by setWeightUnit. Outside the add-user workflow, the 0x05 set reply copies it
     * into deviceInfo on success and then resets it to WEIGHT_UNKNOWN, so a stale value is never
     * applied twice.
     */
    public WeightUnit weightUnit = WeightUnit.WEIGHT_UNKNOWN;

    /**
     * Session impedance state staged by setImpedanceSwitch when its sessionImpedance flag is true.
     * Outside the add-user and set-impedance workflows, the set reply stores it in deviceInfo on
     * success, or UNSET on failure, and then resets it here.
     */
    public GGSwitchState sessionImpedanceMeasurementState = GGSwitchState.GG_SWITCH_STATE_UNSET;
    /**
     * Heart-rate switch state staged by setHeartRateSwitch. Outside the add-user workflow, the
     * 0x06 set reply copies it into deviceInfo on success and resets it to UNSET.
     */
    public GGSwitchState heartRateMeasurementState = GGSwitchState.GG_SWITCH_STATE_UNSET;

    /**
     * Latest plain impedance from live frames, either the 0x01 reading or the 0x03 impedance frame
     * on FFF3. It is also shown by toString.
     */
    public int impedance = 0;
    /**
     * Latest encrypted impedance, filled by FFF3 frame 0x02 or by the 4-byte tail of a 17-byte
     * live payload. It is copied into a stable reading only when impedanceMeasurementType is 2.
     */
    public int encryptedImpedance = 0;

    /**
     * Set once when the object is built; in this class only toString reads it.
     */
    public Date timestamp = Calendar.getInstance().getTime();

    /**
     * These four values are unpacked from the 16-bit measureInfo word of every live reading;
     * parseFFF3Response shows the bit positions.
     */
    public int impedanceMeasurementType = 0;
    public int heartRateMeasurementType = 0;
    public int accuCheckStatus = 0;
    public int measurementStatus = 0;

    /**
     * Account being created, or whose impedance switch is being changed.
     * prepareOtherAccountIDList, setImpedanceSwitchOnCondition, the impedance record builders and
     * the online-account builder dereference it without a null check. It must therefore be
     * assigned first, which the protected addAccount does.
     */
    protected GGAccountInfo accountToBeAdded = null;
    /**
     * ID of the account being deleted. It stays in place after the delete so every
     * onReceiveAccountIDDelete callback, success or failure, can report which account it concerns.
     */
    protected byte[] accountToBeDeleted = null;

    /**
     * Maps a Wi-Fi registration error key to a short code string. The key is the hex text of two
     * 16-bit fields joined with no separator. The map is filled once by the constructor and read
     * only in the FFF2 Wi-Fi register reply.
     */
    protected HashMap<String, String> errorCodeMap = new HashMap<>();


    /**
     * GGBathScaleR4 Constructor
     * @param deviceInfo {@link GGDeviceInfo} Details of the device
     */
    public GGBathScaleR4(GGDeviceInfo deviceInfo) {
        super(deviceInfo);

        // Tags both the shared device info and this instance with the R4 protocol type.
        deviceInfo.setProtocolType(GG_DEVICE_PROTOCOL_R4);
        setProtocolType(GG_DEVICE_PROTOCOL_R4);

        // Starts with an empty display list, which addAccount later replaces with the caller's
        // list. Every command builder passes getByteOrder() to its parser, so multi-byte fields
        // such as lengths and timestamps follow the little-endian order set here.
        _displayDetails = new ArrayList<>();
        _byteOrder = ByteOrder.LITTLE_ENDIAN;

        // The error-code table must exist before any Wi-Fi register reply is parsed, so it is
        // filled during construction.
        fillErrorCodes();
    }

    /**
     * Builds each key as Integer.toHexString of the first number followed by that of the second,
     * lowercase and with no separator. This is the same shape the FFF2 register reply builds for
     * its lookup. For example, 1 and 201 give "1" + "c9" = "1c9", which maps to E1001. Always
     * returns GG_OK.
     */
    private GGResultType fillErrorCodes() {
        errorCodeMap.put(Integer.toHexString(0) + Integer.toHexString(0),  "E0000");

        errorCodeMap.put(Integer.toHexString(1) + Integer.toHexString(201), "E1001");
        errorCodeMap.put(Integer.toHexString(2) + Integer.toHexString(202), "E1002");
        errorCodeMap.put(Integer.toHexString(2) + Integer.toHexString(203), "E1003");
        errorCodeMap.put(Integer.toHexString(2) + Integer.toHexString(15), "E1004");
        errorCodeMap.put(Integer.toHexString(11) + Integer.toHexString(64), "E1005");

        errorCodeMap.put(Integer.toHexString(3) + Integer.toHexString(200), "E2001");
        errorCodeMap.put(Integer.toHexString(4) + Integer.toHexString(201), "E2002");
        errorCodeMap.put(Integer.toHexString(5) + Integer.toHexString(202), "E2003");
        errorCodeMap.put(Integer.toHexString(6) + Integer.toHexString(210), "E2004");
        errorCodeMap.put(Integer.toHexString(7) + Integer.toHexString(65535), "E2005");
        // 65535 becomes "ffff", so these keys start with "ffff": 113 gives "ffff" + "71" =
        // "ffff71".
        errorCodeMap.put(Integer.toHexString(65535) + Integer.toHexString(113), "E2006");
        errorCodeMap.put(Integer.toHexString(65535) + Integer.toHexString(0), "E2000");

        errorCodeMap.put(Integer.toHexString(12) + Integer.toHexString(65454), "E3001");
        errorCodeMap.put(Integer.toHexString(13) + Integer.toHexString(65468), "E3002");
        errorCodeMap.put(Integer.toHexString(14) + Integer.toHexString(36352), "E3003");
        errorCodeMap.put(Integer.toHexString(15) + Integer.toHexString(36224), "E3004");
        errorCodeMap.put(Integer.toHexString(65535) + Integer.toHexString(65460), "E3005");
        errorCodeMap.put(Integer.toHexString(65535) + Integer.toHexString(65456), "E3006");
        errorCodeMap.put(Integer.toHexString(65535) + Integer.toHexString(34944), "E3007");
        errorCodeMap.put(Integer.toHexString(65535) + Integer.toHexString(65454), "E3001");

        errorCodeMap.put(Integer.toHexString(8) + Integer.toHexString(1), "E4001");
        errorCodeMap.put(Integer.toHexString(30) + Integer.toHexString(1), "E4002");
        errorCodeMap.put(Integer.toHexString(31) + Integer.toHexString(1), "E4003");
        errorCodeMap.put(Integer.toHexString(32) + Integer.toHexString(1), "E4004");
        errorCodeMap.put(Integer.toHexString(33) + Integer.toHexString(1), "E4005");
        errorCodeMap.put(Integer.toHexString(34) + Integer.toHexString(1), "E4006");
        errorCodeMap.put(Integer.toHexString(35) + Integer.toHexString(1), "E4007");

        errorCodeMap.put(Integer.toHexString(9) + Integer.toHexString(1), "E5001");
        errorCodeMap.put(Integer.toHexString(9) + Integer.toHexString(2), "E5002");
        errorCodeMap.put(Integer.toHexString(10) + Integer.toHexString(1), "E5003");
        errorCodeMap.put(Integer.toHexString(10) + Integer.toHexString(2), "E5004");
        errorCodeMap.put(Integer.toHexString(10) + Integer.toHexString(3), "E5005");

        errorCodeMap.put(Integer.toHexString(16) + Integer.toHexString(1), "E5006");
        errorCodeMap.put(Integer.toHexString(16) + Integer.toHexString(2), "E5007");
        errorCodeMap.put(Integer.toHexString(16) + Integer.toHexString(3), "E5008");
        errorCodeMap.put(Integer.toHexString(16) + Integer.toHexString(4), "E5009");
        errorCodeMap.put(Integer.toHexString(16) + Integer.toHexString(5), "E5010");
        errorCodeMap.put(Integer.toHexString(16) + Integer.toHexString(6), "E5011");
        errorCodeMap.put(Integer.toHexString(16) + Integer.toHexString(7), "E5012");

        return GG_OK;
    }
    /**
     * Starts the connect sequence by reading the device-information characteristics. Returns
     * GG_FAIL with no peripheral, the internal reader's result otherwise, and
     * GG_EXCEPTION_ENCOUNTERED if anything throws.
     */
    @Override
    public GGResultType readDeviceInfo() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            // The scan workflow is what makes later replies continue the connect chain. Unit reply
            // → persistent impedance read → session impedance read → heart-rate read → Wi-Fi
            // status → account list → impedance list → connected callbacks.
            workflow = GG_WORKFLOW_SCAN_DEVICE;

            ArrayList<UUID> deviceInfoCharList = new ArrayList<>();
            deviceInfoCharList.add(MODEL_NUMBER_CHARACTERISTIC_UUID);
            deviceInfoCharList.add(SERIAL_NUMBER_CHARACTERISTIC_UUID);
            deviceInfoCharList.add(FIRMWARE_REVISION_CHARACTERISTIC_UUID);
            deviceInfoCharList.add(HARDWARE_REVISION_CHARACTERISTIC_UUID);
            deviceInfoCharList.add(MANUFACTURER_NAME_CHARACTERISTIC_UUID);

            // The manufacturer name is the last UUID queued, and it is recorded as
            // deviceInfoReturnWhen for the internal reader.
            deviceInfoReturnWhen = MANUFACTURER_NAME_CHARACTERISTIC_UUID;

            return readDeviceInfoInternal(deviceInfoCharList);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Decodes a reply from the control characteristic. Byte 0 is the command id and byte 1 the
     * payload length. Each case then reads its own sub-type and response code, but only if the
     * frame is long enough; otherwise it falls back to a default, usually 0x01, which the cases
     * treat as failure. Returns GG_OK after any dispatched case, GG_FAIL for an empty frame or on
     * any exception. The return value therefore does not say whether the command itself succeeded;
     * that goes to dataCallback.
     */
    @Override
    public GGResultType parseFFF1Response(BluetoothBytesParser parser, byte[] rawValue) {
        try {
            updateLastUsedTimeStamp();
            if (parser.getLength() == 0) { return GG_FAIL; }

            String methodTitle = "Unknown";

            String methodResponse = "";
            String successMessage = "Succeed";
            String failMessage = "Fail";
            String unknownMessage = "Unknown";

            // getLength() is the total frame length, not the bytes left. So "getLength() > n"
            // checks that byte n exists before the next sequential read consumes it.
            int commandId = (parser.getLength() > 0) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
            int length = (parser.getLength() > 1) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
            switch (commandId) {
                // Unit reply: sub-type 1 answers a set and 2 an acquire. A 3-byte frame such as
                // {0x05, 0x01, 0x01} has no response byte, so responseCode defaults to 0x01 and a
                // set is reported as failed.
                case 0x05: /* Weighing scale unit */
                    int type = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
                    int responseCode = (parser.getLength() > 3) ? parser.getIntValue(FORMAT_UINT8) : 0x01;
                    if (type == 0x01) {
                        methodTitle = "Set Unit";
                    } else if (type == 0x02) {
                        methodTitle = "Acquire Unit";
                    }

                    if (type == 0x01) { /* Set Unit */
                        methodResponse = (responseCode == 0x00) ? successMessage : failMessage;

                        // In the add-user chain the unit comes from the user preference. Whatever
                        // the response code, the chain moves on to the heart-rate switch. Other
                        // workflows apply the staged weightUnit and acknowledge the set operation.
                        switch (workflow) {
                            case GG_WORKFLOW_ADD_USER: {
                                if (responseCode == 0x00) {
                                    deviceInfo.setDeviceUnit(_userPreference.getWeightUnit());
                                }

                                setHeartRateSwitch(_userPreference.getMeasureHeartRate());
                            }
                            break;
                            default: {
                                if (responseCode == 0x00) {
                                    deviceInfo.setDeviceUnit(weightUnit);
                                }
                                // Clears the staged unit so a later reply cannot apply this value
                                // again.
                                weightUnit = WeightUnit.WEIGHT_UNKNOWN;

                                if (dataCallback != null) {
                                    dataCallback.onReceiveAcknowledgement((responseCode == 0x00) ? GG_OK : GG_FAIL, this, GG_OPERATION_SET_UNIT);
                                }
                            }
                            break;
                        }
                    } else if (type == 0x02) { /* Acquire Unit */
                        // Acquire codes: 0 kg, 1 lb, 2 catty, 3 stone. Any other code leaves
                        // deviceInfo's unit untouched and the logged response empty.
                        switch (responseCode) {
                            case 0:
                                methodResponse = "Kg";
                                deviceInfo.setDeviceUnit(WeightUnit.WEIGHT_KILOGRAMS);
                                break;
                            case 1:
                                methodResponse = "lb";
                                deviceInfo.setDeviceUnit(WeightUnit.WEIGHT_POUNDS);
                                break;
                            case 2:
                                methodResponse = "catty";
                                deviceInfo.setDeviceUnit(WeightUnit.WEIGHT_CATTY);
                                break;
                            case 3:
                                methodResponse = "st";
                                deviceInfo.setDeviceUnit(WeightUnit.WEIGHT_STONES);
                                break;
                            default:
                                break;
                        }

                        switch (workflow) {
                            // During connect, the unit reply moves on to reading the persistent
                            // impedance switch (0x07), and that reply continues the chain.
                            case GG_WORKFLOW_SCAN_DEVICE: {
                                readImpedanceSwitch(false);
                            }
                            break;
                            default: {
                                if (dataCallback != null) {
                                    dataCallback.onReceiveAcknowledgement(GG_OK, this, GG_OPERATION_GET_UNIT);
                                    dataCallback.onReceiveWeightUnit(GG_OK, this, (responseCode == 0x01) ? WeightUnit.WEIGHT_POUNDS : WeightUnit.WEIGHT_KILOGRAMS);
                                }
                            }
                            break;
                        }
                    }
                    Logger.i(methodTitle, methodResponse);
                    break;
                // Heart-rate switch reply. On this protocol 0 means enabled and 1 disabled, which
                // is exactly what setHeartRateSwitch writes; the animation switch uses the
                // opposite encoding.
                case 0x06: /* Heart rate switch */
                    int heartRateType = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
                    int heartRateResponseCode = (parser.getLength() > 3) ? parser.getIntValue(FORMAT_UINT8) : 0x01;
                    if (heartRateType == 0x01) {
                        methodTitle = "Set Heart Rate Switch";
                    } else if (heartRateType == 0x02) {
                        methodTitle = "Acquire Heart Rate Switch";
                    }

                    if (heartRateType == 0x01) { /* Set Heart Rate Switch */
                        methodResponse = (heartRateResponseCode == 0) ? successMessage : failMessage;
                        switch (workflow) {
                            // In the add-user chain, the next step is sending the account's own
                            // impedance switch, taken from the user preference. deviceInfo's
                            // heart-rate state is updated only when the set succeeded.
                            case GG_WORKFLOW_ADD_USER: {
                                if (heartRateResponseCode == 0) {
                                    deviceInfo.setHeartRateMeasurementState(_userPreference.getMeasureHeartRate() ? GGSwitchState.GG_SWITCH_STATE_ON : GGSwitchState.GG_SWITCH_STATE_OFF);
                                }

                                setAccountImpedance((_userPreference.getMeasureImpedance() ? GG_SWITCH_STATE_ON : GG_SWITCH_STATE_OFF));
                            }
                            break;
                            default: {
                                if (heartRateResponseCode == 0) {
                                    deviceInfo.setHeartRateMeasurementState(heartRateMeasurementState);
                                }

                                // Clears the staged state so a later set reply cannot reuse it.
                                heartRateMeasurementState = GGSwitchState.GG_SWITCH_STATE_UNSET;

                                if (dataCallback != null) {
                                    dataCallback.onReceiveAcknowledgement((heartRateResponseCode == 0) ? GG_OK : GG_FAIL, this, GG_OPERATION_SET_HEART_RATE_SWITCH);
                                }
                            }
                            break;
                        }
                    } else if (heartRateType == 0x02) { /* Acquire Heart Rate Switch */
                        // Acquire codes: 0 ON, 1 OFF, and anything else UNSET in deviceInfo.
                        switch (heartRateResponseCode) {
                            case 0x00:
                                methodResponse = "Enabled";
                                deviceInfo.setHeartRateMeasurementState(GGSwitchState.GG_SWITCH_STATE_ON);
                                break;
                            case 0x01:
                                methodResponse = "Disabled";
                                deviceInfo.setHeartRateMeasurementState(GGSwitchState.GG_SWITCH_STATE_OFF);
                                break;
                            default:
                                methodResponse = unknownMessage;
                                deviceInfo.setHeartRateMeasurementState(GGSwitchState.GG_SWITCH_STATE_UNSET);
                                break;
                        }

                        switch (workflow) {
                            // During connect the heart-rate read is the last switch read, and the
                            // chain continues with the Wi-Fi setup status query.
                            case GG_WORKFLOW_SCAN_DEVICE: {
                                readWifiSetupStatus();
                            }
                            break;
                            default: {
                                if (dataCallback != null) {
                                    dataCallback.onReceiveHeartRateState(GGResultType.GG_OK, this, (heartRateResponseCode == 0) ? GGSwitchState.GG_SWITCH_STATE_ON : GGSwitchState.GG_SWITCH_STATE_OFF);
                                    dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GG_OPERATION_GET_HEART_RATE_SWITCH);
                                }
                            }
                            break;
                        }
                    }
                    Logger.i(methodTitle, methodResponse);
                    break;
                // The persistent (0x07) and session (0x2B) impedance switches share one handler,
                // which tells them apart by commandId.
                case 0x07: /* Impedance switch */
                    parseImpedanceSwitchResponse(commandId, parser);
                    break;
                case 0x2B: /* Session impedance switch */
                    parseImpedanceSwitchResponse(commandId, parser);
                    break;
                // The clear reply carries no type. The operation reported comes from
                // currentClearDataType, stored by clearDeviceData, so a clear request should be
                // answered before another is sent. Example: clearHistoryData stores 2, so a 0x00
                // reply is acknowledged as GG_OPERATION_CLEAR_HISTORY_DATA with GG_OK.
                case 0x16: /* Clear device data */
                    GGResultType ggResultType = GG_FAIL;
                    // responseCode and ggResultType are locals declared in earlier cases of this
                    // switch. They share its scope but are freshly assigned here, so no value
                    // carries over from another case.
                    responseCode = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x01;
                    if (responseCode == 0) {
                        ggResultType = GG_OK;
                    } else if (responseCode == 1) {
                        ggResultType = GG_FAIL;
                    }

                    // A stored type outside 0-4 leaves GG_OPERATION_UNSET in the acknowledgement.
                    GGOperationType operationType = GG_OPERATION_UNSET;
                    switch (currentClearDataType) {
                        case 0:
                            operationType = GG_OPERATION_CLEAR_ALL_DATA;
                            break;
                        case 1:
                            operationType = GG_OPERATION_CLEAR_USER_ACCOUNT_DATA;
                            break;
                        case 2:
                            operationType = GG_OPERATION_CLEAR_HISTORY_DATA;
                            break;
                        case 3:
                            operationType = GG_OPERATION_CLEAR_WIFI_NETWORK_DATA;
                            break;
                        case 4:
                            operationType = GG_OPERATION_CLEAR_SETTINGS_DATA;
                            break;
                    }

                    if (dataCallback != null) {
                        dataCallback.onReceiveAcknowledgement(ggResultType, this, operationType);
                    }
                    break;
                case 0x25: /* Time sync */
                    methodTitle = "Time Sync";

                    // A missing result byte defaults to 0x01 and is reported as a failed time
                    // sync.
                    int timeResult = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x01;

                    methodResponse = (timeResult == 0) ? successMessage : failMessage;
                    Logger.i(methodTitle, methodResponse);

                    switch (workflow) {
                        // In the add-user chain, the time reply moves on to setting the unit from
                        // the user preference, whether or not the sync succeeded.
                        case GG_WORKFLOW_ADD_USER: {
                            setWeightUnit(_userPreference.getWeightUnit());
                        }
                        break;
                        default: {
                            if (dataCallback != null) {
                                dataCallback.onReceiveAcknowledgement((timeResult == 0) ? GG_OK : GG_FAIL, this, GG_OPERATION_SET_TIME);
                            }
                        }
                        break;
                    }
                    break;
                // Device status is requested by addAccount; parseDeviceStatus decides whether
                // account creation may proceed.
                case 0x1A: /* Device status report */
                    parseDeviceStatus(parser);
                    break;
                // Pair-mode reply. Sub-type 1 answers setDevicePairedState and 2 answers
                // getDevicePairedState.
                case 0x14: /* Bluetooth pair mode switch */
                    int pairType = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
                    int pairResponseCode = (parser.getLength() > 3) ? parser.getIntValue(FORMAT_UINT8) : 0x01;
                    if (pairType == 0x01) {
                        methodTitle = "Set Device Pair Status";
                    } else if (pairType == 0x02) {
                        methodTitle = "Acquire Device Pair Status";
                    }

                    if (pairType == 0x01) { /* Set Device Pair Status */
                        methodResponse = (pairResponseCode == 0) ? successMessage : failMessage;

                        // The pair response is reduced to 0 or 1 only to choose ggResultType.
                        responseCode = (pairResponseCode == 0) ? 0 : 1;

                        if (responseCode == 0) {
                            ggResultType = GG_OK;
                        } else {
                            ggResultType = GG_FAIL;
                        }

                        GGOperationType ggOperationType = GG_OPERATION_UNSET;
                        // The reply does not say which state was requested. setDevicePairedState
                        // keeps it in currentCommand, and here 0 means entering pair mode and 1
                        // completing it.
                        if (getCurrentCommand() == 0) {
                            ggOperationType = GG_OPERATION_SET_BT_PAIR_MODE_ENTER;
                        } else if (getCurrentCommand() == 1) {
                            ggOperationType = GG_OPERATION_SET_BT_PAIR_MODE_COMPLETE;
                        }

                        switch (workflow) {
                            case GG_WORKFLOW_ADD_USER: {
                                // After entering pair mode, the online account is sent 2500 ms
                                // later. new Handler() binds to the calling thread's Looper, so
                                // this reply must be handled on a thread that has one.
                                if (ggOperationType == GG_OPERATION_SET_BT_PAIR_MODE_ENTER) {

                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            addOnlineAccount();
                                        }
                                    }, 2500);
                                } else {
                                    // Completing pair mode ends the add-user chain. The other
                                    // accounts' impedance summary is refreshed and the workflow
                                    // cleared. The result saved earlier in resultType, by the
                                    // display-order or account-start reply, is reported and then
                                    // reset.
                                    prepareOtherAccountIDList();
                                    workflow = GG_WORKFLOW_UNSET;

                                    // Clearing the flag means a later add does not inherit the
                                    // pairing path.
                                    needPairingScreen = false;

                                    if (dataCallback != null) {
                                        dataCallback.onReceiveAcknowledgement(resultType, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                                    }
                                    resultType = GG_RESULT_UNSET;
                                }
                            }
                            break;
                            default: {
                                if (dataCallback != null) {
                                    dataCallback.onReceiveAcknowledgement(ggResultType, this, ggOperationType);
                                }
                            }
                            break;
                        }
                    }

                    // Acquire: 0 means in pair mode (GG_OK) and 1 not (GG_FAIL). Unknown codes
                    // report GG_RESULT_UNSET.
                    if (pairType == 0x02) { /* Acquire Device Pair Status */
                        String pairingMessage = "";
                        switch (pairResponseCode) {
                            case 0x00:
                                pairingMessage = "Pair Mode";
                                ggResultType = GG_OK;
                                break;
                            case 0x01:
                                pairingMessage = "Not in Pair Mode";
                                ggResultType = GG_FAIL;
                                break;
                            default:
                                pairingMessage = unknownMessage;
                                ggResultType = GG_RESULT_UNSET;
                                break;
                        }

                        if (dataCallback != null) {
                            dataCallback.onReceiveAcknowledgement(ggResultType, this, GGOperationType.GG_OPERATION_GET_BT_PAIR_MODE);
                        }

                        methodResponse = pairingMessage;
                    }
                    Logger.i(methodTitle, methodResponse);
                    break;
                case 0x2D: /* Reset device */
                    ggResultType = GG_RESULT_UNSET;
                    // A missing response byte defaults to 0xff, which is neither success nor
                    // failure, so GG_RESULT_UNSET is acknowledged.
                    responseCode = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0xff;
                    if (responseCode == 0x00) {
                        ggResultType = GG_OK;

                        switch (workflow) {
                            // After a successful firmware reset, only the firmware revision
                            // characteristic is read again.
                            case GG_WORKFLOW_FIRMWARE_RESET:
                                readDeviceInfoInternal(new ArrayList<>(Arrays.asList(FIRMWARE_REVISION_CHARACTERISTIC_UUID)));
                                break;
                        }
                    } else if (responseCode == 0x01) {
                        ggResultType = GG_FAIL;
                    }

                    if (dataCallback != null) {
                        dataCallback.onReceiveAcknowledgement(ggResultType, this, GG_OPERATION_FIRMWARE_RESET);
                    }
                    break;
                // Firmware upgrade notification: codes 0-4 map to a start or scheduling status. An
                // unknown code is still passed on, with GG_FIRMWARE_UPGRADE_UNSET inside a GG_OK
                // callback.
                case 0x0F: /* Firmware upgrade notification */
                    GGFirmwareUpgradeStatus firmwareUpgradeStatus = GG_FIRMWARE_UPGRADE_UNSET;

                    responseCode = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x01;
                    if (responseCode == 0x00) {
                        methodResponse = "Upgrade started";
                        firmwareUpgradeStatus = GG_FIRMWARE_UPGRADE_START_SUCCESS;
                    } else if (responseCode == 0x01) {
                        methodResponse = "Upgrade failed to start";
                        firmwareUpgradeStatus = GG_FIRMWARE_UPGRADE_FAILED_TO_START;
                    } else if (responseCode == 0x02) {
                        methodResponse = "Upgrade schedule time set successfully";
                        firmwareUpgradeStatus = GG_FIRMWARE_UPGRADE_SCHEDULE_TIME_SET_SUCCESS;
                    } else if (responseCode == 0x03) {
                        methodResponse = "Upgrade schedule time set failed";
                        firmwareUpgradeStatus = GG_FIRMWARE_UPGRADE_SCHEDULE_TIME_SET_FAILED;
                    } else if (responseCode == 0x04) {
                        methodResponse = "Upgrade schedule time set failed as wifi not configured";
                        firmwareUpgradeStatus = GG_FIRMWARE_UPGRADE_WIFI_NOT_CONFIGURED;
                    } else {
                        methodResponse = unknownMessage;
                        Logger.e(TAG, "Ox0F response status not handled");
                    }
                    Logger.i("Firmware Upgrade", methodResponse);

                    if (dataCallback != null) {
                        GGFirmwareUpgradeInfo info = new GGFirmwareUpgradeInfo.Builder()
                                .setStatus(firmwareUpgradeStatus)
                                .build();
                        dataCallback.onReceiveFirmwareUpgradeStatus(GG_OK, this, info);
                    }
                    break;
                case 0x1E: /* Firmware upgrade status report */
                    GGFirmwareUpgradeInfo info;
                    // A progress report needs six bytes: id, length, status, overall percent,
                    // component type and component percent. A shorter frame is reported as GG_FAIL
                    // with null info.
                    if (parser.getLength() >= 6) {
                        info = new GGFirmwareUpgradeInfo.Builder()
                                .setStatus(GGFirmwareUpgradeStatus.fromValue(parser.getIntValue(FORMAT_UINT8)))
                                .setOverallProgressPercentage(parser.getIntValue(FORMAT_UINT8))
                                .setComponentType(GGFirmwareComponentType.fromValue(parser.getIntValue(FORMAT_UINT8)))
                                .setComponentProgressPercentage(parser.getIntValue(FORMAT_UINT8))
                                .build();

                        if (dataCallback != null) {
                            dataCallback.onReceiveFirmwareUpgradeStatus(GG_OK, this, info);
                        }
                    } else {
                        if (dataCallback != null) {
                            dataCallback.onReceiveFirmwareUpgradeStatus(GG_FAIL, this, null);
                        }
                    }
                    break;
                case 0x12: /* Display detail order */
                    int displayOrderType = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
                    if (displayOrderType == 0x01) {
                        // Set reply for the display order; a missing response byte counts as
                        // failure.
                        int displayOrderResponseCode = (parser.getLength() > 3) ? parser.getIntValue(FORMAT_UINT8) : 0x01;

                        ggResultType = (displayOrderResponseCode == 0) ? GG_OK : GG_FAIL;
                        Logger.i("Display Detail write", ggResultType.toString());

                        // In the add-user chain, the display-order write is the last setting. With
                        // a pairing screen, the write result is saved in resultType and pair mode
                        // is completed (state 1), and that reply reports it. Without one, the
                        // account summary is refreshed and a persistent impedance read ends the
                        // chain.
                        switch (workflow) {
                            case GG_WORKFLOW_ADD_USER: {
                                if (needPairingScreen) {
                                    resultType = ggResultType;
                                    setDevicePairedState(1);
                                } else {
                                    prepareOtherAccountIDList();
                                    resultType = ggResultType;
                                    readImpedanceSwitch(false);
                                }
                            }
                            break;
                            default: {
                                if (dataCallback != null) {
                                    dataCallback.onReceiveAcknowledgement(ggResultType, this, GGOperationType.GG_OPERATION_SET_BM_DISPLAY_ORDER);
                                }
                            }
                            break;
                        }
                    }
                    if (displayOrderType == 0x02) {
                        ArrayList<GGWeighingScaleDisplayDetail> displayDetails = new ArrayList<>();
                        // The length byte counts the sub-type byte as well, so the number of
                        // display items is length - 1. A length of 4 yields three item bytes.
                        int displayLength = length - 1;
                        Logger.i("Display Details Count", String.valueOf(displayLength));
                        // Each item byte is turned into a display detail with fromValue; the loop
                        // trusts the length byte and does not compare it with the frame size.
                        for (int i = 0; i < displayLength; i++) {
                            int value = parser.getIntValue(FORMAT_UINT8);

                            displayDetails.add(GGWeighingScaleDisplayDetail.fromValue(value));

                            Logger.i("Display at " + String.valueOf(i + 1), GGWeighingScaleDisplayDetail.fromValue(value).toString());
                        }

                        if (dataCallback != null) {
                            dataCallback.onReceiveDisplayDetails(GGResultType.GG_OK, this, displayDetails);
                        }
                    }
                    break;
                case 0x13: /* Animation display switch */
                    int animationDisplayType = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
                    if (animationDisplayType == 0x01) {
                        methodTitle = "Set Animation Display Switch";
                    } else if (animationDisplayType == 0x02) {
                        methodTitle = "Acquire Animation Display Switch";
                    }

                    // A set reply triggers a fresh read. The set itself is acknowledged from that
                    // read's reply under GG_WORKFLOW_SET_ANIMATION_STATE.
                    if (animationDisplayType == 0x01) {  /* Set Animation Display Switch */
                        int animationDisplayResponseCode = (parser.getLength() > 3) ? parser.getIntValue(FORMAT_UINT8) : 0x01;
                        methodResponse = (animationDisplayResponseCode == 0x00) ? successMessage : failMessage;
                        readAnimationPageSwitch();
                        Logger.i(methodTitle, methodResponse);
                    } else if (animationDisplayType == 0x02) { /* Acquire Animation Display Switch */
                        GGSwitchState startPageState = GG_SWITCH_STATE_UNSET;
                        GGSwitchState endPageState = GG_SWITCH_STATE_UNSET;
                        // Both page states need at least five frame bytes. On this switch 1 means
                        // on and any other value off. A short frame leaves both UNSET and only
                        // logs an error.
                        if (parser.getLength() > 4) {
                            startPageState = (parser.getIntValue(FORMAT_UINT8) == 0x01) ? GG_SWITCH_STATE_ON : GG_SWITCH_STATE_OFF;
                            endPageState = (parser.getIntValue(FORMAT_UINT8) == 0x01) ? GG_SWITCH_STATE_ON : GG_SWITCH_STATE_OFF;
                        } else {
                            Logger.e("AnimationDisplaySwitch", "Length Error");
                        }

                        switch (workflow) {
                            // Second half of setAnimationPageSwitch: the re-read values go into
                            // deviceInfo, and the workflow and resultType are cleared before
                            // acknowledging the set.
                            case GG_WORKFLOW_SET_ANIMATION_STATE: {
                                workflow = GG_WORKFLOW_UNSET;
                                resultType = GG_RESULT_UNSET;

                                deviceInfo.setStartAnimationState(startPageState);
                                deviceInfo.setEndAnimationState(endPageState);

                                if (dataCallback != null) {
                                    dataCallback.onReceiveAcknowledgement(GG_OK, this, GGOperationType.GG_OPERATION_SET_ANIMATION_DISPLAY_SWITCH);
                                }
                            }
                            break;
                            default: {
                                if (dataCallback != null) {
                                    dataCallback.onReceiveAnimationDisplayState(GG_OK, this, startPageState, endPageState);
                                    dataCallback.onReceiveAcknowledgement(GG_OK, this, GGOperationType.GG_OPERATION_GET_ANIMATION_DISPLAY_SWITCH);
                                }
                            }
                            break;
                        }
                        methodResponse = "Start Page: " + startPageState.toString() + " Shutdown Page: " + endPageState.toString();
                        Logger.i(methodTitle, methodResponse);
                    } else {
                        Logger.e(methodTitle, "");
                    }
                    break;
                // Keep-alive replies are only logged; they never reach dataCallback.
                case 0x10: /* Bluetooth keep alive */
                    methodTitle = "Bluetooth keep alive";

                    responseCode = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x01;

                    methodResponse = (responseCode == 0) ? successMessage : failMessage;
                    Logger.i(methodTitle, methodResponse);
                    break;
                // Wi-Fi status reply to readWifiSetupStatus; sub-type 0 is the status query.
                case 0x0E: /* WiFi setup status */
                    int wifiStatusType = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
                    int wifiStatusCode = (parser.getLength() > 3) ? parser.getIntValue(FORMAT_UINT8) : 0x01;

                    methodResponse = unknownMessage;
                    if (wifiStatusType == 0x00) {
                        methodTitle = "Wifi status query";

                        if (wifiStatusCode == 0x00) {
                            methodResponse = "wifi has not been setup";
                        } else if (wifiStatusCode == 0x01) {
                            methodResponse = "wifi has been setup";
                        }

                        // Code 1 means set up, reported as CONNECTED. Code 0, unknown codes and a
                        // missing byte are all reported as NOT_CONNECTED.
                        GGWifiState wifiState = (wifiStatusCode == 0x01) ? GGWifiState.GG_WIFI_STATE_CONNECTED : GGWifiState.GG_WIFI_STATE_NOT_CONNECTED;
                        deviceInfo.setWifiSetupState(wifiState);

                        switch (workflow) {
                            // During connect, the chain continues with the account ID list.
                            case GG_WORKFLOW_SCAN_DEVICE: {
                                fetchAccountIDList(false);
                            }
                            break;
                            // These workflows arrive here from a cancelled setup, because the FFF2
                            // cancel reply calls readWifiSetupStatus. The state is therefore
                            // reported as GG_CANCELLED and the workflow cleared.
                            case GG_WORKFLOW_GET_WIFI_LIST:
                            case GG_WORKFLOW_CONFIGURE_WIFI: {
                                workflow = GG_WORKFLOW_UNSET;

                                if (dataCallback != null) {
                                    dataCallback.onReceiveWifiConnectState(GG_CANCELLED, this, wifiState, "E9999");
                                }
                            }
                            break;
                            default: {
                                if (dataCallback != null) {
                                    dataCallback.onReceiveWifiConnectState(GG_OK, this, wifiState, "E9999");
                                }
                            }
                            break;
                        }
                    }
                    Logger.i(methodTitle, methodResponse);
                    break;
                case 0x27: /* WiFi MAC address */
                    // Needs eight bytes: id, length and six MAC bytes. These are hex-encoded and
                    // colon-joined before being stored. A shorter frame is ignored and nothing is
                    // reported.
                    if (parser.getLength() >= 8) {
                        String macAddress = Utils.formatMACAddress(Utils.byteArrayToHexString(parser.getByteArray(6)), ':');
                        deviceInfo.setWifiMacAddress(macAddress);

                        if (dataCallback != null) {
                            dataCallback.onReceiveWifiMacAddress(GG_OK, this, deviceInfo);
                        }
                    }
                    break;
                // The OTA reply carries no operation type. It is rebuilt from currentCommand, so
                // the value stored before the request must still be in place when this reply
                // arrives.
                case 0x1D: /* OTA status report */
                    ggResultType = GG_RESULT_UNSET;
                    // A missing byte gives 0xff and an acknowledgement of GG_RESULT_UNSET.
                    responseCode = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0xff;
                    if (responseCode == 0x00) {
                        ggResultType = GG_OK;
                    } else if (responseCode == 0x01) {
                        ggResultType = GG_FAIL;
                    }

                    if (dataCallback != null) {
                        dataCallback.onReceiveAcknowledgement(ggResultType, this, GGOperationType.fromValue(currentCommand));
                    }
                    break;
                default:
                    // Unknown command ids are only logged, and the method still returns GG_OK.
                    Logger.e(TAG, "Command Yet to handle: " + commandId);
                    break;
            }

            return GG_OK;
        } catch (Exception e) {
            return GG_FAIL;
        }
    }

    /**
     * Sends command 0x25 with a 10-byte payload. It holds 4-byte UTC seconds, a sign byte (0 for
     * positive, 128 for negative), a 4-byte offset magnitude and a clock-format byte. For an
     * offset of -300 the sign byte is 128 and 300 is written.
     */
    @Override
    public GGResultType setTime(GGTimeData timeData) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x25, FORMAT_UINT8); /* Time data, which include Time-date processing & Time zone processing */
            parser.setIntValue(0x0A, FORMAT_UINT8); /* Total length in bytes */
            if (timeData != null) {
                // The cast keeps the low 32 bits of the UTC value for the 4-byte field.
                parser.setIntValue((int) timeData.getUTCTime(), FORMAT_UINT32); /* UTC timestamp */

                int tz = (int) timeData.getTZOffset();
                int tzSign = (tz >= 0) ? 0 : 128;
                parser.setIntValue(tzSign, FORMAT_UINT8); /* timezone symbol */
                parser.setIntValue(Math.abs(tz), FORMAT_UINT32);

                parser.setIntValue(((timeData.getDisplayType() == GG_TIME_DISPLAY_12_HRS) ? 0 : 1), FORMAT_UINT8); /* 00 is 12 hours system; 01 is 24 hours system */
            } else {
                // Without timeData, the phone's clock and time zone are used, and the display is
                // fixed at the 24-hour clock.
                int utcTime = (int) (new Date().getTime() / 1000);
                parser.setIntValue(utcTime, FORMAT_UINT32); /* UTC timestamp */

                int tz = Utils.getTimeZoneInMinutes();
                int tzSign = (tz > 0) ? 0 : 128;
                if (tz < 0) tz = tz * (-1);
                parser.setIntValue(tzSign, FORMAT_UINT8); /* timezone symbol */
                parser.setIntValue(tz, FORMAT_SINT32);

                parser.setIntValue(0x01, FORMAT_UINT8); /* 00 is 12 hours system; 01 is 24 hours system */
            }

            // Time commands go to the control characteristic; the reply is handled as case 0x25 in
            // parseFFF1Response.
            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Sends an acquire (sub-type 2) for the unit; the answer arrives as a 0x05 reply on the
     * control characteristic.
     */
    @Override
    public GGResultType readUnit() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Weighing scale unit */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Acquire weighing scale unit of measurement */

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Only pounds and kilograms can be written. Any other unit, including stones or catty, is
     * staged and sent as kilograms (code 0). The staged value is what the reply handler copies
     * into deviceInfo.
     */
    @Override
    public GGResultType setWeightUnit(WeightUnit weightUnit) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            int unitTypeValue = 0;
            switch (weightUnit) {
                case WEIGHT_POUNDS:
                    this.weightUnit = WeightUnit.WEIGHT_POUNDS;
                    unitTypeValue = 0x01;
                    break;
                case WEIGHT_KILOGRAMS:
                default:
                    this.weightUnit = WeightUnit.WEIGHT_KILOGRAMS;
                    unitTypeValue = 0x00;
                    break;
            }

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Weighing scale unit */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Total length in bytes */
            // Sub-type 1 marks this as a set rather than an acquire.
            parser.setIntValue(0x01, FORMAT_UINT8);
            parser.setIntValue(unitTypeValue, FORMAT_UINT8); /* 0: Kg, 1: lb */

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Stages the requested state for the reply, then sends sub-type 1 with 0 for enabled and 1 for
     * disabled.
     */
    @Override
    public GGResultType setHeartRateSwitch(boolean heartRateSwitch) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            heartRateMeasurementState = heartRateSwitch ? GGSwitchState.GG_SWITCH_STATE_ON : GGSwitchState.GG_SWITCH_STATE_OFF;

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x06, FORMAT_UINT8); /* Heart rate switch */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x01, FORMAT_UINT8);
            parser.setIntValue(heartRateSwitch ? 0 : 1, FORMAT_UINT8); /* 0: Enabled, 1: Disabled */

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Acquire request for the heart-rate switch. While connecting, its reply moves the chain on to
     * the Wi-Fi status query.
     */
    @Override
    public GGResultType readHeartRateSwitch() {
        if (peripheral == null) {
            return GG_FAIL;
        }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());
            parser.setIntValue(0x06, FORMAT_UINT8); /* Heart rate switch */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Acquire Heart Rate measurement switch status */

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Splits accountIDList into the account being added and all others, rebuilding
     * othersAccountIDList. The others' summary is ON unless at least one other account has its
     * switch OFF. NOT_SET and UNSET count as ON, and no other accounts gives ON. Example: others
     * with ON and OFF give OFF. The summary is written to both the matching list entry and
     * accountToBeAdded, but only when that account is found in the list. Requires accountToBeAdded
     * to be set.
     */
    private GGResultType prepareOtherAccountIDList() {
        byte[] selectedAccount = accountToBeAdded.accountID();
        GGAccountInfo selectedUserAccountInfo = null;
        // Cleared first so repeated calls do not accumulate duplicates.
        othersAccountIDList.clear();
        for (GGAccountInfo accountInfo : accountIDList) {
            if (Arrays.equals(accountInfo.accountID(), selectedAccount) == false) {
                othersAccountIDList.add(accountInfo);
            } else {
                selectedUserAccountInfo = accountInfo;
            }
        }

        GGSwitchState othersSwitchState = GG_SWITCH_STATE_ON;
        for (GGAccountInfo accountInfo : othersAccountIDList) {
            if (accountInfo.impedanceSwitch() == GG_SWITCH_STATE_OFF) {
                othersSwitchState = GG_SWITCH_STATE_OFF;
            }
        }

        if (selectedUserAccountInfo != null) {
            selectedUserAccountInfo.othersImpedanceSwitch(othersSwitchState);
            accountToBeAdded.othersImpedanceSwitch(othersSwitchState);
        }

        return GG_OK;
    }

    /**
     * Starts the set-impedance chain for accountToBeAdded. OFF writes the persistent switch off
     * and marks the others as ON. ON writes the persistent switch to match the others' summary. If
     * the others are OFF, the 0x07 reply then turns the session switch on for this user, and the
     * account's own record follows. Example: user ON with one other account OFF gives persistent
     * off, session on, then the 0x09 record.
     */
    @Override
    public GGResultType setImpedanceSwitchOnCondition(GGSwitchState availableState) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            workflow = GGWorkflow.GG_WORKFLOW_SET_IMPEDANCE;
            accountToBeAdded.impedanceSwitch(availableState);

            if (availableState == GGSwitchState.GG_SWITCH_STATE_OFF) {
                accountToBeAdded.othersImpedanceSwitch(GG_SWITCH_STATE_ON);

                setImpedanceSwitch(false, false);
                return GG_OK;
            } else if (availableState == GGSwitchState.GG_SWITCH_STATE_ON) {
                // The summary is rebuilt only when there are other accounts and no split exists
                // yet. With a single account, the existing othersImpedanceSwitch value is used as
                // it is.
                if ((accountIDList.size() > 1) && (othersAccountIDList.size() == 0)) {
                    prepareOtherAccountIDList();
                }

                GGSwitchState othersImpedanceSwitch = accountToBeAdded.othersImpedanceSwitch();
                if (othersImpedanceSwitch == GGSwitchState.GG_SWITCH_STATE_ON) {
                    return setImpedanceSwitch(true, false);
                } else if (othersImpedanceSwitch == GGSwitchState.GG_SWITCH_STATE_OFF) {
                    return setImpedanceSwitch(false, false);
                }
            }
            // A requested state other than ON or OFF, or an others summary that is neither,
            // returns GG_FAIL without writing.
            return GG_FAIL;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Writes the session switch (0x2B) or the persistent one (0x07), with 0 meaning open and 1
     * closed. Only the session value is staged for the reply handler.
     */
    @Override
    public GGResultType setImpedanceSwitch(boolean impedance, boolean sessionImpedance) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            if (sessionImpedance) {
                sessionImpedanceMeasurementState = impedance ? GGSwitchState.GG_SWITCH_STATE_ON : GGSwitchState.GG_SWITCH_STATE_OFF;
            }

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(sessionImpedance ? 0x2B : 0x07, FORMAT_UINT8); /* Session / persistent impedance switch */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x01, FORMAT_UINT8);
            parser.setIntValue((impedance) ? 0x00 : 0x01, FORMAT_UINT8); /* 0: Open, 1: Close */
            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    @Override
    public GGResultType readImpedanceSwitch(boolean sessionSwitch) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            // The session acquire carries an extra zero byte and a length of 2, while the
            // persistent acquire has a length of 1.
            if (sessionSwitch) {
                parser.setIntValue(0x2B, FORMAT_UINT8); /* Session impedance switch */
                parser.setIntValue(0x02, FORMAT_UINT8); /* Total length in bytes */
                parser.setIntValue(0x02, FORMAT_UINT8); /* Acquire impedance measurement switch status */
                parser.setIntValue(0x00, FORMAT_UINT8);
            } else {
                parser.setIntValue(0x07, FORMAT_UINT8); /* Impedance switch */
                parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
                parser.setIntValue(0x02, FORMAT_UINT8); /* Acquire impedance measurement switch status */
            }

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Handles set and acquire replies for both impedance switches. commandId (0x07 persistent,
     * 0x2B session) chooses the deviceInfo field, the next chain step and the operation reported.
     * A missing response byte counts as failure for a set and as unknown for an acquire.
     */
    protected void parseImpedanceSwitchResponse(int commandId, BluetoothBytesParser parser) {
        try {
            String methodTitle = "Unknown";
            String methodResponse = "";
            String successMessage = "Succeed";
            String failMessage = "Fail";

            int type = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
            int responseCode = (parser.getLength() > 3) ? parser.getIntValue(FORMAT_UINT8) : 0x01;
            if (type == 0x01) {
                methodTitle = "Set Impedance Switch";
            } else if (type == 0x02) {
                methodTitle = "Acquire Impedance Switch";
            }

            if (type == 0x01) {  /* Set Impedance Switch */
                methodResponse = (responseCode == 0x00) ? successMessage : failMessage;

                switch (workflow) {
                    // A set reply under add-user needs no action here; that chain sends the
                    // account record through setAccountImpedance instead.
                    case GG_WORKFLOW_ADD_USER: {
                    }
                    break;
                    case GG_WORKFLOW_SET_IMPEDANCE: {
                        // Set-impedance chain: after the persistent write, the session switch is
                        // turned on only when this user wants impedance and the others do not. In
                        // every other case, and after the session write, the account's own switch
                        // record (0x09) is sent.
                        if (commandId == 0x07) {
                            GGSwitchState userSwitch = accountToBeAdded.impedanceSwitch();
                            GGSwitchState othersSwitch = accountToBeAdded.othersImpedanceSwitch();

                            if ((userSwitch == GG_SWITCH_STATE_ON) && (othersSwitch == GG_SWITCH_STATE_OFF)) {
                                setImpedanceSwitch((userSwitch == GG_SWITCH_STATE_ON), true);
                            } else {
                                setAccountIDImpedance();
                            }
                        } else if (commandId == 0x2B) {
                            setAccountIDImpedance();
                        }
                    }
                    break;
                    default: {
                        // The staged session value is applied only on success, and it is cleared
                        // either way.
                        deviceInfo.setSessionImpedanceMeasurementState((responseCode == 0x00) ? sessionImpedanceMeasurementState : GGSwitchState.GG_SWITCH_STATE_UNSET);
                        sessionImpedanceMeasurementState = GGSwitchState.GG_SWITCH_STATE_UNSET;

                        if (dataCallback != null) {
                            dataCallback.onReceiveAcknowledgement((responseCode == 0x00) ? GG_OK : GG_FAIL, this, (commandId == 0x2B) ? GG_OPERATION_SET_SESSION_IMPEDANCE_SWITCH : GG_OPERATION_SET_IMPEDANCE_SWITCH);
                        }
                    }
                    break;
                }
            } else if (type == 0x02) { /* Acquire Impedance Switch */
                GGSwitchState activeSwitch = GGSwitchState.GG_SWITCH_STATE_UNSET;
                // Acquire codes: 0 ON, 1 OFF, and anything else leaves UNSET.
                switch (responseCode) {
                    case 0x00:
                        methodResponse = "Enabled";
                        activeSwitch = GG_SWITCH_STATE_ON;
                        break;
                    case 0x01:
                        methodResponse = "Disabled";
                        activeSwitch = GG_SWITCH_STATE_OFF;
                        break;
                    default:
                        methodResponse = "Unknown";
                        break;
                }

                if (commandId == 0x07) {
                    deviceInfo.setImpedanceMeasurementState(activeSwitch);
                } else if (commandId == 0x2B) {
                    deviceInfo.setSessionImpedanceMeasurementState(activeSwitch);
                }

                switch (workflow) {
                    // The persistent read is the last step of the add-user chain without a pairing
                    // screen. It clears the workflow and reports account creation as GG_OK.
                    case GG_WORKFLOW_ADD_USER: {
                        if (commandId == 0x07) {
                            workflow = GG_WORKFLOW_UNSET;

                            if (dataCallback != null) {
                                dataCallback.onReceiveAcknowledgement(GG_OK, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                            }
                        }
                    }
                    break;
                    case GG_WORKFLOW_SCAN_DEVICE: {
                        // Connect chain order: persistent read, then session read, then heart-rate
                        // read.
                        if (commandId == 0x07) {
                            readImpedanceSwitch(true);
                        } else if (commandId == 0x2B) {
                            readHeartRateSwitch();
                        }
                    }
                    break;
                    case GG_WORKFLOW_DELETE_USER: {
                        // The delete chain ends here. The persistent read follows a successful
                        // delete and reports the resultType set by parseEndAccountIDDistribution.
                        if (commandId == 0x07) {
                            sendDeleteAccountResponse(resultType);
                        }
                    }
                    break;
                    default: {
                        if (dataCallback != null) {
                            // Outside a chain, both the state and an acknowledgement for the
                            // matching get operation are reported.
                            dataCallback.onReceiveImpedanceState(GG_OK, this, activeSwitch, (commandId == 0x2B));
                            dataCallback.onReceiveAcknowledgement(GG_OK, this, (commandId == 0x2B) ? GG_OPERATION_GET_SESSION_IMPEDANCE_SWITCH : GG_OPERATION_GET_IMPEDANCE_SWITCH);
                        }
                    }
                    break;
                }
            }
            Logger.i(methodTitle, methodResponse);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
    }

    /**
     * Command 0x09 with an empty payload.
     */
    @Override
    public GGResultType resetFactorySettings() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x09, FORMAT_UINT8); /* Factory reset */
            parser.setIntValue(0x00, FORMAT_UINT8); /* Total length in bytes */

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * A positive binLength sends a 4-byte payload with the image size; otherwise a single zero
     * byte is sent. The size is cast to int before writing, so only its low 32 bits are sent.
     */
    @Override
    public GGResultType upgradeFirmware(long binLength) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x0F, FORMAT_UINT8); /* Firmware upgrade notification */

            if (binLength > 0) {
                parser.setIntValue(0x04, FORMAT_UINT8);
                parser.setIntValue((int) binLength, FORMAT_UINT32);
            } else {
                parser.setIntValue(0x01, FORMAT_UINT8);
                parser.setIntValue(0x00, FORMAT_UINT8);
            }
            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Sets the firmware-reset workflow so that a successful 0x2D reply re-reads the firmware
     * revision.
     */
    @Override
    public GGResultType resetFirmware() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            workflow = GGWorkflow.GG_WORKFLOW_FIRMWARE_RESET;

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x2D, FORMAT_UINT8); /* Reset device */
            parser.setIntValue(0x00, FORMAT_UINT8); /* Total length in bytes */
            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Sets the animation workflow so that the follow-up read's reply updates deviceInfo and
     * acknowledges the set. Each page flag is written as 1 for on and 0 for off.
     */
    @Override
    public GGResultType setAnimationPageSwitch(boolean startPageFlag, boolean endPageFlag) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            workflow = GG_WORKFLOW_SET_ANIMATION_STATE;
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x13, FORMAT_UINT8); /* Animation Display */
            parser.setIntValue(0x03, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Set up Animation Display Switch */
            parser.setIntValue((startPageFlag) ? 1 : 0, FORMAT_UINT8);
            parser.setIntValue((endPageFlag) ? 1 : 0, FORMAT_UINT8);

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    @Override
    public GGResultType readAnimationPageSwitch() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x13, FORMAT_UINT8); /* Animation Display */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Acquire Animation Display Switch */

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Only 0 (enter pair mode) and 1 (complete) are accepted; anything else returns GG_UNSUPPORTED
     * without writing. The state is kept in currentCommand because the 0x14 reply does not echo
     * it.
     */
    @Override
    public GGResultType setDevicePairedState(int state) {
        if (peripheral == null) { return GG_FAIL; }

        if ((state != 1) && (state != 0)) { return GG_UNSUPPORTED; }

        try {
            currentCommand = state;

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x14, FORMAT_UINT8); /* Bluetooth Pair Mode Switch */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Total length */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Set Device Pair Status */
            parser.setIntValue(state, FORMAT_UINT8); /* Parameter Status */

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Acquire request for pair mode; the reply is sub-type 2 of case 0x14.
     */
    @Override
    public GGResultType getDevicePairedState() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x14, FORMAT_UINT8); /* Bluetooth Pair Mode Switch */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Acquire Device Status */
            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    @Override
    public GGResultType clearAllData() {
        return clearDeviceData(0);
    }

    @Override
    public GGResultType clearUserAccountData() {
        return clearDeviceData(1);
    }

    @Override
    public GGResultType clearHistoryData() {
        return clearDeviceData(2);
    }

    @Override
    public GGResultType clearWifiNetworkData() {
        return clearDeviceData(3);
    }

    @Override
    public GGResultType clearSettingsData() {
        return clearDeviceData(4);
    }

    /**
     * Type codes, as the wrappers above pass them: 0 all, 1 user accounts, 2 history, 3 Wi-Fi
     * networks, 4 settings. The type is stored in currentClearDataType before the write so the
     * 0x16 reply can name the operation.
     */
    protected GGResultType clearDeviceData(int type) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            currentClearDataType = type;

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x16, FORMAT_UINT8); /* Clear device data */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(type, FORMAT_UINT8);

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Asks the device for its status (0x1A) with an empty payload. addAccount uses it as the first
     * step of account creation.
     */
    private GGResultType fetchDeviceStatus() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x1A, FORMAT_UINT8); /* Device status */
            parser.setIntValue(0x00, FORMAT_UINT8); /* Total length in bytes */

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Status 0 lets an add-user request continue to the duplicate-name check; outside add-user it
     * does nothing. Status 1 aborts account creation with GG_FAIL, clears the workflow and enables
     * OTA status reporting. A missing byte gives 0xff, which matches neither case.
     */
    private GGResultType parseDeviceStatus(BluetoothBytesParser parser) {
        try {
            int deviceStatus = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0xff;
            switch (deviceStatus) {
                case 0:
                    switch (workflow) {
                        case GG_WORKFLOW_ADD_USER: {
                            checkAccountDuplication(_accountInfo);
                        }
                        break;
                    }
                    break;
                case 1:
                    workflow = GG_WORKFLOW_UNSET;
                    if (dataCallback != null) {
                        dataCallback.onReceiveAcknowledgement(GG_FAIL, this, GG_OPERATION_ACCOUNT_CREATION);
                    }

                    setOTAStatusReport(true);
                    break;
            }

            return GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Records the matching operation value before writing, so the 0x1D reply can be acknowledged
     * as the enabled or disabled operation.
     */
    @Override
    public GGResultType setOTAStatusReport(boolean enabled) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            setCurrentCommand(enabled ? GG_OPERATION_SET_OTA_ENABLED.value : GG_OPERATION_SET_OTA_DISABLED.value);

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x1D, FORMAT_UINT8); /* OTA status report */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue((enabled ? 0x01 : 0x00), FORMAT_UINT8);

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Query sub-type 0. How the reply is used depends on workflow: the connect chain continues, a
     * cancelled setup reports GG_CANCELLED, and otherwise the state is reported.
     */
    @Override
    public GGResultType readWifiSetupStatus() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x0E, FORMAT_UINT8); /* WiFi setup status */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x00, FORMAT_UINT8); /* Acquire WiFi binding status */

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Empty payload; the reply needs eight bytes to carry the MAC address.
     */
    @Override
    public GGResultType readWifiMACAddress() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x27, FORMAT_UINT8); /* WiFi MAC address */
            parser.setIntValue(0x00, FORMAT_UINT8); /* Total length in bytes */

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Starts a repeating task that sends the empty 0x10 keep-alive, first at once and then every
     * 25000 ms. Before each send it checks how long it has been since lastUsedTime. A gap over
     * 24500 ms while no workflow runs sets isScreenSlept, which the next live reading turns into
     * onScaleWakeUp. The task then sets lastUsedTime to now, so with ticks 25000 ms apart the flag
     * is set whenever nothing moved lastUsedTime forward in between. disconnect cancels the timer
     * kept here.
     */
    @Override
    public GGResultType keepAlive() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            timer = Utils.setInterval(new TimerTask() {
                @Override
                public void run() {
                    long timeStamp = Utils.getUTCTimeInMillis();
                    // A lastUsedTime of 0 means no earlier timestamp, so the idle check is
                    // skipped.
                    if (lastUsedTime > 0) {
                        if (((timeStamp - lastUsedTime) > 24500) && (workflow == GG_WORKFLOW_UNSET)) {
                            isScreenSlept = true;
                        }
                    }
                    lastUsedTime = timeStamp;

                    BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

                    parser.setIntValue(0x10, FORMAT_UINT8); /* Bluetooth keep alive */
                    parser.setIntValue(0x00, FORMAT_UINT8); /* Total length in bytes */

                    writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
                }
            }, 0,  25000);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GG_EXCEPTION_ENCOUNTERED;
        }
        return GG_OK;
    }

    /**
     * Acquire request (length 1, sub-type 2) for the display order; items come back in a 0x12
     * reply.
     */
    @Override
    public GGResultType readDisplayResultOrder() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x12, FORMAT_UINT8); /*  Display Detail Order */
            parser.setIntValue(0x01, FORMAT_UINT8);
            parser.setIntValue(0x02, FORMAT_UINT8);

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * The length byte counts the sub-type byte plus one byte per item, so three items give length
     * 4 and a 6-byte frame. Each item value is written as one unsigned byte. A null list throws,
     * and the catch returns GG_EXCEPTION_ENCOUNTERED.
     */
    @Override
    public GGResultType writeDisplayResultOrder(ArrayList<GGWeighingScaleDisplayDetail> displayDetails) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x12, FORMAT_UINT8); /*  Display Detail Order */
            parser.setIntValue(displayDetails.size() + 1, FORMAT_UINT8);
            parser.setIntValue(0x01, FORMAT_UINT8);
            for (int i = 0; i < displayDetails.size(); i++) {
                parser.setIntValue(displayDetails.get(i).value, FORMAT_UINT8);
            }

            return writeCommandToCharacteristic(parser, CONTROL_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Reads the battery level characteristic directly rather than through a protocol command. The
     * return value only says whether the read request was accepted; the level is not parsed in
     * this method.
     */
    @Override
    public GGResultType readBatteryLevel() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            boolean readResult = peripheral.readCharacteristic(BATTERY_SERVICE_UUID, BATTERY_LEVEL_CHARACTERISTIC_UUID);
            if (readResult) {
                return GG_OK;
            } else {
                return GG_FAIL;
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }

        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Decodes replies on the data characteristic, where byte 0 is the command id and byte 1 the
     * payload length. Command 0x00 frames are raw chunks collected into the incoming buffer. The
     * other commands start, steer or finish the log, history, Wi-Fi and account exchanges that
     * produce those chunks. Returns GG_OK after dispatch and GG_FAIL on an empty frame or
     * exception.
     */
    @Override
    public GGResultType parseFFF2Response(BluetoothBytesParser parser, byte[] rawValue) {
        try {
            updateLastUsedTimeStamp();
            if (parser.getLength() == 0) { return GG_FAIL; }

            String methodTitle = "Unknown";
            String notReceivedMessage = "Not Received";

            // Here length is the frame length in bytes, while payloadLength is the device's own
            // length byte.
            int length = parser.getLength();
            int commandId = (length > 0) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
            int payloadLength = (length > 1) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
            switch (commandId) {
                case 0x00: { /* Raw data packet */
                    // The whole raw frame goes to addIncomingData. Only log transfers track
                    // progress: each chunk adds length - 2, the frame minus its two header bytes,
                    // so a 20-byte chunk adds 18.
                    addIncomingData(rawValue);

                    switch (incomingDataType()) {
                        case GG_INCOMING_DATA_LOG_INFO:
                            if (deviceLogInfo != null) {
                                deviceLogInfo.addReceivedLength(length - 2);

                                if (dataCallback != null) {
                                    dataCallback.onReceiveDeviceLogUpdate(GG_OK, this, deviceLogInfo);
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
                break;
                case 0x01: { /* Device log */
                    int logType = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
                    if (logType == 0x01) {
                        // Log info (sub-type 1) carries a 4-byte total length and a 4-byte start
                        // address, so its payload should be 9 bytes. A mismatch is only logged,
                        // and the fields are read anyway.
                        if (payloadLength != 9) {
                            Logger.i(TAG, "Data Length mismatch");
                        }

                        int totalLength = parser.getIntValue(FORMAT_UINT32);
                        int startAddress = parser.getIntValue(FORMAT_UINT32);

                        deviceLogInfo = new GGDeviceLogInfo.Builder()
                                .setTotalLength(totalLength)
                                .setStartAddress(startAddress)
                                .build();

                        // The incoming type is marked before the dump is requested, so the raw
                        // chunks that follow update the log progress.
                        incomingDataType(GG_INCOMING_DATA_LOG_INFO);
                        requestLogRawData(totalLength, startAddress);
                    } else if (logType == 0x03) {
                        // Sub-type 3 ends the dump: the buffered bytes become the log text.
                        // deviceLogInfo must already exist from a sub-type 1 reply; otherwise the
                        // catch swallows the failure.
                        byte[] data = getIncomingDataFinalBytes();
                        deviceLogInfo.setData(new String(data));

                        if (dataCallback != null) {
                            dataCallback.onReceiveDeviceLog(GG_OK, this, deviceLogInfo.getData());
                        }
                    }
                }
                break;
                case 0x02: { /* History data */
                    int historyType = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
                    int responseCode = (parser.getLength() > 3) ? parser.getIntValue(FORMAT_UINT8) : 0x01;

                    if (historyType == 0x01) {
                        methodTitle = "Account ID Distribution";
                    } else if (historyType == 0x02) {
                        methodTitle = "Account ID Distribution Finish";
                    } else if (historyType == 0x04) {
                        methodTitle = "Finish upload history data";
                    }

                    String methodResponse = (responseCode == 0x00) ? "Received" : (responseCode == 0x01) ? notReceivedMessage : "Unknown";

                    // History sync steps. Sub-type 1 accepted sends the selected account ID and
                    // the finish command. Sub-type 2 accepted marks measurement data as incoming
                    // and requests the dump. Sub-type 4 means every chunk has arrived and is
                    // parsed.
                    if (historyType == 0x01) {
                        if (responseCode == 0x00) {
                            if (dataCallback != null) {
                                dataCallback.onReceiveAcknowledgement(GG_OK, this, GG_OPERATION_ACCOUNT_ID_DISTRIBUTION_START_SUCCESS);
                            }

                            // The ID packet and the finish command are written back to back,
                            // without waiting for a reply in between.
                            setAccountIDDistribution();
                            finishAccountIDDistribution();
                        } else if (responseCode == 0x01) {
                            if (dataCallback != null) {
                                dataCallback.onReceiveAcknowledgement(GG_FAIL, this, GG_OPERATION_ACCOUNT_ID_DISTRIBUTION_START_FAILED);
                            }
                        }
                        Logger.i(methodTitle, methodResponse);
                    } else if (historyType == 0x02) {
                        if (responseCode == 0x00) {
                            if (dataCallback != null) {
                                dataCallback.onReceiveAcknowledgement(GG_OK, this, GG_OPERATION_ACCOUNT_ID_DISTRIBUTION_FINISH_SUCCESS);
                            }

                            incomingDataType(GG_INCOMING_DATA_MEASURE_INFO);
                            getHistoryDataLocal();
                        } else if (responseCode == 0x01) {
                            if (dataCallback != null) {
                                dataCallback.onReceiveAcknowledgement(GG_FAIL, this, GG_OPERATION_ACCOUNT_ID_DISTRIBUTION_FINISH_FAILED);
                            }
                        }
                        Logger.i(methodTitle, methodResponse);
                    } else if (historyType == 0x04) {
                        Logger.i(methodTitle, "Successful");
                        parseHistoryData();
                    }
                }
                break;
                case 0x03: { /* WiFi setup information */
                    int setupType = (parser.getLength() > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
                    int responseCode = (parser.getLength() > 3) ? parser.getIntValue(FORMAT_UINT8) : 0x01;

                    // Wi-Fi setup moves field by field: domain, then SSID, then password. Each
                    // field is announced with its length (sub-type 2), sent, then confirmed
                    // (sub-type 3), and registration (sub-type 4) follows the password.
                    switch (setupType) {
                        case 0x01: /* Start WiFi setup */
                            methodTitle = "Wifi Setup";

                            // Resetting to UNSET makes the next initializeSendWifiInfo() start
                            // with the domain.
                            wifiSetupFieldType(GG_WIFI_SETUP_FIELD_UNSET);
                            if (responseCode == 0x00) {
                                Logger.i("Wifi Setup", "Received");
                                initializeSendWifiInfo();
                            } else if (responseCode == 0x01) {
                                Logger.e("Wifi Setup", notReceivedMessage);
                            } else if (responseCode == 0x02) {
                                Logger.e("Wifi Setup", "Timeout Error");
                            }
                            break;
                        case 0x02: /* Start sending WiFi setup data */
                            if (responseCode == 0x00) {
                                Logger.i("Wifi Setup", "Received");
                                // Announcement accepted: sendWifiInfo() sends the current field's
                                // bytes and then the finish command.
                                sendWifiInfo();
                            } else if (responseCode == 0x01) {
                                Logger.e("Wifi Setup", notReceivedMessage);
                            } else if (responseCode == 0x02) {
                                Logger.e("Wifi Setup", "Incorrect Length Received");
                            }
                            methodTitle = "Start sending WiFi setup data";
                            break;
                        case 0x03: { /* Finish sending WiFi setup data */
                            // In this reply, the byte read as responseCode is actually the field
                            // type. The real status is the following byte, which is present when
                            // payloadLength is 3.
                            GGWifiSetupFieldType fieldType = GGWifiSetupFieldType.fromValue(responseCode);
                            methodTitle = "Sending WiFi setup data" + fieldType.toString();

                            if (payloadLength == 0x03) {
                                responseCode = parser.getIntValue(FORMAT_UINT8);
                                switch (responseCode) {
                                    case 0x00:
                                        Logger.i("Wifi Setup Data", "received");
                                        // A confirmed domain or SSID advances to the next field,
                                        // and a confirmed password triggers registration.
                                        switch (fieldType) {
                                            case GG_WIFI_SETUP_FIELD_DOMAIN:
                                            case GG_WIFI_SETUP_FIELD_SSID:
                                                initializeSendWifiInfo();
                                                break;
                                            case GG_WIFI_SETUP_FIELD_PASSWORD:
                                                registerWifiInfo();
                                                break;
                                            default:
                                                break;
                                        }
                                        break;
                                    case 0x01:
                                        Logger.e("Wifi Setup Data", "error in sequence of setup information instructions");
                                        break;
                                    case 0x02:
                                        Logger.e("Wifi Setup Data", "error in format of setup information (no  end of file)");
                                        break;
                                    case 0x03:
                                        Logger.e("Wifi Setup Data", "error in transfer of setup information");
                                        break;
                                    case 0x04:
                                        Logger.e("Wifi Setup Data", "timeout error");
                                        break;
                                    case 0x05:
                                        Logger.e("Wifi Setup Data", "URL contains no HTTP or HTTPS protocol header");
                                        break;
                                    default:
                                        break;
                                }

                                // Any error status cancels the whole setup; the cancel reply then
                                // reports it.
                                if (responseCode != 0x00) {
                                    cancelWifiInfo();
                                }
                            }
                        }
                        break;
                        case 0x04: { /* Register WiFi information */
                            switch (responseCode) {
                                case 0:
                                    Logger.i("Wifi Configure", "Registered");
                                    break;
                                case 1:
                                    Logger.e("Wifi Configure", "Timeout failed");
                                    break;
                                case 2:
                                    Logger.e("Wifi Configure", "Router connection failed");
                                    break;
                                case 3:
                                    Logger.e("Wifi Configure", "Receive an error code from HTTP network");
                                    break;
                                case 4:
                                    Logger.e("Wifi Configure", "Receive an error code from HTTPS network");
                                    break;
                                case 5:
                                    Logger.e("Wifi Configure", "Receive return failure upon server registration");
                                    break;
                                case 6:
                                    Logger.e("Wifi Configure", "Registration failed (WiFi setup instruction not sent)");
                                    break;
                                default:
                                    break;
                            }

                            // Registration failure details: two optional 16-bit fields, read only
                            // when the payload is at least 4 and 6 bytes long.
                            int firstErrorField = (payloadLength >= 4) ? parser.getIntValue(FORMAT_UINT16) : 0;
                            int secondErrorField = (payloadLength >= 6) ? parser.getIntValue(FORMAT_UINT16) : 0;

                            /* Error codes are keyed by the second field followed by the first, both in hex */
                            String errorKey = Integer.toHexString(secondErrorField) + Integer.toHexString(firstErrorField);
                            // The default code is the response and both fields in fixed-width hex,
                            // replaced by the table entry when one exists. Example: response 2,
                            // first field 201 and second field 1 give "02-00C9-0001". The key "1"
                            // + "c9" = "1c9" is in the table, though, so E1001 is reported.
                            String wifiErrorCode = String.format("%02X-%04X-%04X", responseCode, firstErrorField, secondErrorField);
                            if (errorCodeMap.containsKey(errorKey)) {
                                wifiErrorCode = errorCodeMap.get(errorKey);
                            }

                            // Any non-zero registration code means not connected. The workflow is
                            // then cleared, ending the configure flow.
                            GGWifiState wifiState = (responseCode == 0x00) ? GGWifiState.GG_WIFI_STATE_CONNECTED : GGWifiState.GG_WIFI_STATE_NOT_CONNECTED;
                            deviceInfo.setWifiSetupState(wifiState);

                            workflow = GG_WORKFLOW_UNSET;

                            if (dataCallback != null) {
                                dataCallback.onReceiveWifiConnectState(GG_OK, this, wifiState, wifiErrorCode);
                            }
                        }
                        break;
                        // Every cancel reply re-queries the setup status. The default branch first
                        // switches to the configure workflow, so that status reply is reported as
                        // GG_CANCELLED like the other two.
                        case 0x05: { /* Cancel WiFi setup */
                            Logger.i("Wifi Setup", "Cancelled");

                            switch (workflow) {
                                // A cancelled list fetch also reports whatever wifiInfoList holds,
                                // with GG_CANCELLED.
                                case GG_WORKFLOW_GET_WIFI_LIST: {
                                    readWifiSetupStatus();

                                    if (dataCallback != null) {
                                        dataCallback.onReceiveWifiList(GG_CANCELLED, this, wifiInfoList);
                                    }
                                }
                                break;
                                case GG_WORKFLOW_CONFIGURE_WIFI: {
                                    readWifiSetupStatus();
                                }
                                break;
                                default: {
                                    workflow = GG_WORKFLOW_CONFIGURE_WIFI;
                                    readWifiSetupStatus();
                                }
                                break;
                            }
                        }
                        break;
                        case 0x06: { /* WiFi SSID */
                            Logger.i("Wifi SSID", "Received");

                            // The result starts from responseCode, where 1 means OK. The status
                            // byte then overrides it: 0 OK, 1 unsupported, 2 connection error, 3
                            // not found. A missing status byte counts as 0, so the result becomes
                            // GG_OK.
                            GGResultType ssidResult = (responseCode != 0x01) ? GG_FAIL : GG_OK;
                            int ssidStatus = (payloadLength >= 3) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
                            switch (ssidStatus) {
                                case 0x00:
                                    ssidResult = GG_OK;
                                    break;
                                case 0x01:
                                    ssidResult = GG_UNSUPPORTED;
                                    break;
                                case 0x02:
                                    ssidResult = GG_WIFI_CONNECTION_ERROR;
                                    break;
                                case 0x03:
                                    ssidResult = GG_NOT_FOUND_ERROR;
                                    break;
                                default:
                                    break;
                            }

                            // The SSID is read from the buffer only for responseCode 1 with status
                            // 0; otherwise null is passed on.
                            String ssid = ((responseCode == 0x01) && (ssidStatus == 0x00)) ? getWifiSSIDFromData() : null;
                            if (dataCallback != null) {
                                dataCallback.onReceiveWifiSSID(ssidResult, this, ssid);
                            }
                        }
                        break;
                        default:
                            break;
                    }

                    String methodResponse = (responseCode == 0x00) ? "Received" : (responseCode == 0x01) ? notReceivedMessage : "Unknown";
                    Logger.i(methodTitle, methodResponse);
                }
                break;
                case 0x04: /* WiFi list */
                    // Sub-type 2 marks the end of the list: the frame is echoed back as the
                    // acknowledgement and the buffered chunks are parsed. Any other sub-type
                    // during a list fetch cancels the setup.
                    if (((length > 2) ? parser.getIntValue(FORMAT_UINT8) : 0x00) == 0x02) {
                        acknowledge(parser, DATA_CLASS_CHARACTERISTIC_UUID);
                        parseWifiList();
                    } else {
                        switch (workflow) {
                            case GG_WORKFLOW_GET_WIFI_LIST:
                                cancelWifiInfo();
                                break;
                            default:
                                break;
                        }
                    }
                    break;
                case 0x05: /* Account and measurement information */
                    // Account and measurement replies are handed over with the payload length,
                    // since their sub-handler checks it instead of the frame length.
                    parseAccountInformationResponse(commandId, payloadLength, parser);
                    break;
                default:
                    Logger.e(TAG, "Command Yet to handle: " + commandId);
                    break;
            }

            return GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_FAIL;
    }

    /**
     * Stores the account ID that setAccountIDDistribution will send, then starts the history
     * handshake; each reply moves it on one step.
     */
    @Override
    public GGResultType syncData(byte[] accountID) {
        selectedAccountID = accountID;

        getAccountIDDistribution();
        return GG_OK;
    }

    /**
     * Announces a 32-byte account ID in a two-byte length field; setAccountIDDistribution sends
     * the ID itself once this is accepted.
     */
    @Override
    public GGResultType getAccountIDDistribution() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x02, FORMAT_UINT8);   /* History data */
            parser.setIntValue(0x03, FORMAT_UINT8);  /* Total length */
            parser.setIntValue(0x01, FORMAT_UINT8);  /* Start account ID distribution */
            parser.setIntValue(32, FORMAT_UINT16);   /* accountId length */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Raw data packet: status byte 0, offset byte 0, then the selected ID. Returns GG_FAIL if no
     * account was chosen through syncData.
     */
    @Override
    public GGResultType setAccountIDDistribution() {
        if (peripheral == null) { return GG_FAIL; }

        if (selectedAccountID == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0, FORMAT_UINT8);  /* Parameter status */
            parser.setIntValue(0, FORMAT_UINT8);  /* Account id offset byte */

            parser.setByteArray(selectedAccountID);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Sub-type 2 tells the device that the account ID has been fully sent.
     */
    @Override
    public GGResultType finishAccountIDDistribution() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x02, FORMAT_UINT8);  /* History data */
            parser.setIntValue(0x01, FORMAT_UINT8);  /* Total length in bytes */
            parser.setIntValue(2, FORMAT_UINT8);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Clears the incoming buffer before asking for the history dump (sub-type 3), so
     * parseHistoryData sees only this transfer's chunks.
     */
    public GGResultType getHistoryDataLocal() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            clearIncomingDataDetails();
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x02, FORMAT_UINT8);  /* History data */
            parser.setIntValue(0x01, FORMAT_UINT8);  /* Total length in bytes */
            parser.setIntValue(3, FORMAT_UINT8);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Walks the buffered history as fixed 15-byte records. Each holds UTC seconds (4), kg weight
     * (2), heart rate (1), one skipped byte, encrypted impedance (4), unit (1, where 1 means lb)
     * and lb weight (2). For example, a 45-byte buffer yields three records. Each record gets the
     * current user info and has its metrics computed. The list is cleared first, and an empty
     * buffer still reports an empty list with GG_OK.
     */
    @Override
    public GGResultType parseHistoryData() {
        try {
            byte[] data = getIncomingDataFinalBytes();
            int dataLen = data.length;

            measurementHistoryList.clear();
            if (dataLen > 0) {
                BluetoothBytesParser parser = new BluetoothBytesParser(data, getByteOrder());
                while (parser.getOffset() < dataLen) {
                    GGBodyMetricsInfo bodyMetricsInfo = new GGBodyMetricsInfo(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_R4);

                    bodyMetricsInfo.setUserInfo(getUserInfo());

                    bodyMetricsInfo.setTimeStamp(parser.getIntValue(FORMAT_UINT32).intValue()); /* Measurement utc timestamp*/

                    int sfloatWeightKG = parser.getIntValue(FORMAT_UINT16);
                    bodyMetricsInfo.setWeightInKG(sfloatWeightKG);

                    int heartRate = parser.getIntValue(FORMAT_UINT8);
                    bodyMetricsInfo.setHeartRate(heartRate);

                    parser.getIntValue(FORMAT_UINT8);  /* Skipped byte */

                    int sfloatEncryptedImpedance = parser.getIntValue(FORMAT_UINT32);
                    bodyMetricsInfo.setEncryptedImpedance(sfloatEncryptedImpedance);

                    int unit = parser.getIntValue(FORMAT_UINT8).intValue();  /* 0 means Kg, 1 means lb */
                    bodyMetricsInfo.setUnit((unit == 1) ? WeightUnit.WEIGHT_POUNDS : WeightUnit.WEIGHT_KILOGRAMS);

                    int sfloatWeightLB = parser.getIntValue(FORMAT_UINT16);
                    bodyMetricsInfo.setWeightInLB(sfloatWeightLB);
                    bodyMetricsInfo.computeMetrics();

                    measurementHistoryList.add(bodyMetricsInfo);
                }
                // The buffer is cleared only after a non-empty parse, so the next transfer starts
                // empty.
                clearIncomingDataDetails();
            }

            if (dataCallback != null) {
                dataCallback.onReceiveMeasurementHistory(GGResultType.GG_OK, this, measurementHistoryList);
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GG_EXCEPTION_ENCOUNTERED;
        }

        return GG_OK;
    }

    /**
     * After the superclass handling, sends history sub-type 4. This is the same code the device
     * uses to signal that the upload finished.
     */
    @Override
    public GGResultType onReceivedHistoryDataList(GGResultType result) {
        super.onReceivedHistoryDataList(result);

        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());
            parser.setIntValue(0x02, FORMAT_UINT8); /* History data */
            parser.setIntValue(0x01, FORMAT_UINT8);  /* Total length in bytes */
            parser.setIntValue(4, FORMAT_UINT8);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) { Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Sets the list workflow and empties both the list and the buffer, so only this scan's chunks
     * are parsed. The reply arrives as raw chunks, followed by a 0x04 frame with sub-type 2.
     */
    @Override
    public GGResultType getWifiList() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            workflow = GG_WORKFLOW_GET_WIFI_LIST;

            wifiInfoList.clear();
            clearIncomingDataDetails();

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x04, FORMAT_UINT8); /* Wifi list */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x01, FORMAT_UINT8);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Each entry is one unsigned RSSI byte, a 17-character MAC string (six hex pairs and five
     * colons) and an SSID read up to a zero byte. On a list fetch, the workflow becomes
     * configure-Wi-Fi and the list is reported. An empty buffer returns GG_FAIL and reports
     * nothing.
     */
    @Override
    public GGResultType parseWifiList() {
        try {
            byte[] data = getIncomingDataFinalBytes();
            int dataLen = data.length;

            if (dataLen > 0) {
                // This parser is built without an explicit byte order; every field here is a
                // single byte or a string, so order does not matter.
                BluetoothBytesParser parser = new BluetoothBytesParser(data);

                wifiInfoList.clear();
                while (parser.getOffset() < dataLen) {
                    GGWifiInfo wifiInfo = new GGWifiInfo();

                    int rssi = parser.getIntValue(FORMAT_UINT8);
                    wifiInfo.setRSSI(rssi);

                    String macAddress = parser.getStringValueOfLength(17);
                    wifiInfo.setMACAddress(macAddress);

                    String ssid = parser.getStringValueTill(0);
                    wifiInfo.setSSID(ssid);

                    Logger.i("Wifi Info", wifiInfo.toString());

                    wifiInfoList.add(wifiInfo);
                }
                clearIncomingDataDetails();

                switch (workflow) {
                    case GG_WORKFLOW_GET_WIFI_LIST:
                        workflow = GG_WORKFLOW_CONFIGURE_WIFI;

                        if (dataCallback != null) {
                            dataCallback.onReceiveWifiList(GGResultType.GG_OK, this, wifiInfoList);
                        }
                        break;
                    default:
                        break;
                }
            } else {
                return GG_FAIL;
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GG_EXCEPTION_ENCOUNTERED;
        }

        return GG_OK;
    }

    @Override
    public GGResultType startWifiSetup() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            workflow = GG_WORKFLOW_CONFIGURE_WIFI;

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x03, FORMAT_UINT8); /* Wifi setup */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x01, FORMAT_UINT8);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Advances the field state UNSET → DOMAIN → SSID → PASSWORD and announces the new field. From
     * PASSWORD it returns to UNSET without sending. The state is advanced before the write, so the
     * following sub-type 2 reply sends the right field.
     */
    @Override
    public GGResultType initializeSendWifiInfo() {
        switch (_wifiSetupField) {
            case GG_WIFI_SETUP_FIELD_DOMAIN:
                wifiSetupFieldType(GG_WIFI_SETUP_FIELD_SSID);
                return initializeSendWifiInfo(GG_WIFI_SETUP_FIELD_SSID);
            case GG_WIFI_SETUP_FIELD_SSID:
                wifiSetupFieldType(GG_WIFI_SETUP_FIELD_PASSWORD);
                return initializeSendWifiInfo(GG_WIFI_SETUP_FIELD_PASSWORD);
            case GG_WIFI_SETUP_FIELD_PASSWORD:
                wifiSetupFieldType(GG_WIFI_SETUP_FIELD_UNSET);
                return GG_OK;
            case GG_WIFI_SETUP_FIELD_UNSET:
                wifiSetupFieldType(GG_WIFI_SETUP_FIELD_DOMAIN);
                return initializeSendWifiInfo(GG_WIFI_SETUP_FIELD_DOMAIN);
            default:
                break;
        }
        return GG_OK;
    }

    /**
     * The announced length is the field's UTF-8 byte count plus one for the zero terminator that
     * sendWifiInfo appends, so an SSID of "Home" gives 5. A null domain or selectedWifiInfo throws
     * into the catch.
     */
    @Override
    public GGResultType initializeSendWifiInfo(GGWifiSetupFieldType wifiSetupFieldType) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            int offset = 0;

            switch (wifiSetupFieldType) {
                case GG_WIFI_SETUP_FIELD_DOMAIN:
                    offset = domain.getBytes(StandardCharsets.UTF_8).length;
                    offset = offset + 1;
                    break;
                case GG_WIFI_SETUP_FIELD_SSID:
                    offset = selectedWifiInfo.getSSID().getBytes(StandardCharsets.UTF_8).length;
                    offset = offset + 1;
                    break;
                case GG_WIFI_SETUP_FIELD_PASSWORD:
                    offset = selectedWifiInfo.getPassword().getBytes(StandardCharsets.UTF_8).length;
                    offset = offset + 1;
                    break;
                default:
                    break;
            }

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x03, FORMAT_UINT8); /* Wifi setup */
            parser.setIntValue(0x04, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Start-send WI-FI settings info */
            parser.setIntValue(wifiSetupFieldType.value, FORMAT_UINT8); /* Send information type */

            parser.setIntValue(offset, FORMAT_UINT16); /* Total length of WIFI setup information */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Sends the value for the current field and then the finish command. UNSET, or a missing
     * selectedWifiInfo, returns GG_FAIL without writing.
     */
    @Override
    public GGResultType sendWifiInfo() {
        switch (_wifiSetupField) {
            case GG_WIFI_SETUP_FIELD_DOMAIN:
                sendWifiInfo(domain);
                return finishSendWifiInfo();
            case GG_WIFI_SETUP_FIELD_SSID:
                if (selectedWifiInfo == null) { return GG_FAIL; }
                sendWifiInfo(selectedWifiInfo.getSSID());
                return finishSendWifiInfo();
            case GG_WIFI_SETUP_FIELD_PASSWORD:
                if (selectedWifiInfo == null) { return GG_FAIL; }
                sendWifiInfo(selectedWifiInfo.getPassword());
                return finishSendWifiInfo();
        }
        return GG_FAIL;
    }

    /**
     * Sends the value as UTF-8 with a trailing zero byte, after a status byte and an offset byte,
     * all in a single write; no chunking is done here.
     */
    private GGResultType sendWifiInfo(String info) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            byte[] infoBytes = Utils.addByteArray(info.getBytes(StandardCharsets.UTF_8), new byte[]{0});

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0, FORMAT_UINT8);  /* Parameter status */
            parser.setIntValue(0, FORMAT_UINT8);  /* Offset byte */

            parser.setByteArray(infoBytes);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Sub-type 3 tells the device the field is complete; its reply names the field and carries a
     * status byte.
     */
    public GGResultType finishSendWifiInfo() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x03, FORMAT_UINT8); /* Wifi setup */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x03, FORMAT_UINT8); /* Finish-send WIFI account setup information */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Sub-type 4 asks the device to register with the configured network; the reply carries the
     * result and optional error fields.
     */
    @Override
    public GGResultType registerWifiInfo() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x03, FORMAT_UINT8); /* Wifi setup */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x04, FORMAT_UINT8); /* Register wifi information */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Sub-type 5 cancels setup; its reply re-queries the setup status.
     */
    @Override
    public GGResultType cancelWifiInfo() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x03, FORMAT_UINT8); /* Wifi setup */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x05, FORMAT_UINT8); /* Cancel wifi information */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Clears the buffer and marks SSID data as incoming before the request, so getWifiSSIDFromData
     * later reads the raw chunks collected for it.
     */
    @Override
    public GGResultType getWifiSSID() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            clearIncomingDataDetails();
            _incomingDataType = GGIncomingDataType.GG_INCOMING_DATA_WIFI_SSID;

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x03, FORMAT_UINT8); /* Wifi setup */
            parser.setIntValue(0x03, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x06, FORMAT_UINT8); /* Get SSID */
            parser.setIntValue(0x00, FORMAT_UINT8);
            parser.setIntValue(0x01, FORMAT_UINT8);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Clears the buffer, then confirms the SSID notification with response code 1.
     */
    @Override
    public GGResultType acknowledgeWifiSSID() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            clearIncomingDataDetails();

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x03, FORMAT_UINT8); /* Wifi setup */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x06, FORMAT_UINT8); /* notification type */
            parser.setIntValue(0x01, FORMAT_UINT8); /* response code */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Buffer layout: a response byte (ignored), a length byte, then that many SSID bytes. Returns
     * null for an empty buffer or on any parse error.
     */
    protected String getWifiSSIDFromData() {
        try {
            byte[] data = getIncomingDataFinalBytes();
            int dataLen = data.length;
            if (dataLen > 0) {
                BluetoothBytesParser parser = new BluetoothBytesParser(data);

                int responseCode = parser.getIntValue(FORMAT_UINT8);

                int length = parser.getIntValue(FORMAT_UINT8);
                return parser.getStringValueOfLength(length);
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return null;
        }
        return null;
    }

    /**
     * Handles command 0x05 replies on the data characteristic. The byte after the header is the
     * notification type, and the next one the response code, which is 0 when missing. Types 1-2
     * cover account creation, 3-4 deletion, 5 the ID list, 6-7 the online account, 8 the
     * matching-account search, and 9-11 per-account impedance.
     */
    public GGResultType parseAccountInformationResponse(int cmdId, int dataLength, BluetoothBytesParser parser) {
        try {
            String methodTitle = "Unknown";

            int notificationType = (dataLength > 0) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
            int responseCode = (dataLength > 1) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
            switch (notificationType) {
                case 0x01:  /* Start-send user account information */
                    methodTitle = "StartSendAccountInfo";

                    // Start accepted: the account data chunks and the end command are written back
                    // to back.
                    if (responseCode == 0x00) {
                        Logger.i(methodTitle, "Succeed");
                        sendAccountCreateData();
                        sendAccountCreateEndCommand();
                    } else if ((responseCode == 0x01) || (responseCode == 0x03)) {
                        GGResultType resultType = GG_RESULT_UNSET;
                        if (responseCode == 0x01) {
                            resultType = GG_FAIL;
                        } else if (responseCode == 0x03) {
                            resultType = GG_USER_SELECTION_IN_PROGRESS;
                        }
                        Logger.e(methodTitle, resultType.toString());

                        switch (workflow) {
                            case GG_WORKFLOW_ADD_USER: {
                                if (needPairingScreen) {
                                    this.resultType = resultType;
                                    setDevicePairedState(1);
                                } else {
                                    workflow = GG_WORKFLOW_UNSET;

                                    this.resultType = GG_RESULT_UNSET;
                                    if (dataCallback != null) {
                                        dataCallback.onReceiveAcknowledgement(resultType, this, GG_OPERATION_ACCOUNT_CREATION);
                                    }
                                }
                            }
                            break;
                            default: {
                                if (dataCallback != null) {
                                    dataCallback.onReceiveAccountConfig(resultType, this, responseCode);
                                }
                            }
                            break;
                        }
                    }
                    break;
                case 0x02:  /* End-send user account information */
                    methodTitle = "setAccountInformation";

                    GGResultType resultType = GG_RESULT_UNSET;
                    // End reply codes: 0 OK, 1 fail, 2 memory full, 0xff length mismatch.
                    if (responseCode == 0x00) {
                        Logger.i(methodTitle, "Succeed");
                        resultType = GG_OK;
                    } else if (responseCode == 0x01) {
                        Logger.e(methodTitle, "Fail");
                        resultType = GG_FAIL;
                    } else if (responseCode == 0x02) {
                        Logger.e(methodTitle, "Fail - Internal Memory full");
                        resultType = GG_MEMORY_FULL_ERROR;
                    } else if (responseCode == 0xff) {
                        Logger.e(methodTitle, "Total data length is 0 or received length is mismatched with the total length");
                        resultType = GG_INPUT_DATA_ERROR;
                    }

                    switch (workflow) {
                        case GG_WORKFLOW_ADD_USER: {
                            // On success in add-user, the pairing path waits 2500 ms and enters
                            // pair mode (state 0), and that reply then sends the online account.
                            // Without a pairing screen, the online account is sent at once. Any
                            // failure ends the chain, clears the pairing flag and reports the
                            // result.
                            if (responseCode == 0x00) {
                                if (needPairingScreen) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            setDevicePairedState(0);
                                        }
                                    }, 2500);
                                } else {
                                    addOnlineAccount();
                                }
                            } else {
                                workflow = GGWorkflow.GG_WORKFLOW_UNSET;

                                this.resultType = GGResultType.GG_RESULT_UNSET;
                                needPairingScreen = false;

                                if (dataCallback != null) {
                                    dataCallback.onReceiveAcknowledgement(resultType, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                                }
                            }
                        }
                        break;
                        default: {
                            if (dataCallback != null) {
                                dataCallback.onReceiveAccountConfig(resultType, this, responseCode);
                            }
                        }
                        break;
                    }
                    break;
                case 0x03: /* Start-send account ID information */

                    // Deletion start and end replies are handled by the helpers below.
                    parseStartAccountIDDistribution(responseCode);
                    break;
                case 0x04: { /* End-send account ID information */

                    parseEndAccountIDDistribution(responseCode);
                }
                break;
                case 0x05: /* Finish-send account ID information */

                    // List finished (response 1): the buffer is parsed into accountIDList and the
                    // frame is echoed back. The connect and impedance-list workflows then fetch
                    // per-account impedance switches. The on-connect list workflow ends here with
                    // the connected callbacks.
                    if (responseCode == 0x01) {

                        Logger.i("AccountIDDeliveryEnds", "Succeed");

                        parseAccountIDList();

                        acknowledge(parser, DATA_CLASS_CHARACTERISTIC_UUID);

                        switch (workflow) {
                            case GG_WORKFLOW_GET_USER_LIST_WITH_IMPEDANCE:
                            case GG_WORKFLOW_SCAN_DEVICE: {
                                getDeviceAccountImpedanceList();
                            }
                            break;
                            case GG_WORKFLOW_GET_USER_LIST_ON_CONNECT: {
                                workflow = GG_WORKFLOW_UNSET;
                                this.resultType = GG_RESULT_UNSET;

                                deviceInfo.setBleState(GGBleState.GG_BLE_CONNECTED);
                                deviceInfo.setSessionImpedanceMeasurementState(GGSwitchState.GG_SWITCH_STATE_UNSET);
                                if (dataCallback != null) { dataCallback.onDeviceConnect(this); }
                                if (scanCallback != null) { scanCallback.onDeviceConnect(this); }
                            }
                            break;
                            default: {
                                if (dataCallback != null) {
                                    dataCallback.onReceiveAccountIDList(GGResultType.GG_OK, this, accountIDList);
                                }
                            }
                            break;
                        }
                    }
                    break;
                case 0x06:  /* Start-send online account information */

                    // Start accepted: the ID stored by addOnlineAccount is sent, followed by the
                    // end command. Codes 1 and 3 report GG_FAIL; any other non-zero code is
                    // ignored.
                    if (responseCode == 0x00) {
                        methodTitle = "sendOnlineAccountStart";

                        Logger.i(methodTitle, "Received");

                        byte[] accountID = onlineAccountID();

                        sendOnlineAccountData(accountID);
                        sendOnlineAccountEndCommand();
                    } else {
                        methodTitle = "sendOnlineAccountStart";

                        if (responseCode == 0x01) {
                            Logger.e(methodTitle, "Not Received");

                            if (dataCallback != null) {
                                dataCallback.onReceiveOnlineAccountConfig(GG_FAIL, this, responseCode);
                            }
                        } else if (responseCode == 0x03) {
                            Logger.e(methodTitle, "Fail User Selection in Progress");

                            if (dataCallback != null) {
                                dataCallback.onReceiveOnlineAccountConfig(GG_FAIL, this, responseCode);
                            }
                        }
                    }
                    break;
                case 0x07:  /* End-send online account information */

                    // The end reply's code is only logged. In add-user, the chain moves on to time
                    // sync with the preference's time data whatever the code.
                    methodTitle = "sendOnlineAccountEnd";

                    if (responseCode == 0x00) {
                        Logger.i(methodTitle, "Success");
                    } else if (responseCode == 0x06) {
                        Logger.e(methodTitle, "device had gone to user selection screen");
                    } else if (responseCode == 0x02) {
                        Logger.e(methodTitle, "account not found");
                    } else if (responseCode == 0x01) {
                        Logger.e(methodTitle, "incorrect parameters");
                    } else if (responseCode == 0x03) {
                        Logger.e(methodTitle, "fail user select running");
                    } else {
                        Logger.e("Error", "11.4.6.4" + String.valueOf(responseCode));
                    }

                    switch (workflow) {
                        case GG_WORKFLOW_ADD_USER: {
                            setTime(_userPreference.getTimeData());
                        }
                        break;
                        default: {
                            if (dataCallback != null) {
                                dataCallback.onReceiveOnlineAccountConfig(GG_OK, this, responseCode);
                            }
                        }
                        break;
                    }
                    break;
                case 0x08:   /* Search for device  history for the account ID */

                    // Needs a payload of at least 3 bytes for the status. Status 0 attaches the
                    // buffered account ID and the current user info, but only if user info exists.
                    // Status 1 clears both. Either way, the reading held in bodyMetricsInfo is
                    // reported.
                    int matchingAccountIDStatus = (dataLength >= 3) ? parser.getIntValue(FORMAT_UINT8) : 0xff;
                    bodyMetricsInfo.setDeviceMatchingAccountIDStatus(matchingAccountIDStatus);
                    if (matchingAccountIDStatus == 0x00) {
                        byte[] data = getIncomingDataFinalBytes();

                        bodyMetricsInfo.setUserInfo(null);
                        bodyMetricsInfo.setDeviceMatchingAccountID(null);

                        GGUserInfo userInfo = getUserInfo();
                        if (userInfo != null) {
                            bodyMetricsInfo.setUserInfo(userInfo);
                            bodyMetricsInfo.setDeviceMatchingAccountID(data);
                        }

                        if (dataCallback != null) {
                            dataCallback.onReceiveMeasurement(GG_OK, this, bodyMetricsInfo);
                        }
                    } else if (matchingAccountIDStatus == 0x01) {
                        bodyMetricsInfo.setUserInfo(null);
                        bodyMetricsInfo.setDeviceMatchingAccountID(null);
                        if (dataCallback != null) {
                            dataCallback.onReceiveMeasurement(GG_OK, this, bodyMetricsInfo);
                        }
                    }
                    break;
                case 0x09: /* Start-send account ID impedance switch information */
                    // Start accepted: the impedance record stored by setAccountIDImpedance is sent
                    // with the end command.
                    if (responseCode == 0x00) {
                        Logger.i("Received", "Start account ID impedance switch distribution");

                        byte[] accountID = onlineAccountID();

                        sendAccountIDImpedanceData(accountID);
                        sendAccountIDImpedanceEndCommand();
                    } else if (responseCode == 0x01) {
                        Logger.e("Not Received", "Start account ID impedance switch distribution");

                        if (dataCallback != null) {
                            dataCallback.onReceiveAcknowledgement(GG_OK, this, GG_OPERATION_ACCOUNT_IMPEDANCE_DISTRIBUTION_FINISH_FAILED);
                        }
                    }
                    break;
                case 0x0a: /* End-send account ID impedance switch information */

                    // In add-user, the end reply leads to writing the display order. In
                    // set-impedance it ends the chain. Elsewhere the result is acknowledged and
                    // the persistent switch read again.
                    GGResultType result = (responseCode == 0x00) ? GG_OK : GG_FAIL;
                    switch (workflow) {
                        case GG_WORKFLOW_ADD_USER: {
                            if (accountToBeAdded.goalType() == GG_GOAL_UNSET) {
                                // _displayDetails is the same list object the caller passed to
                                // addAccount, so dropping the target entry for an account without
                                // a goal also changes the caller's list.
                                _displayDetails.remove(GG_WEIGHING_SCALE_DISPLAY_TARGET);
                            }
                            writeDisplayResultOrder(_displayDetails);
                        }
                        break;
                        case GG_WORKFLOW_SET_IMPEDANCE: {
                            workflow = GG_WORKFLOW_UNSET;
                            this.resultType = GG_RESULT_UNSET;

                            if (dataCallback != null) {
                                dataCallback.onReceiveAcknowledgement(result, this, GGOperationType.GG_OPERATION_SET_IMPEDANCE_SWITCH);
                            }
                        }
                        break;
                        default: {
                            if (dataCallback != null) {
                                dataCallback.onReceiveAcknowledgement(result, this, GG_OPERATION_SET_ACCOUNT_IMPEDANCE);
                            }

                            readImpedanceSwitch(false);
                        }
                        break;
                    }
                    Logger.i(result.toString(), "Account ID  impedance switch  distribution ends");
                    break;
                case 0x0b:
                    // Impedance list finished (response 1): the switches are merged into
                    // accountIDList and the frame is echoed back. In the connect chain this is the
                    // final step: the workflow is cleared, the BLE state set to connected, the
                    // session impedance reset, and both callbacks told of the connection.
                    if (responseCode == 0x01) { /* Acquire  list of account IDs  impedance switch */

                        Logger.i("Received", "Acquire  list of account IDs  impedance switch");
                        parseAccountIDImpedanceList();

                        acknowledge(parser, DATA_CLASS_CHARACTERISTIC_UUID);

                        switch (workflow) {
                            case GG_WORKFLOW_GET_USER_LIST_WITH_IMPEDANCE: {
                                workflow = GG_WORKFLOW_UNSET;
                                this.resultType = GG_RESULT_UNSET;
                                if (dataCallback != null) {
                                    dataCallback.onReceiveAccountIDList(GG_OK, this, accountIDList);
                                }
                            }
                            break;
                            case GG_WORKFLOW_SCAN_DEVICE: {
                                workflow = GG_WORKFLOW_UNSET;
                                this.resultType = GG_RESULT_UNSET;

                                deviceInfo.setBleState(GGBleState.GG_BLE_CONNECTED);
                                deviceInfo.setSessionImpedanceMeasurementState(GGSwitchState.GG_SWITCH_STATE_UNSET);
                                if (dataCallback != null) {
                                    dataCallback.onDeviceConnect(this);
                                }

                                if (scanCallback != null) {
                                    scanCallback.onDeviceConnect(this);
                                }
                            }
                            break;
                            default: {
                                if (dataCallback != null) {
                                    dataCallback.onReceiveAccountIDImpedanceList(GG_OK, this, accountIDList);
                                }
                            }
                            break;
                        }
                    }
                    break;
                default:
                    Logger.e("Error", "parseAccountInformationResponse" + String.valueOf(cmdId));
                    break;
            }
            return GG_FAIL;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Public entry to account creation. It refuses with GG_OPERATION_ALREADY_IN_PROGRESS while any
     * workflow runs. It saves the account, preference, display list and pairing flag for later
     * steps. It derives the user info for measurements: female gender maps to female sex, all
     * others to male. Finally it sends the device status query, whose reply continues the chain.
     */
    @Override
    public GGResultType addAccount(GGAccountInfo accountInfo, GGUserPreference userPreference, ArrayList<GGWeighingScaleDisplayDetail> displayDetails, boolean needPairingScreen) {
        if (workflow != GGWorkflow.GG_WORKFLOW_UNSET) {
            if (dataCallback != null) {
                dataCallback.onReceiveAcknowledgement(GG_FAIL, this, GG_OPERATION_ALREADY_IN_PROGRESS);
            }
            return GG_FAIL;
        }

        resultType = GG_RESULT_UNSET;
        workflow = GG_WORKFLOW_ADD_USER;

        this.needPairingScreen = needPairingScreen;

        this._accountInfo = accountInfo;
        this._userPreference = userPreference;
        this._displayDetails = displayDetails;

        GGUserInfo userInfo = new GGUserInfo();

        userInfo.setName(accountInfo.name());
        userInfo.setAge(accountInfo.age());
        userInfo.setHeight(accountInfo.height());
        userInfo.setSex((accountInfo.gender() == GG_GENDER_FEMALE) ? GG_SEX_FEMALE : GG_SEX_MALE);
        userInfo.setAthlete(accountInfo.isAthlete());
        this.setUserInfo(userInfo);

        fetchDeviceStatus();
        return GG_OK;
    }

    /**
     * Rejects a name that matches another account's, ignoring case, or that equals "guest". Names
     * are compared as lowercase UTF-8 bytes, with the new name cut to 20 bytes. Entries with the
     * same ID are skipped, so re-adding an existing account passes. Example: a new "ALEX" against
     * a stored "alex" under another ID gives GG_DUPLICATE_USER_ERROR. That ends the workflow and
     * is reported; otherwise creation proceeds with _accountInfo.
     */
    private GGResultType checkAccountDuplication(GGAccountInfo accountInfo) {
        GGResultType ggResultType = GG_OK;

        ArrayList<GGAccountInfo> accountInfoList = getAccountIDList();

        String accountName = accountInfo.name().toLowerCase();
        byte[] accountNameBytes = accountName.getBytes(StandardCharsets.UTF_8);
        if (accountNameBytes.length > 20) {
            accountNameBytes = Arrays.copyOf(accountNameBytes, 20);
        }

        for (GGAccountInfo info : accountInfoList) {
            if (Arrays.equals(info.accountID(), accountInfo.accountID())) {
                /* Same account, not a duplicate */
            } else {
                if (Arrays.equals(info.name().toLowerCase().getBytes(StandardCharsets.UTF_8), accountNameBytes)) {
                    ggResultType = GG_DUPLICATE_USER_ERROR;
                }
            }
        }

        String guest = "Guest".toLowerCase();
        if (Arrays.equals(guest.getBytes(StandardCharsets.UTF_8), accountNameBytes)) {
            ggResultType = GG_DUPLICATE_USER_ERROR;
        }

        switch (ggResultType) {
            case GG_DUPLICATE_USER_ERROR: {
                workflow = GG_WORKFLOW_UNSET;

                resultType = GG_RESULT_UNSET;

                needPairingScreen = false;

                if (dataCallback != null) {
                    dataCallback.onReceiveAcknowledgement(ggResultType, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                }
            }
            break;
            default: {
                addAccount(_accountInfo);
            }
            break;
        }

        return GG_OK;
    }

    /**
     * After the superclass step, keeps the account for the chunked data write and sends the start
     * command that announces the data length.
     */
    @Override
    protected GGResultType addAccount(GGAccountInfo accountInfo) {
        super.addAccount(accountInfo);

        try {
            accountToBeAdded = accountInfo;

            return sendAccountCreateStartCommand();
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    /**
     * Announces 0x53, i.e. 83 bytes, of account data. The end reply returns 0xff when the received
     * bytes do not add up to the announced total.
     */
    protected GGResultType sendAccountCreateStartCommand() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x03, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Start-send user account information */
            parser.setIntValue(0x53, FORMAT_UINT16); /* Total length of account information */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    protected GGResultType sendAccountCreateData() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            // A write carries at most MTU minus 3 bytes and each packet adds a two-byte header
            // (status, packet index), so the account bytes are cut into chunks of MTU minus 5.
            // With an MTU of 23 the chunk is 18, so 83 bytes go out as four full packets (index 0
            // to 3) and an 11-byte packet at index 4.
            int chunkSize = (peripheral.getCurrentMtu() - 3 - 2);

            byte [] accountData = GGAccountUtils.getR4AccountInfoBytes(accountToBeAdded);
            int accountDataLength = accountData.length;
            int fullChunkCount = accountDataLength / chunkSize;

            int nextPacketIndex = 0;
            for (int i = 0; i < fullChunkCount; i++) {
                int start = nextPacketIndex * chunkSize;
                nextPacketIndex = nextPacketIndex + 1;
                byte[] data = Arrays.copyOfRange(accountData, start, start + chunkSize);

                // Built without an explicit byte order; only single bytes and raw arrays go in, so
                // order does not matter.
                BluetoothBytesParser parser = new BluetoothBytesParser();

                parser.setIntValue(0x00, FORMAT_UINT8);  /* Parameter status */
                // The loop index equals the packet index, because nextPacketIndex rises in step
                // with it.
                parser.setIntValue(i, FORMAT_UINT8);  /* Packet offset */

                parser.setByteArray(data);
                writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
            }
            // The remainder packet takes the next index; when the data divides evenly, no extra
            // packet is sent.
            if (accountDataLength % chunkSize > 0) {
                int start = nextPacketIndex * chunkSize;
                byte[] data = Arrays.copyOfRange(accountData, start, accountDataLength);

                BluetoothBytesParser parser = new BluetoothBytesParser();

                parser.setIntValue(0, FORMAT_UINT8);  /* Parameter status */
                parser.setIntValue(nextPacketIndex, FORMAT_UINT8);  /* Packet offset */

                parser.setByteArray(data);

                writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
            }
            return GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    /**
     * End command for account creation; its reply (notification type 2) decides how the add-user
     * chain continues.
     */
    protected GGResultType sendAccountCreateEndCommand() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x02, FORMAT_UINT8); /* End-send user account information */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Starts the delete chain by announcing a 32-byte ID. The 0x03 reply sends the ID and the end
     * command, and the 0x04 reply removes the account locally. The follow-up impedance read then
     * reports the outcome.
     */
    @Override
    public GGResultType deleteAccount(byte[] accountID) {
        try {
            workflow = GG_WORKFLOW_DELETE_USER;
            accountToBeDeleted = accountID;
            return sendDeleteAccountStartCommand();
        } catch (Exception e) {
            sendDeleteAccountResponse(GG_EXCEPTION_ENCOUNTERED);
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    protected GGResultType sendDeleteAccountStartCommand() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x03, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x03, FORMAT_UINT8); /* Start-send account ID information */
            parser.setIntValue(0x20, FORMAT_UINT16); /* Account ID length (32 bytes) */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            sendDeleteAccountResponse(GG_EXCEPTION_ENCOUNTERED);
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    /**
     * Start accepted (0): sends the stored ID and the end command back to back. 1, or 3 (device
     * busy selecting a user), reports GG_FAIL; other codes do nothing.
     */
    protected void parseStartAccountIDDistribution(int responseCode) {
        if (responseCode == 0x00) {
            Logger.i("sendDeleteAccountCmd", "Succeed");
            byte[] accountID = accountToBeDeleted;

            sendDeleteAccountData(accountID);
            sendDeleteAccountEndCommand();
        } else if (responseCode == 0x01) {
            Logger.e("sendDeleteAccountCmd", "Fail");
            if (dataCallback != null) {
                dataCallback.onReceiveAccountIDDelete(GG_FAIL, this, accountToBeDeleted);
            }
        } else if (responseCode == 0x03) {
            Logger.e("sendDeleteAccountCmd", "Fail User Selection in Progress");
            if (dataCallback != null) {
                dataCallback.onReceiveAccountIDDelete(GG_FAIL, this, accountToBeDeleted);
            }
        }
    }
    /**
     * Raw data packet: status byte 0, offset byte 0, then the 32-byte ID.
     */
    protected GGResultType sendDeleteAccountData(byte[] accountIDBytes) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0, FORMAT_UINT8);  /* Parameter status */
            parser.setIntValue(0, FORMAT_UINT8);  /* Account id offset byte */

            parser.setByteArray(accountIDBytes);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            sendDeleteAccountResponse(GG_EXCEPTION_ENCOUNTERED);
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    protected GGResultType sendDeleteAccountEndCommand() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x04, FORMAT_UINT8); /* End-send account ID information */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            sendDeleteAccountResponse(GG_EXCEPTION_ENCOUNTERED);
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    /**
     * Success removes the first matching entry from accountIDList, stores GG_OK in resultType and
     * re-reads the persistent impedance switch; the DELETE_USER branch of that reply then reports
     * resultType. Failure reports GG_FAIL at once, and any other code reports GG_RESULT_UNSET.
     */
    protected void parseEndAccountIDDistribution(int responseCode) {
        if (responseCode == 0x00) {
            Logger.i("EndAccountData", "Succeed");

            GGAccountInfo foundAccountInfo = null;
            for (GGAccountInfo accountInfo : accountIDList) {
                if (foundAccountInfo == null) {
                    if (Arrays.equals(accountInfo.accountID(), accountToBeDeleted)) {
                        foundAccountInfo = accountInfo;
                    }
                }
            }
            if (foundAccountInfo != null) {
                accountIDList.remove(foundAccountInfo);
            }

            resultType = GG_OK;
            readImpedanceSwitch(false);
        } else if (responseCode == 0x01) {
            Logger.e("EndAccountData", "Fail");
            sendDeleteAccountResponse(GG_FAIL);
        } else {
            sendDeleteAccountResponse(GG_RESULT_UNSET);
        }
    }
    /**
     * Ends the delete workflow and reports the stored accountToBeDeleted with the given result.
     */
    protected void sendDeleteAccountResponse(GGResultType ggResultType) {
        workflow = GG_WORKFLOW_UNSET;

        if (dataCallback != null) {
            dataCallback.onReceiveAccountIDDelete(ggResultType, this, accountToBeDeleted);
        }
    }

    /**
     * With onlyImpedance, an idle workflow becomes GG_WORKFLOW_GET_USER_LIST_WITH_IMPEDANCE, so
     * the list reply goes on to fetch the impedance switches. A workflow already running, such as
     * connect, is left alone. The buffer is cleared so the list chunks start fresh.
     */
    @Override
    public GGResultType fetchAccountIDList(boolean onlyImpedance) {
        try {
            if (onlyImpedance) {
                if (workflow == GG_WORKFLOW_UNSET) {
                    workflow = GG_WORKFLOW_GET_USER_LIST_WITH_IMPEDANCE;
                }
            }

            clearIncomingDataDetails();

            return getAccountIDListStartCommand();
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    /**
     * Requests the account ID list starting from the first account.
     */
    protected GGResultType getAccountIDListStartCommand() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x05, FORMAT_UINT8); /* Get account ID list:  */
            parser.setIntValue(0x00, FORMAT_UINT8); /* Start account whose user information need to be obtained from where  */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    /**
     * Buffer layout: one account-count byte, then per account a 32-byte ID and a 20-byte name,
     * plus a 4-byte update time when records exceed 52 bytes. Record length is inferred as (total
     * - 1) / count. Two accounts in 113 bytes give 56, so timestamps are read; in 105 bytes they
     * give 52, so timestamps stay 0. The list is cleared first, and an empty buffer returns
     * GG_FAIL.
     */
    public GGResultType parseAccountIDList() {
        try {
            byte[] data = getIncomingDataFinalBytes();
            int dataLen = data.length;

            accountIDList.clear();

            if (dataLen > 0) {
                BluetoothBytesParser parser = new BluetoothBytesParser(data);
                int numberOfAccount = parser.getIntValue(FORMAT_UINT8);
                if (numberOfAccount > 0) {
                    int accountRecordLength = (dataLen - 1) / numberOfAccount;

                    for (int i = 0; i < numberOfAccount; i++) {
                        byte[] accountID = parser.getByteArray(32);
                        byte[] nameData = parser.getByteArray(20);

                        /* Records longer than ID + name carry an update timestamp */
                        int updateTimeStamp = 0;
                        if (accountRecordLength > (32 + 20)) {
                            updateTimeStamp = parser.getIntValue(FORMAT_UINT32);
                        }

                        String accountName = new String(Utils.trim(nameData));

                        GGAccountInfo accountInfo = new GGAccountInfo();

                        accountInfo.accountID(accountID);
                        accountInfo.name(accountName);
                        accountInfo.setUpdateTimeStamp(updateTimeStamp);

                        accountIDList.add(accountInfo);
                    }
                }
                clearIncomingDataDetails();
            } else {
                return GG_FAIL;
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GG_EXCEPTION_ENCOUNTERED;
        }

        return GG_OK;
    }

    /**
     * Builds the online-account bytes from accountToBeAdded and runs them through the start, data
     * and end exchange.
     */
    @Override
    public GGResultType addOnlineAccount() {
        byte[] data = GGAccountUtils.getR4OnlineAccountInfoBytes(accountToBeAdded);
        return addOnlineAccount(data);
    }

    /**
     * Stores the bytes for the 0x06 reply to send, then announces a 32-byte ID.
     */
    @Override
    public GGResultType addOnlineAccount(byte[] accountID) {
        try {
            onlineAccountID(accountID);
            return sendOnlineAccountStartCommand();
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    protected GGResultType sendOnlineAccountStartCommand() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x03, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x06, FORMAT_UINT8); /* Start-send online account information */
            parser.setIntValue(0x20, FORMAT_UINT16); /* Account ID length (32 bytes) */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    protected GGResultType sendOnlineAccountData(byte[] accountIDBytes) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0, FORMAT_UINT8);  /* Parameter status */
            parser.setIntValue(0, FORMAT_UINT8);  /* Account id offset byte */

            parser.setByteArray(accountIDBytes);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    protected GGResultType sendOnlineAccountEndCommand() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x07, FORMAT_UINT8); /* End-send online account information */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Called when a live frame reports a matched user. Clears the buffer and marks the incoming
     * data as the matching account ID, so the 0x08 reply can read it from the buffer.
     */
    @Override
    public GGResultType getDeviceMatchingAccountID() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            clearIncomingDataDetails();

            incomingDataType(GG_INCOMING_DATA_MATCHING_ACCOUNT_ID);

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());
            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x08, FORMAT_UINT8); /* Search for device  history for the account ID */
            parser.setIntValue(0x00, FORMAT_UINT8); /* Start from that account id measurement history  */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    /**
     * Sends 0 for GG_OK and 1 for any other result, telling the device whether to continue.
     */
    @Override
    public GGResultType acknowledgeDeviceMatchingAccountIDReceived(GGResultType result) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            int response = (result == GG_OK) ? 0x00 : 0x01;

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());
            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x03, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x08, FORMAT_UINT8); /* Search for device  history for the account ID */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Forwarding request to go on */
            parser.setIntValue(response, FORMAT_UINT8); /* Response code */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Builds the impedance record for accountToBeAdded and stores it as the online ID that the
     * 0x09 reply sends, then announces the record.
     */
    @Override
    public GGResultType setAccountIDImpedance() {
        byte[] accountIDBytes = GGAccountUtils.getR4AccountIDImpedanceInfoBytes(accountToBeAdded);
        onlineAccountID(accountIDBytes);

        return sendAccountIDImpedanceStartCommand();
    }

    /**
     * Sets the account's own switch before the record is built, so the record carries the new
     * state.
     */
    protected GGResultType setAccountImpedance(GGSwitchState availableState) {
        accountToBeAdded.impedanceSwitch(availableState);
        return setAccountIDImpedance();
    }
    protected GGResultType sendAccountIDImpedanceStartCommand() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x03, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x09, FORMAT_UINT8); /* Start-send account ID impedance switch information */
            parser.setIntValue(0x21, FORMAT_UINT16); /* Account ID (32 bytes) + impedance switch (1 byte) */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    protected GGResultType sendAccountIDImpedanceData(byte[] accountIDBytes) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0, FORMAT_UINT8);  /* Parameter status */
            parser.setIntValue(0, FORMAT_UINT8);  /* Account id offset byte */

            parser.setByteArray(accountIDBytes);

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    protected GGResultType sendAccountIDImpedanceEndCommand() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x0a, FORMAT_UINT8); /* End-send account ID impedance switch information */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * To fetch the list of accounts with their impedance switch status
     * @return GGResultType
     * @see GGResultType
     */
    @Override
    public GGResultType getDeviceAccountImpedanceList() {
        try {
            // Clears the buffer first, so the list reply parses only its own chunks.
            clearIncomingDataDetails();

            return getDeviceAccountImpedanceListStartCommand();
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    protected  GGResultType getDeviceAccountImpedanceListStartCommand() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x05, FORMAT_UINT8); /* Account and measurement data */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Total length in bytes */
            parser.setIntValue(0x0b, FORMAT_UINT8); /* Acquire list of account IDs impedance switch */
            parser.setIntValue(0x00, FORMAT_UINT8); /* Starting account id */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    /**
     * Each record is a 32-byte ID and a switch byte: 0 ON, 1 OFF, 2 NOT_SET, and other values
     * leave the account unchanged. Only accounts already in accountIDList are updated, so the ID
     * list must be parsed first, as the connect and list chains do. An empty buffer is cleared and
     * returns GG_FAIL.
     */
    public GGResultType parseAccountIDImpedanceList() {
        try {
            byte[] data = getIncomingDataFinalBytes();
            int dataLen = data.length;

            if (dataLen > 0) {
                BluetoothBytesParser parser = new BluetoothBytesParser(data);
                int numberOfAccount = parser.getIntValue(FORMAT_UINT8);
                for (int i = 0; i < numberOfAccount; i++) {
                    byte[] accountIDBytes = parser.getByteArray(32);

                    Integer impedanceSwitch = parser.getIntValue(FORMAT_UINT8);

                    for (GGAccountInfo accountInfo : accountIDList) {
                        if (Arrays.equals(accountInfo.accountID(), accountIDBytes)) {
                            switch (impedanceSwitch) {
                                case 0x00:
                                    accountInfo.impedanceSwitch(GG_SWITCH_STATE_ON);
                                    break;
                                case 0x01:
                                    accountInfo.impedanceSwitch(GG_SWITCH_STATE_OFF);
                                    break;
                                case 0x02:
                                    accountInfo.impedanceSwitch(GG_SWITCH_STATE_NOT_SET);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }
                }
                clearIncomingDataDetails();
            } else {
                clearIncomingDataDetails();
                return GG_FAIL;
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GG_EXCEPTION_ENCOUNTERED;
        }

        return GG_OK;
    }

    /**
     * A log already held is returned at once, with GG_HAS_PREVIOUS_VALUE.
     * acknowledgeLogRawDataReceived discards it, so the next call fetches a fresh dump.
     */
    @Override
    public GGResultType synchronizeLog() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            if (deviceLogInfo != null) {
                if (dataCallback != null) { dataCallback.onReceiveDeviceLog(GG_OK, this, deviceLogInfo.getData()); }
                return GG_HAS_PREVIOUS_VALUE;
            }

            clearIncomingDataDetails();

            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x01, FORMAT_UINT8); /* Device log info */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Command's total length in bytes */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Synchronize logs from the device */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage()); }
        return GG_EXCEPTION_ENCOUNTERED;
    }
    /**
     * Payload of 9 bytes: the sub-type plus the total length and start address taken from the log
     * info reply.
     */
    protected  GGResultType requestLogRawData(int totalLength, int address) {
        if (peripheral == null) { return GG_FAIL; }

        try {
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x01, FORMAT_UINT8); /* Device log info */
            parser.setIntValue(0x09, FORMAT_UINT8); /* Command's total length in bytes */
            parser.setIntValue(0x02, FORMAT_UINT8); /* Enter reading the binary log dump process */

            parser.setIntValue(totalLength, FORMAT_UINT32); /* Total logs in bytes */
            parser.setIntValue(address, FORMAT_UINT32); /* Recording begin address (in bytes) */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Drops the held log before acknowledging, so the next synchronizeLog asks the device again.
     */
    @Override
    public GGResultType acknowledgeLogRawDataReceived() {
        if (peripheral == null) { return GG_FAIL; }

        try {
            deviceLogInfo = null;
            BluetoothBytesParser parser = new BluetoothBytesParser(getByteOrder());

            parser.setIntValue(0x01, FORMAT_UINT8); /* Device log info */
            parser.setIntValue(0x01, FORMAT_UINT8); /* Command's total length in bytes */
            parser.setIntValue(0x03, FORMAT_UINT8); /* Acknowledge log data received */

            return writeCommandToCharacteristic(parser, DATA_CLASS_CHARACTERISTIC_UUID);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
        return GG_EXCEPTION_ENCOUNTERED;
    }

    /**
     * Turns off control and data notifications and live data, stops the keep-alive timer, then
     * cancels the connection. Each peripheral step is skipped when there is no peripheral.
     */
    @Override
    public void disconnect() {
        if (peripheral != null) {
            peripheral.setNotify(DATA_TRANSMISSION_SERVICE_UUID, CONTROL_CLASS_CHARACTERISTIC_UUID, false);

            peripheral.setNotify(DATA_TRANSMISSION_SERVICE_UUID, DATA_CLASS_CHARACTERISTIC_UUID, false);

            unsubscribeToLiveData();
        }

        if (timer != null) { timer.cancel(); }

        if (peripheral != null) {
            peripheral.cancelConnection(false);
        }
    }

    /**
     * Enables notifications on the live data characteristic, whose frames parseFFF3Response
     * decodes.
     */
    @Override
    public GGResultType subscribeToLiveData() {
        peripheral.setNotify(DATA_TRANSMISSION_SERVICE_UUID, REALTIME_DATA_CHARACTERISTIC_UUID, true);
        return GG_OK;
    }

    @Override
    public GGResultType unsubscribeToLiveData() {
        peripheral.setNotify(DATA_TRANSMISSION_SERVICE_UUID, REALTIME_DATA_CHARACTERISTIC_UUID, false);
        return GG_OK;
    }

    /**
     * Decodes live frames, where byte 0 is the frame type and byte 1 the payload length. Type 1
     * carries a reading, and types 2 and 3 update the stored impedance values. Type 6 reports user
     * selection on the scale, which leads to reporting the stable reading held in bodyMetricsInfo.
     * Returns GG_OK unless a read throws.
     */
    @Override
    public GGResultType parseFFF3Response(BluetoothBytesParser parser) {
        try {
            updateLastUsedTimeStamp();
            if (parser.getLength() == 0) { return GG_FAIL; }

            int length = parser.getLength();
            int frameControl = (length > 0) ? parser.getIntValue(FORMAT_UINT8) : 0x00;
            int payLoadLength = (length > 1) ? parser.getIntValue(FORMAT_UINT8) : 0x00;

            switch (frameControl) {
                case 0x01:/* Live measurement data, pay load of at least 13 bytes */
                    // The 13-byte live payload holds measureInfo (2), kg weight (2), unit (1),
                    // heart rate (1), kg and lb decimals (1 each), impedance (2), impedance
                    // decimal (1) and lb weight (2). A 17-byte payload adds a 4-byte encrypted
                    // impedance.
                    if (payLoadLength >= 13) {
                        // The first reading after the keep-alive marked the scale idle raises
                        // onScaleWakeUp and resets the session impedance state to OFF. Without a
                        // dataCallback the flag stays set.
                        if (isScreenSlept) {
                            if (dataCallback != null) {
                                isScreenSlept = false;
                                deviceInfo.setSessionImpedanceMeasurementState(GGSwitchState.GG_SWITCH_STATE_OFF);
                                dataCallback.onScaleWakeUp(this);
                            }
                        }

                        int measureInfo = parser.getIntValue(FORMAT_UINT16);

                        // measureInfo bits: 0 zero status, 1 mode, 2-3 weight type, 4-5 impedance
                        // type, 6-7 heart-rate type, 8-9 accuracy check, 15 measurement status.
                        // Example: 0x8220 gives status 1, accuracy 2 and impedance type 2. The
                        // code below treats that as a stable reading with encrypted impedance
                        // attached.
                        impedanceMeasurementType = (measureInfo >> 4) & 0x03;
                        heartRateMeasurementType = (measureInfo >> 6) & 0x03;
                        accuCheckStatus = (measureInfo >> 8) & 0x03;
                        measurementStatus = (measureInfo >> 15) & 0x01;

                        int zeroStatus = measureInfo & 0x01;
                        int modeType = (measureInfo >> 1) & 0x01;
                        int weightMeasurementType = (measureInfo >> 2) & 0x03;

                        Logger.i("Zero Status", String.valueOf(zeroStatus));
                        Logger.i("Mode Type", String.valueOf(modeType));
                        Logger.i("Weight Measurement Type", String.valueOf(weightMeasurementType));
                        Logger.i("Impedance Type", String.valueOf(impedanceMeasurementType));
                        Logger.i("HeartRate Type", String.valueOf(heartRateMeasurementType));
                        Logger.i("Accu Check", String.valueOf(accuCheckStatus));
                        Logger.i("Measurement Status", String.valueOf(measurementStatus));

                        int intWeightKG = parser.getIntValue(FORMAT_UINT16);
                        int unitType = parser.getIntValue(FORMAT_UINT8);  /* 0: Kg, 1: lb */
                        int heartRate = parser.getIntValue(FORMAT_UINT8);

                        // A zero weight clears both impedance values, though impedance is read
                        // again from this same frame below.
                        if (intWeightKG == 0) {
                            encryptedImpedance = 0;
                            impedance = 0;
                        }

                        WeightUnit ggWeightUnit = WEIGHT_UNKNOWN;
                        switch (unitType) {
                            case 0:
                                ggWeightUnit = WEIGHT_KILOGRAMS;
                                break;
                            case 1:
                                ggWeightUnit = WEIGHT_POUNDS;
                                break;
                            default:
                                Logger.e(TAG, "Unknown Unit type");
                                break;
                        }

                        // The decimal bytes are read only to advance the parser and are not used.
                        int decimalPartWeightKG = parser.getIntValue(FORMAT_UINT8);
                        int decimalPartWeightLB = parser.getIntValue(FORMAT_UINT8);

                        impedance = parser.getIntValue(FORMAT_UINT16);  /* Unit: ohm */

                        int decimalPartImpedance = parser.getIntValue(FORMAT_UINT8);

                        int intWeightLB = parser.getIntValue(FORMAT_UINT16);

                        if (payLoadLength == 17) {
                            encryptedImpedance = parser.getIntValue(FORMAT_UINT32);
                        }

                        bodyMetricsInfo.setWeightInKG(intWeightKG);
                        bodyMetricsInfo.setWeightInLB(intWeightLB);
                        bodyMetricsInfo.setUnit(ggWeightUnit);

                        // Readings with status 1 are not sent as live data. With accuracy 2 they
                        // are filled in and held until the user-selection frame reports them.
                        // Readings still in progress are marked unstable and sent through
                        // onReceiveLiveMeasurement.
                        if (measurementStatus == 0x01) {
                            bodyMetricsInfo.setTimeStamp((int) Utils.getUTCTimeInSeconds());
                            if (accuCheckStatus == 0x02) {
                                bodyMetricsInfo.setIsStable(true);
                                bodyMetricsInfo.setUserInfo(userInfo);

                                // Encrypted impedance is attached only for impedance type 2;
                                // otherwise it is set to 0.
                                if (impedanceMeasurementType == 0x02) {
                                    bodyMetricsInfo.setEncryptedImpedance(encryptedImpedance);
                                } else {
                                    bodyMetricsInfo.setEncryptedImpedance(0);
                                }
                                bodyMetricsInfo.setHeartRateStatus(GGHeartRateStatus.fromValue(heartRateMeasurementType));
                                bodyMetricsInfo.setHeartRate(heartRate);
                            }
                        } else {
                            bodyMetricsInfo.setIsStable(false);

                            if (dataCallback != null) {
                                dataCallback.onReceiveLiveMeasurement(GG_OK, this, bodyMetricsInfo);
                            }
                        }
                    }
                    break;
                case 0x02: /* Encrypted impedance */
                    // Needs exactly 6 payload bytes: two skipped bytes, then the 4-byte value.
                    if (payLoadLength == 6) {
                        parser.getIntValue(FORMAT_UINT8);
                        parser.getIntValue(FORMAT_UINT8);
                        encryptedImpedance = parser.getIntValue(FORMAT_UINT32);
                    }
                    break;
                case 0x03: /* Impedance */
                    // Needs exactly 4 payload bytes: two skipped bytes, then the 2-byte impedance.
                    if (payLoadLength == 4) {
                        parser.getIntValue(FORMAT_UINT8);
                        parser.getIntValue(FORMAT_UINT8);
                        impedance = parser.getIntValue(FORMAT_UINT16);
                    }
                    break;
                case 0x06: /* User selection status */
                    // Status 1 means a user was matched: the device's account ID is requested, and
                    // the 0x08 reply reports the reading. Status 2 reports the reading without
                    // user info. A wrong payload length gives 0xff, which is only stored.
                    int userSelectionStatus = (payLoadLength == 1) ? parser.getIntValue(FORMAT_UINT8) : 0xff;
                    bodyMetricsInfo.setUserSelectionStatus(userSelectionStatus);
                    if (userSelectionStatus == 0x01) {
                        getDeviceMatchingAccountID();
                    } else if (userSelectionStatus == 0x02) {
                        bodyMetricsInfo.setUserInfo(null);
                        bodyMetricsInfo.setDeviceMatchingAccountID(null);

                        if (dataCallback != null) {
                            dataCallback.onReceiveMeasurement(GG_OK, this, bodyMetricsInfo);
                        }
                    }
                    break;
                default:
                    break;
            }

            return GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Writes the given parser's bytes to the characteristic. The handlers pass the frame they just
     * received, so the device gets its own frame back.
     */
    @Override
    public GGResultType acknowledge(BluetoothBytesParser parser, UUID characteristicUUID) {
        return writeCommandToCharacteristic(parser, characteristicUUID);
    }

    /**
     * Every command goes through this writer. It uses write-without-response when the
     * characteristic supports it, and write-with-response otherwise, including when the
     * characteristic is not found. An empty frame returns GG_FAIL before any write, and a false
     * write result also gives GG_FAIL. A thrown exception, for example with no peripheral, gives
     * GG_EXCEPTION_ENCOUNTERED.
     */
    private GGResultType writeCommandToCharacteristic(BluetoothBytesParser parser, UUID characteristicUUID) {
        try {
            updateLastUsedTimeStamp();

            byte[] data = parser.getValue();
            if (data.length == 0)         { return GG_FAIL; }

            BluetoothGattCharacteristic characteristic = peripheral.getCharacteristic(DATA_TRANSMISSION_SERVICE_UUID, characteristicUUID);
            boolean writeResult = false;
            if ((characteristic != null) && ((characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0)) {
                writeResult = peripheral.writeCharacteristic(characteristic, data, WriteType.WITHOUT_RESPONSE);
            } else {
                writeResult = peripheral.writeCharacteristic(characteristic, data, WriteType.WITH_RESPONSE);
            }
            if (writeResult) {
                return GG_OK;
            } else {
                return GG_FAIL;
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Formats the kg weight to two decimals with its unit, the impedance and the timestamp, then
     * appends the superclass text. bodyMetricsInfo and its unit must be non-null.
     */
    @Override
    public String toString() {
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String dateFormatted = (timestamp != null) ? dateFormat.format(timestamp) : "null";
        String measurement = String.format("%.2f %s with %d Ohms Resistance, at (%s)", bodyMetricsInfo.getWeightInKg(), bodyMetricsInfo.getUnit().toString(), impedance, dateFormatted);

        measurement += super.toString();

        return measurement;
    }
}
