/*
 * Drives a bath scale that speaks the A6 protocol over BLE. Outgoing commands are frames made of a
 * 0x10 header, a length byte, a big-endian 16-bit command code and a payload, and they are written
 * to the command characteristic of the service given to the constructor. Frames arriving on the
 * data channel go through parseA621Response, which dispatches on their own command code;
 * acknowledgements arriving on the ACK channel go through parseA625Response, which dispatches on
 * currentCommand, the code last sent. The workflow field links the steps: bindDevice, unbindDevice
 * and addAccount set it and subscribe, and once the initialization reply is acknowledged it picks
 * a bind, an unbind or the unit-then-time sequence. Scale data frames become GGBodyMetricsInfo
 * records, which are reported one at a time or as a history list.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGGender;
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSex;
import com.quanonor.ggbluetoothsdk.external.enums.GGTimeDisplayType;
import com.quanonor.ggbluetoothsdk.external.enums.GGUserType;
import com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGTimeData;
import com.quanonor.ggbluetoothsdk.external.models.GGUserInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGUserPreference;

import java.io.Serializable;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

/**
 * Internal
 */
class GGBathScaleA6 extends GGBLEWeighingScale implements Serializable {
    /**
     * Bit mask stored by parseFeature. Bit 0x01 gates bindDevice and bit 0x02 gates unbindDevice.
     * It stays 0 until parseFeature stores a value, so both calls report GG_UNSUPPORTED until
     * then. For example, 0x03 allows both, while 0x02 allows only unbind.
     */
    public int feature = 0x00;

    // In the current unit
    public double weight = 0;

    // Only two digits after the decimal point
    public double impedance = 0;

    // Based on current settings
    public WeightUnit unit = WeightUnit.WEIGHT_UNKNOWN;

    // Based on device time
    public Date timestamp = Calendar.getInstance().getTime();

    // Account info
    public GGUserType userNumber = GGUserType.GG_USER_GUEST;
    /**
     * userNumber and bindResult are saved by bindDevice and unbindDevice and read back by
     * parseA625Response. The bind or unbind frame goes out only after the acknowledgement of the
     * initialization response, which can come long after the public call has returned.
     */
    public GGDeviceBindResult bindResult = GGDeviceBindResult.GG_DEVICE_OTHER;

