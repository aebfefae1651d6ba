/*
 * Drives a thermometer through the peripheral inherited from GGBLEThermometer, using fixed vendor
 * commands and a flags-based temperature notification. Each command is a hex string that
 * sendHexString turns into bytes. writeCommandToCharacteristic then writes those bytes to a
 * characteristic under the service UUID given at construction, preferring write-without-response
 * when the characteristic allows it. parseFFF1Response turns incoming notifications into
 * temperature readings, and parse3DD1Response turns them into unit, mute-mode and error replies;
 * each forwards its result to dataCallback when one is set. History syncing clears local buffers
 * and requests stored records, and after the superclass has processed them it sends a delete
 * command.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.GGThermometerErrorCode;
import com.quanonor.ggbluetoothsdk.external.enums.TemperatureUnit;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

public class GGBleHealthThermometer extends GGBLEThermometer implements Serializable {
    /**
     * Starts as TEMPERATURE_UNKNOWN and is assigned only here and in the constructor; readings
     * parsed below carry their own unit and do not update it, so it mainly feeds toString.
     */
    public TemperatureUnit unit = TemperatureUnit.TEMPERATURE_UNKNOWN;
    /**
     * Holds the time the object was built; nothing in this class changes it afterwards.
     */
    public Date timestamp = Calendar.getInstance().getTime();

    /**
     * Marks both the device info and this device as open protocol, and keeps serviceUuid so
     * writeCommandToCharacteristic can look up the write characteristic under it.
     */
    public GGBleHealthThermometer(GGDeviceInfo info, UUID serviceUuid) {
        super(info);
        this.unit = TemperatureUnit.TEMPERATURE_UNKNOWN;
        info.setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_OPEN);
        setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_OPEN);
        this.serviceUUID = serviceUuid;
    }

    /**
     * Queues eight device-information characteristics and returns whatever readDeviceInfoInternal
     * returns; without a peripheral it gives GG_FAIL before queuing anything, and any exception is
     * logged and mapped to GG_EXCEPTION_ENCOUNTERED.
     */
    @Override
    public GGResultType readDeviceInfo() {
        try {
            if (peripheral == null) return GGResultType.GG_FAIL;
            ArrayList<UUID> uuidsToRead = new ArrayList<>();
            uuidsToRead.add(GGUUIDManager.SYSTEM_ID_CHARACTERISTIC_UUID);
            uuidsToRead.add(GGUUIDManager.MODEL_NUMBER_CHARACTERISTIC_UUID);
            uuidsToRead.add(GGUUIDManager.SERIAL_NUMBER_CHARACTERISTIC_UUID);
            uuidsToRead.add(GGUUIDManager.FIRMWARE_REVISION_CHARACTERISTIC_UUID);
            uuidsToRead.add(GGUUIDManager.HARDWARE_REVISION_CHARACTERISTIC_UUID);
            uuidsToRead.add(GGUUIDManager.SOFTWARE_REVISION_CHARACTERISTIC_UUID);
            uuidsToRead.add(GGUUIDManager.PNP_ID_CHARACTERISTIC_UUID);
            uuidsToRead.add(GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID);
            // Points deviceInfoReturnWhen at the manufacturer-name UUID, the last one queued, so
            // it names the final read in this batch.
            this.deviceInfoReturnWhen = GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID;

            return readDeviceInfoInternal(uuidsToRead);
        } catch (Exception e) {
            Logger.e("Exception", "readDeviceInfo");
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * The returned value only reports whether the write was accepted; any reply from the device
     * arrives later as a notification.
     */
    @Override
    public GGResultType readUnit() {
        try {
            if(peripheral == null) return GGResultType.GG_FAIL;
            return sendHexString("1809000000ED00000E");
        }
        catch(Exception exp) {
            Logger.e("Exception", exp.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Only Celsius and Fahrenheit map to a command; any other unit falls through to GG_FAIL, and a
     * null unit makes the switch throw, which is logged and returned as GG_EXCEPTION_ENCOUNTERED.
     */
    @Override
    public GGResultType setTemperatureUnit(TemperatureUnit unit_) {
        try {
            if(peripheral == null) return GGResultType.GG_FAIL;
            switch (unit_) {
                case TEMPERATURE_CELSIUS:
                    return sendHexString("1809000000EA00000B");
                case TEMPERATURE_FAHRENHEIT:
                    return sendHexString("1809000000EA00010C");
            }
        }
        catch(Exception exp) {
            Logger.e("Exception", exp.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
        return GGResultType.GG_FAIL;
    }

    /**
     * Same pattern as readUnit with its own fixed command: GG_FAIL without a peripheral, otherwise
     * the write result.
     */
    @Override
    public GGResultType readMuteMode() {
        try {
            if(peripheral == null) return GGResultType.GG_FAIL;
            return sendHexString("1809000000EC00000D");
        }
        catch(Exception exp) {
            Logger.e("Exception", exp.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * States other than OFF and ON fall through to GG_FAIL, and a null state makes the switch
     * throw, which ends in GG_EXCEPTION_ENCOUNTERED.
     */
    @Override
    public GGResultType setMuteMode(GGSwitchState state) {
        try {
            if(peripheral == null) return GGResultType.GG_FAIL;
            switch (state) {
                case GG_SWITCH_STATE_OFF:
                    return sendHexString("1809000000EB00000C");
                case GG_SWITCH_STATE_ON:
                    return sendHexString("1809000000EB00010D");
            }
        }
        catch(Exception exp) {
            Logger.e("Exception", exp.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
        return GGResultType.GG_FAIL;
    }

    /**
     * There is no peripheral check here, so without a peripheral the characteristic lookup in
     * writeCommandToCharacteristic throws and this returns GG_EXCEPTION_ENCOUNTERED instead of
     * GG_FAIL.
     */
    @Override
    public GGResultType subscribeToLiveData() {
        try {
            return sendHexString("1809000000FB00001C");
        }
        catch(Exception exp) {
            Logger.e("Exception", exp.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Decodes a reading: a flags byte, then a float temperature, then optional fields whose
     * presence the flags announce. Only values of 6 or 13 bytes are accepted; any other length is
     * logged and returns GG_FAIL with no callback. An accepted length returns GG_OK even when
     * dataCallback is null.
     */
    @Override
    public GGResultType parseFFF1Response(BluetoothBytesParser parser, byte[] rawData) {
        int format = 0;
        float temperature = 0.0f;

        if(parser.getLength() == 6 || parser.getLength() == 13) {
            format = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
            temperature = parser.getFloatValue(BluetoothBytesParser.FORMAT_FLOAT);
            // Flag bit 0x02 means a 7-byte timestamp follows; it is skipped rather than read, so
            // the reported info carries no device time.
            if ((format & 0x02) == 0x02) {
                // time stamp is present
                parser.addOffset(7);
            }
            // Flag bit 0x04 means a temperature-type byte follows; reading it only advances the
            // parser, and the value is dropped.
            if ((format & 0x04) == 0x04) {
                // temperature type is present
                parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8).intValue();
            }

            if(dataCallback != null) {
                //callback with new result
                GGHealthTemperatureInfo info = new GGHealthTemperatureInfo();
                info.setTemperatureValue(temperature);
                // Bit 0x01 picks the unit. For example, flags 0x03 give Fahrenheit with the
                // timestamp skipped, while flags 0x04 give Celsius with the type byte consumed.
                info.setTemperatureUnit(((format & 0x01) == 0x01) ? TemperatureUnit.TEMPERATURE_FAHRENHEIT : TemperatureUnit.TEMPERATURE_CELSIUS);
                dataCallback.onReceiveMeasurement(GGResultType.GG_OK, this,
                        info);
            }
            return GGResultType.GG_OK;
        }
        else {
            Logger.e("Exception", "Data length no accepted");
            return GGResultType.GG_FAIL;
        }
    }

    /**
     * Reads five unsigned bytes in fixed order, and only the second (command) and fourth (data)
     * shape the outcome: data becomes a unit, mute state or error code, depending on command.
     * Other commands trigger no callback, and GG_OK is returned in every case, including when
     * dataCallback is null.
     */
    @Override
    public GGResultType parse3DD1Response(BluetoothBytesParser parser, byte[] rawData) {
        int header = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        int command = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        int status = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        int data = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        int tail = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
        switch (command) {
            case 0xEA:
                // change unit
                if(dataCallback != null)
                    dataCallback.onReceiveTemperatureUnit(GGResultType.GG_OK, this,
                        TemperatureUnit.fromValue(data));
                break;
            case 0xEC:
                // mute mode
                if(dataCallback != null)
                    dataCallback.onReceiveMuteMode(GGResultType.GG_OK, this, GGSwitchState.fromValue(data));
                break;
            case 0xF2:
                // error
                if(dataCallback != null)
                    dataCallback.onReceiveThermometerErrorCode(GGResultType.GG_OK, this, GGThermometerErrorCode.fromValue(data));
                break;
        }
        return GGResultType.GG_OK;
    }

    /**
     * Requests the temperature type and measurement interval from the standard health thermometer
     * service. GG_OK means both requests were issued, not that the values arrived, and the calls'
     * own return values are not checked.
     */
    @Override
    public GGResultType readFeature() {
        if (peripheral == null)
            return GGResultType.GG_FAIL;
        try {
            peripheral.readCharacteristic(GGUUIDManager.STANDARD_HEALTH_THERMOMETER_SERVICE_UUID, GGUUIDManager.TEMPERATURE_TYPE_CHARACTERISTIC_UUID);
            peripheral.readCharacteristic(GGUUIDManager.STANDARD_HEALTH_THERMOMETER_SERVICE_UUID, GGUUIDManager.MEASUREMENT_INTERVAL_CHARACTERISTIC_UUID);
            return GGResultType.GG_OK;
        }
        catch(Exception exp) {
            Logger.e("Exception", exp.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }


    /**
     * The request is the same fixed history command whatever accessKey holds.
     */
    @Override
    public GGResultType syncData(byte[] accessKey) {
        return sendHistoryCommand();
    }

    /**
     * Resets incoming-data state and the history list before asking, so the reply is collected
     * from empty. It also records 0xDD as currentCommand and refreshes the last-used time before
     * the write.
     */
    protected GGResultType sendHistoryCommand() {
        try {
            clearIncomingDataDetails();
            this.measurementHistoryList.clear();
            currentCommand = 0xDD;
            updateLastUsedTimeStamp();
            //request HISTORY: 7B 01 10 01 20 DD 55 00 00 03 0A 06 0C 7D
            return sendHexString("7B01100120DD550000030A060C7D");
        }
        catch(Exception exp) {
            Logger.e("Exception", exp.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * The superclass handles the collected list first, and only then is the delete command sent,
     * so records are processed before the device is asked to drop them. The delete write's result
     * is not checked, so GG_OK is returned unless an exception is thrown.
     */
    @Override
    public GGResultType onReceivedHistoryDataList(GGResultType result) {
        try {
            //process historical measurements
            super.onReceivedHistoryDataList(result);

            //send delete historical data cmd: 7B 01 10 01 20 55 66 00 01 11 0C 02 0D 04 7D
            sendHexString("7B0110012055660001110C020D047D");
            return GGResultType.GG_OK;
        }
        catch(Exception exp) {
            Logger.e("Exception", exp.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Every command above goes through here: the hex text becomes bytes, is wrapped in a parser
     * and handed to writeCommandToCharacteristic, whose result is returned unchanged.
     */
    public GGResultType sendHexString(String commandHexString) {
        byte[] data = Utils.hexStringToByteArray(commandHexString);
        BluetoothBytesParser writeParser = new BluetoothBytesParser(data);

        return writeCommandToCharacteristic(writeParser);
    }

    private GGResultType writeCommandToCharacteristic(BluetoothBytesParser writeParser) {
        try {
            byte[] value = writeParser.getValue();
            // An empty payload fails early without touching the peripheral.
            if (value.length == 0) {
                return GGResultType.GG_FAIL;
            }

            // Looks up the write target under the service UUID stored at construction. If it is
            // missing, hasWriteWithoutResponse stays false and the with-response branch runs with
            // a null characteristic.
            BluetoothGattCharacteristic writeCharacteristic = peripheral.getCharacteristic(serviceUUID,
                    GGUUIDManager.CHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B1);

            boolean result;
            boolean hasWriteWithoutResponse = false;
            if (writeCharacteristic != null) {
                int writeProperty = writeCharacteristic.getProperties();
                // Write-without-response is chosen whenever the characteristic advertises that
                // property; otherwise an acknowledged write is used.
                if ((writeProperty & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                    hasWriteWithoutResponse = true;
                }
            }

            if (hasWriteWithoutResponse) {
                result = peripheral.writeCharacteristic(writeCharacteristic, value, WriteType.WITHOUT_RESPONSE);
            } else {
                result = peripheral.writeCharacteristic(writeCharacteristic, value, WriteType.WITH_RESPONSE);
            }

            // A true result from writeCharacteristic maps to GG_OK and false maps to GG_FAIL.
            if (result) {
                return GGResultType.GG_OK;
            }
            return GGResultType.GG_FAIL;
        }
        catch(Exception exp) {
            Logger.e("Exception", exp.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Formats the timestamp as dd-MM-yyyy HH:mm:ss in the default locale and time zone, and prints
     * any unit other than Celsius as Fahrenheit. The superclass string is appended directly after
     * the closing parenthesis, with no separator.
     */
    @Override
    public String toString() {
        String readableDate = "null";
        DateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        if (this.timestamp != null) {
            readableDate = dateFormat.format(timestamp);
        }

        return String.format("%s, at (%s)", this.unit == TemperatureUnit.TEMPERATURE_CELSIUS ? "'celsius" : "Fahrenheit", readableDate) +
                super.toString();
    }
}