    /**
     * serviceId is used for every notification, read and characteristic lookup below.
     * parseSynchronizeResponse also checks it to choose between three and two decimal places for
     * weights.
     */
    public GGBathScaleA6(GGDeviceInfo deviceInfo, UUID serviceId) {
        super(deviceInfo);
        unit = WeightUnit.WEIGHT_UNKNOWN;
        // Both the shared deviceInfo and this object are tagged as A6, so code holding either one
        // sees the same protocol type.
        deviceInfo.setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A6);
        setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A6);
        this.serviceUUID = serviceId;
    }

    /**
     * Only queues reads of six standard device-information characteristics. It returns GG_FAIL
     * with no peripheral, and GG_EXCEPTION_ENCOUNTERED if building or queuing the reads throws.
     */
    @Override
    public GGResultType readDeviceInfo() {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            // The list order is the order handed to readDeviceInfoInternal, and the manufacturer
            // name comes last.
            ArrayList<UUID> characteristics = new ArrayList<>();
            characteristics.add(GGUUIDManager.MODEL_NUMBER_CHARACTERISTIC_UUID);
            characteristics.add(GGUUIDManager.SERIAL_NUMBER_CHARACTERISTIC_UUID);
            characteristics.add(GGUUIDManager.FIRMWARE_REVISION_CHARACTERISTIC_UUID);
            characteristics.add(GGUUIDManager.HARDWARE_REVISION_CHARACTERISTIC_UUID);
            characteristics.add(GGUUIDManager.SOFTWARE_REVISION_CHARACTERISTIC_UUID);
            characteristics.add(GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID);

            // Set to the last UUID in the list before the reads are queued, so the field names the
            // final characteristic of this batch.
            this.deviceInfoReturnWhen = GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID;
            return this.readDeviceInfoInternal(characteristics);
        } catch (Exception e) {
            Logger.e("Exception", "readDeviceInfo");
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------
    //------------------------------- Start of data notification methods for binding and scaleSyncData are called inside this region -------------
    private GGResultType subscribeToNotifications() {
        // Turns on the three A6 channels: data notifications, ACK notifications and indications.
        // If one setNotify call throws, the later ones are not made and GG_EXCEPTION_ENCOUNTERED
        // is returned. There is no peripheral check here, so a null peripheral also ends up in the
        // catch.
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
     * The reverse of subscribeToNotifications, with the same stop-on-first-exception behaviour.
     * addAccount calls it right before registerDeviceIfNeeded, so the three channels are switched
     * off and then on again.
     */
    private GGResultType unsubscribeFromNotifications() {
        try {
            peripheral.setNotify(serviceUUID, GGUUIDManager.DEVICE_A6_NOTIFY_DATA_UUID, false);
            peripheral.setNotify(serviceUUID, GGUUIDManager.DEVICE_A6_NOTIFY_ACK_UUID, false);
            peripheral.setNotify(serviceUUID, GGUUIDManager.DEVICE_A6_INDICATE_DATA_UUID, false);
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", "unsubscribeFromNotifications");
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    private void registerDeviceIfNeeded() {
        // Subscribing comes first and happens every time; its result is ignored. The registration
        // frame is sent only when deviceInfo says the device is unregistered.
        this.subscribeToNotifications();
        // if the device is not registered, then we register it
        if (deviceInfo.getRegistrationStatus() == GGRegistrationStatus.GG_REGISTRATION_UNREGISTERED) {
            // The scale answers with a 0x0002 frame, which parseA621Response routes to
            // registerDeviceResponse.
            this.registerDevice(GGRegistrationStatus.GG_REGISTRATION_REGISTERED);
        }
    }

    @Override
    public GGResultType registerDevice(GGRegistrationStatus registrationStatus) {
        // With no peripheral nothing is built or sent; every command builder below starts with the
        // same guard.
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            // currentCommand records the code just sent so parseA625Response can tell what an ACK
            // refers to. parseA625Response has no case for 0x0001, so only registerDeviceResponse
            // clears it.
            currentCommand = 0x0001;
            BluetoothBytesParser bytesParser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            bytesParser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);    // send header
            bytesParser.setIntValue(0x09, BluetoothBytesParser.FORMAT_UINT8);    // send length
            bytesParser.setIntValue(0x0001, BluetoothBytesParser.FORMAT_UINT16);    // send command
            bytesParser.setIntValue(0x01, BluetoothBytesParser.FORMAT_UINT8);    // send device type
            String mac = peripheral.getAddress();
            // The colons are removed from the address text, and the remaining hex is passed to
            // Utils.hexStringToByteArray; the resulting bytes follow the string's order.
            byte[] mac_array = Utils.hexStringToByteArray(mac.replace(":", ""));
            bytesParser.setByteArray(mac_array);                                              // send MAC
            // One byte taken from the enum's value; registerDeviceIfNeeded always passes
            // GG_REGISTRATION_REGISTERED.
            bytesParser.setIntValue(registrationStatus.value, BluetoothBytesParser.FORMAT_UINT8);    // send Register / Deregister flag
            return writeCommandToCharacteristic(bytesParser);                                 // Write command to characteristic
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * The ACK is written before the frame is examined, so the scale is acknowledged even when the
     * frame is short. parseA621Response has already moved past the two-byte command, so the status
     * read here starts at byte 4.
     */
    public void registerDeviceResponse(BluetoothBytesParser parser) {
        try {
            currentCommand = 0;
            writeAcknowledgement(GGResultType.GG_OK);
            if (parser.getLength() >= 4) {
                int registration_status   = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8); // registration status
                Logger.i("Registration Status", registration_status == 1 ? "Successful" : "Failed");
                // Only status 1 counts as success; any other value is reported as GG_FAIL and
                // marks the device unregistered in deviceInfo.
                GGResultType resultType = (registration_status == 1) ? GGResultType.GG_OK : GGResultType.GG_FAIL;
                deviceInfo.setRegistrationStatus((registration_status == 1) ? GGRegistrationStatus.GG_REGISTRATION_REGISTERED : GGRegistrationStatus.GG_REGISTRATION_UNREGISTERED);
                // During the A6 bind and unbind workflows the caller is not told about
                // registration. Those workflows report later, through bindDeviceResponse or
                // unbindDeviceResponse.
                switch (workflow) {
                    case GG_WORKFLOW_A6_BIND:
                    case GG_WORKFLOW_A6_UNBIND:
                        break;
                    default:
                        if (dataCallback != null)
                            dataCallback.onReceiveAcknowledgement(resultType, this, GGOperationType.GG_OPERATION_REGISTRATION);
                        break;
                }
            }

        } catch (Exception e) {
            Logger.e("Exception", "registerDeviceResponse");
        }

    }

    /**
     * Does not send the bind frame itself. It records the user and result, sets the A6 bind
     * workflow and subscribes, and the frame is sent from parseA625Response once the
     * initialization response is acknowledged. Completion arrives through
     * onReceiveAcknowledgement, not through this return value.
     */
    @Override
    public GGResultType bindDevice(GGUserType userNumber, GGDeviceBindResult bindResult) {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            // Example: feature 0x02 gives 0x02 & 0x01 = 0, so GG_UNSUPPORTED goes to the callback
            // while the method still returns GG_OK.
            if((feature & 0x01) == 0x00){
                if(dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(GGResultType.GG_UNSUPPORTED, this, GGOperationType.GG_OPERATION_BIND_DEVICE);
                return GGResultType.GG_OK;
            }
            this.userNumber = userNumber;
            this.bindResult = bindResult;
            workflow = GGWorkflow.GG_WORKFLOW_A6_BIND;
            // if the device is not registered, then we register it
            if (deviceInfo.getRegistrationStatus() == GGRegistrationStatus.GG_REGISTRATION_UNREGISTERED) {
                this.registerDeviceIfNeeded();
            }
            else{
                this.subscribeToNotifications();
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Frame: 10 04 00 03, then a user byte and a result byte. The length 0x04 counts the four
     * bytes after it: two for the command and one each for the user and the result.
     */
    public GGResultType bindDeviceInternal(GGUserType userNumber, GGDeviceBindResult bindResult) {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            // Cleared by bindDeviceResponse when the scale's 0x0004 frame arrives;
            // parseA625Response has no case for 0x0003.
            currentCommand = 0x0003;
            BluetoothBytesParser bytesParser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            bytesParser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);
            bytesParser.setIntValue(0x04, BluetoothBytesParser.FORMAT_UINT8);
            bytesParser.setIntValue(0x0003, BluetoothBytesParser.FORMAT_UINT16);
            bytesParser.setIntValue(userNumber.value, BluetoothBytesParser.FORMAT_UINT8);   // userNumber
            bytesParser.setIntValue(bindResult.value, BluetoothBytesParser.FORMAT_UINT8); // bindResult
            return writeCommandToCharacteristic(bytesParser);

        } catch (Exception e) {
            Logger.e("Exception", "bindDeviceInternal");
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * The status byte is read from offset 4 as left by parseA621Response, and only 1 means
     * success. In the add-user workflow the bind is the last step of account creation, because
     * setTimeResponse starts it when a pairing screen was requested. That is why the result is
     * reported as GG_OPERATION_ACCOUNT_CREATION there.
     */
    private void bindDeviceResponse(BluetoothBytesParser parser) {
        try {
            currentCommand = 0;
            writeAcknowledgement(GGResultType.GG_OK);
            if (parser.getLength() >= 4) {
                int status = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                Logger.i("Binding Device", status == 1 ? "Successful" : "Failed");
                GGResultType resultType = (status == 1) ? GGResultType.GG_OK : GGResultType.GG_FAIL;
                GGOperationType operationType;
                switch (workflow) {
                    case GG_WORKFLOW_ADD_USER:
                        operationType = GGOperationType.GG_OPERATION_ACCOUNT_CREATION;
                        break;
                    default:
                        operationType = GGOperationType.GG_OPERATION_BIND_DEVICE;
                        break;
                }
                // Workflow and BLE state are reset before the callback runs, so a callback that
                // starts a new operation is not routed back into this bind flow.
                workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                deviceInfo.setBleState(GGBleState.GG_BLE_DISCONNECTED);
                if (dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(resultType, this, operationType);
            }

        } catch (Exception e) {
            Logger.e("Exception", "bindDeviceResponse");
        }
    }

    /**
     * Same flow as bindDevice, but gated by feature bit 0x02 and using the A6 unbind workflow;
     * unbindDeviceInternal is sent from parseA625Response after initialization.
     */
    @Override
    public GGResultType unbindDevice(GGUserType userNumber, GGDeviceBindResult bindResult) {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            if((feature & 0x02) == 0x00){
                if(dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(GGResultType.GG_UNSUPPORTED, this, GGOperationType.GG_OPERATION_UNBIND_DEVICE);
                return GGResultType.GG_OK;
            }
            this.userNumber = userNumber;
            this.bindResult = bindResult;
            workflow = GGWorkflow.GG_WORKFLOW_A6_UNBIND;
            // if the device is not registered, then we register it
            if (deviceInfo.getRegistrationStatus() == GGRegistrationStatus.GG_REGISTRATION_UNREGISTERED) {
                this.registerDeviceIfNeeded();
            }
            else{
                this.subscribeToNotifications();
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Also sets the unbind workflow itself, so a direct call keeps registerDeviceResponse quiet
     * just as unbindDevice does. The frame layout matches bindDeviceInternal, with command 0x0005.
     */
    public GGResultType unbindDeviceInternal(GGUserType userNumber, GGDeviceBindResult bindResult) {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            workflow = GGWorkflow.GG_WORKFLOW_A6_UNBIND;
            currentCommand = 0x0005;
            BluetoothBytesParser bytesParser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            bytesParser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);
            bytesParser.setIntValue(0x04, BluetoothBytesParser.FORMAT_UINT8);
            bytesParser.setIntValue(0x0005, BluetoothBytesParser.FORMAT_UINT16);
            bytesParser.setIntValue(userNumber.value, BluetoothBytesParser.FORMAT_UINT8);   // userNumber
            bytesParser.setIntValue(bindResult.value, BluetoothBytesParser.FORMAT_UINT8); // bindResult
            return writeCommandToCharacteristic(bytesParser);

        } catch (Exception e) {
            Logger.e("Exception", "unbindDeviceInternal");
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Resets the workflow and marks deviceInfo disconnected before reporting
     * GG_OPERATION_UNBIND_DEVICE. Status 1 gives GG_OK; anything else gives GG_FAIL.
     */
    private void unbindDeviceResponse(BluetoothBytesParser parser) {
        try {
            currentCommand = 0;
            writeAcknowledgement(GGResultType.GG_OK);
            if (parser.getLength() >= 4) {
                int status = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                Logger.i("Binding Device", status == 1 ? "Successful" : "Failed");
                GGResultType resultType = (status == 1) ? GGResultType.GG_OK : GGResultType.GG_FAIL;
                workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                deviceInfo.setBleState(GGBleState.GG_BLE_DISCONNECTED);
                if (dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(resultType, this, GGOperationType.GG_OPERATION_UNBIND_DEVICE);
            }

        } catch (Exception e) {
            Logger.e("Exception", "unbindDeviceResponse");
        }
    }

    /**
     * Expected frame after the command: 6 bytes of user data (bytes 4–9), one user-type byte and
     * one battery byte. The battery level is stored in deviceInfo, and the 6 bytes are echoed back
     * unchanged by sendLoginResponse. One ACK is written on entry and another before the reply is
     * sent.
     */
    private void parseLoginRequest(BluetoothBytesParser parser) {
        try {
            writeAcknowledgement(GGResultType.GG_OK);
            if (parser.getLength() >= 11) {
                byte[] userData = parser.getByteArray(6);
                int user_type = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                GGUserType.fromValue(user_type);
                int batteryLevel = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                deviceInfo.setBatteryLevel(batteryLevel);
                writeAcknowledgement(GGResultType.GG_OK);
                this.sendLoginResponse(userData);
            }
        } catch (Exception e) {
            Logger.e("Exception", "parseLoginRequest");
        }
    }

    /**
     * Frame: header, length 0x0B, command 0x0008, result 0x01, the echoed user data, a pairing
     * flag and a type byte 0x02. The 11 declared bytes are 2 (command) + 1 + 6 + 1 + 1, so data
     * must hold 6 bytes for the frame to match its length.
     */
    @Override
    public GGResultType sendLoginResponse(byte[] data) {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            // When the ACK for this frame arrives, parseA625Response only clears currentCommand;
            // login takes no other follow-up step.
            currentCommand = 0x0008;
            BluetoothBytesParser bytesParser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            bytesParser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);       // send header
            bytesParser.setIntValue(0x0B, BluetoothBytesParser.FORMAT_UINT8);       // send length
            bytesParser.setIntValue(0x0008, BluetoothBytesParser.FORMAT_UINT16);  // send command
            bytesParser.setIntValue(0x01, BluetoothBytesParser.FORMAT_UINT8);       // send result
            bytesParser.setByteArray(data);                                         // send user data
            // needPairingScreen is set from addAccount's generatePairing argument; 1 asks the
            // scale to show its pairing screen.
            int need_pairing_screen = needPairingScreen ? 1 : 0;
            bytesParser.setIntValue(need_pairing_screen, BluetoothBytesParser.FORMAT_UINT8);       // send pairing screen
            bytesParser.setIntValue(0x02, BluetoothBytesParser.FORMAT_UINT8);       // send type
            return writeCommandToCharacteristic(bytesParser);

        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Reads the status byte at offset 4 and echoes it back in the initialization response. Frames
     * shorter than 5 bytes are acknowledged but get no reply.
     */
    private void parseInitializationRequest(BluetoothBytesParser parser) {
        try {
            writeAcknowledgement(GGResultType.GG_OK);
            if (parser.getLength() >= 5) {
                int status = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                sendInitializationResponse(status);
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
    }

    /**
     * Replies with the status, the current UTC time in seconds as four bytes, and a time-zone flag
     * from Utils. Length 0x08 counts the 2 + 1 + 4 + 1 bytes after it. The ACK for 0x000A is what
     * parseA625Response uses to start the step chosen by workflow.
     */
    private GGResultType sendInitializationResponse(int status) {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            currentCommand = 0x000A;
            BluetoothBytesParser bytesParser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            bytesParser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);                       // send header
            bytesParser.setIntValue(0x08, BluetoothBytesParser.FORMAT_UINT8);                       // send length
            bytesParser.setIntValue(0x000A, BluetoothBytesParser.FORMAT_UINT16);     // send command
            bytesParser.setIntValue(status, BluetoothBytesParser.FORMAT_UINT8);                     // send status
            bytesParser.setIntValue((int)Utils.getUTCTimeInSeconds(), BluetoothBytesParser.FORMAT_UINT32);   // send UTC Time
            bytesParser.setIntValue(Utils.getA6TimeZoneFlag(), BluetoothBytesParser.FORMAT_UINT8);                   // send timezone flag
            return writeCommandToCharacteristic(bytesParser);

        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Only the UTC seconds of GGTimeData are sent; its offset and display type are not read here.
     * A null argument falls back to the current UTC time. The scale answers with a 0x1000 setting
     * frame carrying 0x1002, which is routed to setTimeResponse.
     */
    @Override
    public GGResultType setTime(GGTimeData time) {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            currentCommand = 0x1002;
            BluetoothBytesParser bytesParser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            bytesParser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);                       // send header
            bytesParser.setIntValue(0x09, BluetoothBytesParser.FORMAT_UINT8);                       // send length
            bytesParser.setIntValue(0x1002, BluetoothBytesParser.FORMAT_UINT16); // send command
            bytesParser.setIntValue(0x03, BluetoothBytesParser.FORMAT_UINT8);                       // send utc time data
            int timeInSeconds = (int)Utils.getUTCTimeInSeconds();
            if(time != null)
                timeInSeconds = (int) time.getUTCTime();
            // Unlike sendInitializationResponse, the seconds pass through
            // BluetoothBytesParser.swapInt before being written as UINT32.
            int swapedTime = BluetoothBytesParser.swapInt(timeInSeconds);
            bytesParser.setIntValue(swapedTime, BluetoothBytesParser.FORMAT_UINT32); // timeInSeconds
            bytesParser.setIntValue(0x30, BluetoothBytesParser.FORMAT_UINT8);
            return writeCommandToCharacteristic(bytesParser);

        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * The success byte is read only when the frame is longer than 6 bytes; otherwise it stays 0,
     * which counts as failure in the add-user branch. parseA621Response has left the offset after
     * the two-byte setting code, so this byte is byte 6.
     */
    private void setTimeResponse(BluetoothBytesParser bytesParser) {
        try {
            currentCommand = 0;
            writeAcknowledgement(GGResultType.GG_OK);
            int success = 0x00;
            if (bytesParser.getLength() > 6)
                success = bytesParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
            switch (workflow) {
                case GG_WORKFLOW_ADD_USER:
                    // With a pairing screen, account creation continues with a bind for the user
                    // type set by addAccount, and the workflow stays add-user so
                    // bindDeviceResponse reports the result. If userInfo is null, nothing further
                    // is sent and no callback fires.
                    if (needPairingScreen) {
                        // process pairing here
                        if (userInfo != null) {
                            bindDeviceInternal(userInfo.getUserType(), GGDeviceBindResult.GG_DEVICE_BIND_SUCCESS);
                        }
                    } else {
                        workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                        if (dataCallback != null)
                            dataCallback.onReceiveAcknowledgement(
                                (success == 0x01 ? GGResultType.GG_OK : GGResultType.GG_FAIL), this,
                                GGOperationType.GG_OPERATION_ACCOUNT_CREATION
                            );
                    }
                    break;
                // Outside add-user, GG_OK is reported for set-time whatever the success byte held.
                default:
                    if (dataCallback != null)
                        dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GGOperationType.GG_OPERATION_SET_TIME);
                    break;
            }


        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
        }
    }

    @Override
    public GGResultType setWeightUnit(WeightUnit unit) {
        try {
            if (peripheral == null)
                return GGResultType.GG_FAIL;
            currentCommand = 0x1004;
            BluetoothBytesParser bytesParser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            bytesParser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);                       // send header
            // 0x03 counts the two command bytes plus the unit byte.
            bytesParser.setIntValue(0x03, BluetoothBytesParser.FORMAT_UINT8);                       // send length
            bytesParser.setIntValue(0x1004, BluetoothBytesParser.FORMAT_UINT16);    // send command
            int iUnit = 0;
            switch (unit) {
                case WEIGHT_POUNDS:
                    iUnit = 0x1;
                    break;
                case WEIGHT_LB_OZ:
                    iUnit = 0x2;
                    break;
                default:
                    iUnit = 0x0;
                    break;
            }
            bytesParser.setIntValue(iUnit, BluetoothBytesParser.FORMAT_UINT8); // UNIT_TYPE
            return writeCommandToCharacteristic(bytesParser);

        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * There is no try block here; exceptions go up to the caller. In the add-user workflow the
     * next step is setTime with the preference's time data, and a null time data there makes
     * setTime use the current clock.
     */
    private void setUnitResponse() {
        currentCommand = 0;
        writeAcknowledgement(GGResultType.GG_OK);
        switch (workflow) {
            case GG_WORKFLOW_ADD_USER:
                GGTimeData timeData = _userPreference.getTimeData();
                setTime(timeData);
                break;
            default:
                if (dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GGOperationType.GG_OPERATION_SET_UNIT);
                break;
        }
    }

    /**
     * Builds a 0x1006 frame with one mode byte. parseA625Response matches 0x1006 and, in the
     * add-user workflow, reports account creation when its ACK arrives.
     */
    private GGResultType setConnectModel(int connectModel) {
        try {
            if (peripheral == null)
                return GGResultType.GG_FAIL;
            currentCommand = 0x1006;
            BluetoothBytesParser bytesParser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            bytesParser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);                       // send header
            bytesParser.setIntValue(0x03, BluetoothBytesParser.FORMAT_UINT8);                       // send length
            bytesParser.setIntValue(0x1006, BluetoothBytesParser.FORMAT_UINT16);    // send command
            bytesParser.setIntValue(connectModel, BluetoothBytesParser.FORMAT_UINT8); // connectModel
            return writeCommandToCharacteristic(bytesParser);

        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * In the add-user workflow it ends the flow: the workflow is cleared and account creation is
     * reported as GG_OK. Other workflows get only the ACK.
     */
    private void setConnectModelResponse(BluetoothBytesParser bytesParser) {
        currentCommand = 0;
        writeAcknowledgement(GGResultType.GG_OK);
        switch (workflow) {
            case GG_WORKFLOW_ADD_USER:
                workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                if (dataCallback != null)
                    dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                break;
        }
    }

    @Override
    public GGResultType addAccount(GGAccountInfo accountInfo, GGUserPreference userPreference, ArrayList<GGWeighingScaleDisplayDetail> displayDetails, boolean generatePairing) {
        try {
            workflow = GGWorkflow.GG_WORKFLOW_ADD_USER;
            needPairingScreen = generatePairing;
            this._accountInfo = accountInfo;
            this._userPreference = userPreference;
            this._displayDetails = displayDetails;
            // Old records are dropped so the history reported during this account flow holds only
            // new measurements.
            measurementHistoryList.clear();
            GGUserInfo userInfo = new GGUserInfo();
            userInfo.setUserType(GGUserType.fromValue(accountInfo.userNumber()));
            userInfo.setName(accountInfo.name());
            userInfo.setAge(accountInfo.age());
            userInfo.setHeight(accountInfo.height());
            // Any gender other than female, including an unset one, is stored as male.
            GGSex sex = (accountInfo.gender() == GGGender.GG_GENDER_FEMALE) ? GGSex.GG_SEX_FEMALE : GGSex.GG_SEX_MALE;
            userInfo.setSex(sex);
            setUserInfo(userInfo);
            this.unsubscribeFromNotifications();
            this.registerDeviceIfNeeded();
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * For a device named "BS1711-B" no unit frame is sent; setUnitResponse runs at once as if the
     * unit reply had arrived, moving straight on to setTime. Other devices send the preferred unit
     * and wait for the 0x1000/0x1004 reply.
     */
    private void startNormalMode() {
        if ("BS1711-B".equals(deviceInfo.getDeviceName()))
            setUnitResponse();
        else
            setWeightUnit(_userPreference.getWeightUnit());
    }

    // update Time of device using local system time
    public GGResultType setTime() {
        // Builds time data from the local clock with 24-hour display. setTime(GGTimeData)
        // transmits only the UTC seconds, so the offset and display type do not reach the scale.
        return this.setTime(new GGTimeData.Builder()
                .setUTCTime(Utils.getUTCTimeInSeconds())
                .setTZOffset(Utils.getTimeZoneInMinutes())
                .setDisplayType(GGTimeDisplayType.GG_TIME_DISPLAY_24_HRS)
                .build()
        );
    }

    /**
     * Sends 0x4801 with a type byte of 0 and a value of 1; length 0x04 counts the 2 + 1 + 1 bytes
     * after it. Scale data frames with command 0x4802 are parsed by parseSynchronizeResponse.
     */
    @Override
    public GGResultType subscribeToLiveData() {

        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            currentCommand = 0x4801;
            BluetoothBytesParser bytesParser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);
            bytesParser.setIntValue(0x10, BluetoothBytesParser.FORMAT_UINT8);                       // send header
            bytesParser.setIntValue(0x04, BluetoothBytesParser.FORMAT_UINT8);                       // send length
            bytesParser.setIntValue(0x4801, BluetoothBytesParser.FORMAT_UINT16);   // send command
            bytesParser.setIntValue(0x00, BluetoothBytesParser.FORMAT_UINT8);                       // send type
            bytesParser.setIntValue(0x01, BluetoothBytesParser.FORMAT_UINT8); // send value
            return writeCommandToCharacteristic(bytesParser);

        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType parseA621Response(BluetoothBytesParser bytesParser, byte[] value) {
        // Every data-channel frame is read big-endian, whatever order the parser was created with.
        bytesParser.setByteOrder(ByteOrder.BIG_ENDIAN);
        try {
            // A frame needs at least header, length and a two-byte command. Shorter frames and
            // unknown commands are ignored, yet GG_OK is still returned.
            if (bytesParser.getLength() >= 4) {
                // Skips the header and length bytes. Reading the command leaves the offset at 4,
                // where every handler below starts reading its payload.
                bytesParser.setOffset(2);
                int command = bytesParser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
                switch (command) {
                    case 0x0007:    // login request
                        parseLoginRequest(bytesParser);
                        break;
                    case 0x0009:    // initialization request
                        parseInitializationRequest(bytesParser);
                        break;
                    case 0x0002:    // registration response
                        registerDeviceResponse(bytesParser);
                        break;
                    case 0x4802:    // scale data
                        // The scale data frame is acknowledged before parsing;
                        // parseSynchronizeResponse resets the offset to 0 and reads the whole
                        // frame itself.
                        writeAcknowledgement(GGResultType.GG_OK);
                        parseSynchronizeResponse(bytesParser);
                        break;
                    case 0x0004:    // bind response
                        bindDeviceResponse(bytesParser);
                        break;
                    case 0x0006:    // unbind response
                        unbindDeviceResponse(bytesParser);
                        break;
                    case 0x2004:    // unit changed on the scale
                        // 0x2004 has no case in parseA625Response, so currentCommand keeps this
                        // value until the next command is sent or a response handler clears it.
                        currentCommand = 0x2004;
                        if (bytesParser.getLength() >= 5) {
                            int iUnit = bytesParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                            // Unit codes mirror setWeightUnit: 0 kg, 1 lb, 2 lb-oz; any other
                            // value becomes WEIGHT_UNKNOWN and is still reported.
                            switch (iUnit) {
                                case 0x00:
                                    unit = WeightUnit.WEIGHT_KILOGRAMS;
                                    break;
                                case 0x01:
                                    unit = WeightUnit.WEIGHT_POUNDS;
                                    break;
                                case 0x02:
                                    unit = WeightUnit.WEIGHT_LB_OZ;
                                    break;
                                default:
                                    unit = WeightUnit.WEIGHT_UNKNOWN;
                                    break;
                            }
                            if (dataCallback != null)
                                dataCallback.onReceiveWeightUnit(GGResultType.GG_OK, this, unit);
                        }
                        // The ACK goes out even when the frame was too short to carry a unit byte.
                        writeAcknowledgement(GGResultType.GG_OK);
                        break;
                    case 0x1000:    // setting response, followed by the setting command
                        // The setting code in bytes 4–5 says which setting command this reply
                        // answers. Codes other than 0x1002 and 0x1004 fall through with no ACK,
                        // since only the two handlers write one.
                        if (bytesParser.getLength() >= 6) {
                            bytesParser.setOffset(4);
                            int settingCommand = bytesParser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
                            switch (settingCommand) {
                                case 0x1002:
                                    setTimeResponse(bytesParser);
                                    break;
                                case 0x1004:
                                    setUnitResponse();
                                    break;
                            }
                        }
                        break;
                    default:
                        // nothing for now.
                        break;
                }
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * The ACK frame's content is not examined beyond its length; the action depends on which
     * command currentCommand says was last sent. There is no try block, so exceptions from the
     * chained calls reach the caller.
     */
    @Override
    public GGResultType parseA625Response(BluetoothBytesParser bytesParser, byte[] value) {
        if (bytesParser.getLength() >= 3) {
            switch (currentCommand) {
                case 0x0008:    // login response
                    currentCommand = 0;
                    break;
                // Example: bindDevice sets the A6 bind workflow, the scale sends 0x0009,
                // sendInitializationResponse sets currentCommand to 0x000A, and its ACK lands here
                // and sends bindDeviceInternal with the saved userNumber and bindResult.
                case 0x000A:    // initialization response
                    currentCommand = 0;
                    switch (workflow) {
                        case GG_WORKFLOW_A6_BIND:   // bind device after initialization
                            this.bindDeviceInternal(userNumber, bindResult);
                            break;
                        case GG_WORKFLOW_A6_UNBIND:    // unbind device after initialization
                            this.unbindDeviceInternal(userNumber, bindResult);
                            break;
                        case GG_WORKFLOW_ADD_USER:
                            this.startNormalMode();
                            break;
                        default:
                            break;
                    }
                    break;
                // Reports account creation but leaves workflow as it is. Other codes, such as
                // 0x0003 or 0x1004, leave currentCommand unchanged here.
                case 0x1006:    // connect model setting
                    currentCommand = 0;
                    switch (workflow) {
                        case GG_WORKFLOW_ADD_USER:
                            if (dataCallback != null)
                                dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GGOperationType.GG_OPERATION_ACCOUNT_CREATION);
                            break;
                    }
                    break;
            }
        }
        return GGResultType.GG_OK;
    }

    //--------------------------------------------------------------------------------------------------------------------------------------------
    //----------------------------------------------End of data notification methods for binding and scaleSyncData are called inside this region -------------

    //--------------------------------------------------------------------------------------------------------------------------------------------
    //--------------------------------------------Start of measurement parsing and feature / battery read methods----------------------------------------
    @Override
    public GGResultType parseSynchronizeResponse(BluetoothBytesParser parser) {
        // Frame layout: byte 0 header, 1 length, 2–3 command, 4–5 sequence number, 6–9 flags,
        // 10–11 raw weight, 12–15 UTC seconds, and 16–17 raw impedance when length is at least 16.
        // A length of 16 counts the bytes after the length byte, so the full frame is 18 bytes.
        try {
            parser.setByteOrder(ByteOrder.BIG_ENDIAN);  // returning integer value in big endian order
            parser.setOffset(0x00);

            parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);                  // Header
            int iLength = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);    // Length
            parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);                 // Command
            int count = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);     // Sequence Number

            int flags = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT32);
            // The low two bits select the unit: 1 pounds, 2 lb-oz, and 0 or 3 kilograms.
            int dataType = flags & 0x03;

            int weight = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);

            long timeInSeconds = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT32);
            // Seconds are scaled to milliseconds for java.util.Date; timestamp is replaced on
            // every frame.
            long milliSeconds = 1000 * timeInSeconds;
            this.timestamp = new Date();
            timestamp.setTime(milliSeconds);

            // Precision is 3 when serviceUUID is the DEVICE_SERVICE_UUID_A6 reference and 2
            // otherwise; the factor is 10^-precision.
            int precision = (this.serviceUUID == GGUUIDManager.DEVICE_SERVICE_UUID_A6) ? 3 : 2;
            double multipilicationFactor = Math.pow(10, -precision);   // Multiply with this factor to get accurate weight
            // Weight arrives in kg, so convert it to the unit shown by the scale
            if (dataType == 0x01) {
                unit = WeightUnit.WEIGHT_POUNDS;
                this.weight = weight * multipilicationFactor * 2.20462;
            } else if (dataType == 0x02) {
                unit = WeightUnit.WEIGHT_LB_OZ;
                this.weight = weight * multipilicationFactor * 35.27396;
            } else {
                unit = WeightUnit.WEIGHT_KILOGRAMS;
                this.weight = weight * multipilicationFactor;
            }
            // When the frame has no impedance field, the raw value passed on stays 0, while the
            // impedance field keeps whatever an earlier frame set. Example: raw 5000 stores 50.00
            // in the impedance field and passes getImpedance(5000) = 1380 into the record.
            int impedance_value = 0;
            if (iLength >= 16) {
                impedance_value = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
                this.impedance = impedance_value * 0.01d;
            }
            if (dataCallback != null) {
                // The record carries the raw unscaled weight together with its precision; weight
                // in pounds is set to -1. Records are built and stored only while a callback is
                // registered.
                GGBodyMetricsInfo info = new GGBodyMetricsInfo(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A6);
                info.setUserInfo(this.getUserInfo());
                info.setIndex(count);
                info.setWeightInKG(weight);
                info.setWeightInLB(-1);
                info.setUnit(unit);
                info.setPrecision(precision);
                info.setTimeStamp((int) timeInSeconds);
                info.setImpedance(this.getImpedance(impedance_value));
                // Every frame is appended first. Sequence 0 ends a batch: with more than one
                // record the whole list is reported as history and is not cleared here; with
                // exactly one it is reported as a live measurement and the list is emptied.
                // Example: sequences 2, 1, 0 report history on the third frame, and nonzero
                // sequences only accumulate.
                measurementHistoryList.add(info);

                boolean isHistory = (count == 0)
                        && (measurementHistoryList.size() > 1);
                if (isHistory) {
                    dataCallback.onReceiveMeasurementHistory(GGResultType.GG_OK, this, measurementHistoryList);
                } else if (count == 0x00 && measurementHistoryList.size() == 1) {
                    measurementHistoryList.clear();
                    dataCallback.onReceiveMeasurement(GGResultType.GG_OK, this, info);
                }
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType onReceivedHistoryDataList(GGResultType error) {
        // The list is cleared whatever error value is passed, which makes the next batch start
        // empty.
        measurementHistoryList.clear();
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType readFeature() {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            // GG_OK only means readCharacteristic returned true; the value itself is decoded by
            // parseFeature.
            boolean callSucceeded = peripheral.readCharacteristic(serviceUUID, GGUUIDManager.DEVICE_A6_INFO_FEATURE_CHARACTERISTIC_UUID);
            if (callSucceeded) {
                return GGResultType.GG_OK;
            } else {
                return GGResultType.GG_FAIL;
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType parseFeature(BluetoothBytesParser parser) {
        try {
            // Four bytes are read as UINT32 from the parser's current offset; a shorter value
            // leaves feature as it was.
            if (parser.getLength() >= 4) {
                feature = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT32);
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }


    @Override
    public GGResultType readBatteryLevel() {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            // Same pattern as readFeature, reading the A6 voltage characteristic. Battery level is
            // also taken from login requests in parseLoginRequest.
            boolean callSucceeded = peripheral.readCharacteristic(serviceUUID, GGUUIDManager.DEVICE_A6_INFO_VOLTAGE_CHARACTERISTIC_UUID);
            if (callSucceeded) {
                return GGResultType.GG_OK;
            } else {
                return GGResultType.GG_FAIL;
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    //--------------------------------------------------------------------------------------------
    //--------------------------------------Start of helper methods of this class--------------------------------------
    @Override
    public GGResultType writeAcknowledgement(GGResultType ggResultType) {
        // Writes the 3-byte ACK 00 01 01 for GG_OK, or 00 01 02 for any other result. Nothing is
        // sent when the characteristic is missing or lacks write-without-response, yet GG_OK is
        // still returned, and the write's own result is ignored.
        try {
            if (peripheral == null)
                return GGResultType.GG_FAIL;
            BluetoothGattCharacteristic ackscaleCharacteristic = peripheral.getCharacteristic(serviceUUID, GGUUIDManager.DEVICE_A6_WRITE_ACK_UUID);
            if (ackscaleCharacteristic != null) {
                if ((ackscaleCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    byte[] ackBytes = new byte[]{0x00, 0x01, (ggResultType == GGResultType.GG_OK) ? (byte) 0x01 : (byte) 0x02};
                    peripheral.writeCharacteristic(ackscaleCharacteristic, ackBytes, WriteType.WITHOUT_RESPONSE);
                }
            }
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Helper method to write to characteristic
     *
     * @param bluetoothBytesParser parser
     * @return GG_OK if write was successful
     */
    private GGResultType writeCommandToCharacteristic(BluetoothBytesParser bluetoothBytesParser) {
        try {
            // An empty buffer is refused with GG_FAIL before any lookup.
            byte[] byteValues = bluetoothBytesParser.getValue();
            if (byteValues.length == 0) {
                return GGResultType.GG_FAIL;
            }
            BluetoothGattCharacteristic commandCharacteristic = peripheral.getCharacteristic(serviceUUID, GGUUIDManager.DEVICE_A6_WRITE_COMMAND_UUID);
            // Write-without-response is used when the characteristic offers it; otherwise the
            // write asks for a response. Either way, the boolean from writeCharacteristic becomes
            // GG_OK or GG_FAIL.
            if (commandCharacteristic != null && (commandCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                return (peripheral.writeCharacteristic(commandCharacteristic, byteValues, WriteType.WITHOUT_RESPONSE)) ?
                        GGResultType.GG_OK : GGResultType.GG_FAIL;
            } else {
                return (peripheral.writeCharacteristic(commandCharacteristic, byteValues, WriteType.WITH_RESPONSE)) ?
                        GGResultType.GG_OK : GGResultType.GG_FAIL;
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Helper method to return a string describing this measurement.
     *
     * @return a description of this measurement
     */

    //--------------------------------------------------------------------------------------------
    //----------------------------Start of toString() and impedance formula---------------------

    @Override
    public String toString() {
        // SimpleDateFormat formats in the default time zone, so the same timestamp prints
        // differently on devices in different zones.
        final DateFormat fmt = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String timestampString;
        if (this.timestamp != null) {
            timestampString = fmt.format(this.timestamp);
        } else {
            timestampString = "null";
        }

        // The label is "kg" only for kilograms and "lb" for every other unit; weight and impedance
        // are rounded to two decimals.
        String data = String.format("%.2f %s with %.2f Ohms Resistance, at (%s)", this.weight, (this.unit == WeightUnit.WEIGHT_KILOGRAMS ? "kg" : "lb"), this.impedance, timestampString);
        return data + super.toString();

    }

    // Maps the raw impedance reading to the value used for body metrics
    private float getImpedance(float InputImpedance) {
        // Piecewise mapping of the raw value: zero or less gives 0, up to 410 gives 3, and above
        // that gives (x − 400) × 0.3. Examples: 409 gives 3; 410 gives (410 − 400) × 0.3 = 3.0, so
        // the two branches meet; 500 gives 30. The int reading from parseSynchronizeResponse is
        // widened to float.
        float impedance;

        if (InputImpedance <= 0) {
            impedance = 0.0f;
        } else if (InputImpedance < 410) {
            impedance = 3.0f;
        } else {
            impedance = (float)((InputImpedance - 400) * 0.3);
        }

        return impedance;
    }

    //--------------------------------------------------------------------------------------------
}
