/*
 * Drives a glucose meter through a vendor write characteristic and decodes the framed
 * notifications it sends back. Outgoing commands go through sendHexString, which writes decoded
 * hex as is, or through sendHexBytes, which wraps a payload as '{', the payload bytes, two
 * converted CRC16-MODBUS bytes and '}'. Both paths end in writeCommandToCharacteristic. Incoming
 * chunks arrive in parse3DD1Response, which buffers incomplete frames in _incomingData and handles
 * complete ones by their command code. The shared currentCommand field records the last request.
 * Because of it, the same TIME reply either continues the startup chain (readFeature, serial
 * number, software revision, setTime, readDeviceInfo) or acknowledges a setTime made by a user.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.BgmUnit;
import com.quanonor.ggbluetoothsdk.external.enums.GGBGErrorCode;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGTimeDisplayType;
import com.quanonor.ggbluetoothsdk.external.models.GGTimeData;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

class GGBleBgTkMonitor extends GGBLEBloodGlucoseMeter implements Serializable
{
    /**
     * Starts as unknown and changes only when a GG_BGM_TK_COMMAND_UNIT read answer carries 17 (mg)
     * or 34 (mmol). While it stays unknown, every decoded glucose value stays 0.
     */
    public BgmUnit unit = BgmUnit.BGM_UNKNOWN;
    /**
     * Set when the object is created; in this class only toString reads it.
     */
    public Date timestamp = Calendar.getInstance().getTime();

    /**
     * Tags both the device info and this object with the TK BGM protocol type. serviceUUID is the
     * service that writeCommandToCharacteristic later searches for the write characteristic.
     */
    public GGBleBgTkMonitor(GGDeviceInfo deviceInfo, UUID serviceUUID) {
        super(deviceInfo);

        unit = BgmUnit.BGM_UNKNOWN;

        deviceInfo.setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_TK_BGM);
        setProtocolType(GGDeviceProtocolType.GG_DEVICE_PROTOCOL_TK_BGM);

        this.serviceUUID = serviceUUID;
    }

    @Override
    public GGResultType readDeviceInfo()
    {
        GGResultType resultType = GGResultType.GG_FAIL;

        // Without a connected peripheral nothing is read and GG_FAIL is returned.
        if (peripheral == null) {
            return resultType;
        }

        try {
            ArrayList<UUID> notificationCharacteristicList = new ArrayList<>();
            notificationCharacteristicList.add(GGUUIDManager.MODEL_NUMBER_CHARACTERISTIC_UUID);
            notificationCharacteristicList.add(GGUUIDManager.SERIAL_NUMBER_CHARACTERISTIC_UUID);
            notificationCharacteristicList.add(GGUUIDManager.FIRMWARE_REVISION_CHARACTERISTIC_UUID);
            notificationCharacteristicList.add(GGUUIDManager.HARDWARE_REVISION_CHARACTERISTIC_UUID);
            notificationCharacteristicList.add(GGUUIDManager.SOFTWARE_REVISION_CHARACTERISTIC_UUID);
            notificationCharacteristicList.add(GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID);

            // deviceInfoReturnWhen is set to the last UUID in the list above.
            deviceInfoReturnWhen = GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID;

            // Clearing currentCommand means a later setTime call claims GG_BGM_TK_COMMAND_TIME for
            // itself. Its reply then reaches the acknowledgement callback instead of calling
            // readDeviceInfo again.
            currentCommand = GGBgmTkCommand.GG_BGM_TK_COMMAND_UNSET.value;

            resultType = readDeviceInfoInternal(notificationCharacteristicList);
        } catch (Exception e) {
            resultType = GGResultType.GG_EXCEPTION_ENCOUNTERED;
            Logger.e("Exception", "readDeviceInfo");
        }

        return resultType;
    }

    @Override
    public GGResultType readTime()
    {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }

        try {
            // Sends a fixed command and leaves currentCommand unchanged.
            return sendHexString("");
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    /**
     * Builds a time value from the phone's current UTC seconds and its timezone offset in minutes,
     * with 24-hour display. setTime(null) routes here, and this always passes a non-null value, so
     * the two calls never loop.
     */
    protected GGResultType setTime()
    {
        GGTimeData timeData = new GGTimeData.Builder().
                setUTCTime(Utils.getUTCTimeInSeconds()).
                setTZOffset(Utils.getTimeZoneInMinutes()).
                setDisplayType(GGTimeDisplayType.GG_TIME_DISPLAY_24_HRS).build();

        return setTime(timeData);
    }

    @Override
    public GGResultType setTime(GGTimeData time)
    {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }

        try {
            if (time == null) {
                return setTime();
            }

            // Claims currentCommand only when it is idle. During the startup chain it stays
            // GG_BGM_TK_COMMAND_SERIAL_NUMBER, so the device's TIME reply triggers readDeviceInfo
            // rather than a set-time acknowledgement.
            if (currentCommand == GGBgmTkCommand.GG_BGM_TK_COMMAND_UNSET.value) {
                currentCommand = GGBgmTkCommand.GG_BGM_TK_COMMAND_TIME.value;
            }

            BluetoothBytesParser parser = new BluetoothBytesParser(ByteOrder.BIG_ENDIAN);

            Calendar calendar = Calendar.getInstance();
            // Seconds are converted to milliseconds. The fields below are then read in the default
            // timezone of Calendar.getInstance.
            calendar.setTimeInMillis(time.getUTCTime() * 1000L);

            ByteBuffer byteBuffer = ByteBuffer.allocate(14);
            byteBuffer.put(new byte[] {});
            // Each field is one byte: the year minus 2000, the month plus one because Calendar
            // months start at zero, the day, the hour on a 24-hour clock, the minute and the
            // second.
            byteBuffer.put((byte)( calendar.get(Calendar.YEAR) - 2000));
            byteBuffer.put((byte)( calendar.get(Calendar.MONTH) + 1));
            byteBuffer.put((byte)( calendar.get(Calendar.DAY_OF_MONTH)));
            byteBuffer.put((byte)( calendar.get(Calendar.HOUR_OF_DAY)));
            byteBuffer.put((byte)( calendar.get(Calendar.MINUTE)));
            byteBuffer.put((byte)( calendar.get(Calendar.SECOND)));

            // sendHexBytes keeps only the bytes up to the buffer's position, so unused capacity of
            // the 14-byte buffer is never sent.
            return sendHexBytes(byteBuffer);
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType setBgmUnit(BgmUnit unitType)
    {
        try {
            if (peripheral == null) {
                return GGResultType.GG_FAIL;
            }

            // currentCommand is set before the unit is checked. An unsupported unit therefore
            // still leaves it as UNIT while returning GG_FAIL. A null unitType throws inside the
            // switch and is reported as GG_EXCEPTION_ENCOUNTERED.
            currentCommand = GGBgmTkCommand.GG_BGM_TK_COMMAND_UNIT.value;

            switch (unitType) {
                case BGM_MG: {
                    return sendHexString("");
                }
                case BGM_MMOL: {
                    return sendHexString("");
                }
                default:
                    break;
            }
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }

        return GGResultType.GG_FAIL;
    }

    @Override
    public GGResultType parse3DD1Response(BluetoothBytesParser parser, byte  byteArray[])
    {
        // The new chunk is queued, and all queued chunks are handed to
        // getIncomingDataFinalBytesInternal as one array before the queue is cleared. Incomplete
        // data is re-queued further down, so the next notification sees it again.
        _incomingData.add(byteArray);

        byte[] finalByteArray = getIncomingDataFinalBytesInternal(0);
        _incomingData.clear();
        parser = new BluetoothBytesParser(finalByteArray, ByteOrder.BIG_ENDIAN);

        parser.setByteOrder(ByteOrder.BIG_ENDIAN);

        GGBgmTkCommand cmdCode = GGBgmTkCommand.GG_BGM_TK_COMMAND_UNSET;
        GGBgmTkExtCode extCode = GGBgmTkExtCode.GG_BGM_TK_EXT_CODE_UNSET;
        int totalLength = parser.getLength();

        // The header is 9 bytes: start byte, four skipped bytes, command, extension and a 16-bit
        // big-endian length. After the data come four skipped bytes and an end byte, so a whole
        // frame is dataLength + 14 bytes. For example, dataLength 5 needs at least 19 bytes.
        if (totalLength >= 9) {
            int ggDLEStart = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
            parser.addOffset(4);
            cmdCode = GGBgmTkCommand.fromValue(parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8));
            extCode = GGBgmTkExtCode.fromValue(parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8));
            int dataLength = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
            if (totalLength >= (dataLength + 14)) {
                byte[] actualData = parser.getByteArray(dataLength);
                parser.addOffset(4);
                int ggDLEEnd = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);

                switch (cmdCode) {
                    case GG_BGM_TK_COMMAND_SERIAL_NUMBER: {
                        deviceInfo.setSerialNumber(new String(actualData));
                        // Once the serial number is stored, the next request of the startup chain
                        // is sent.
                        sendHexString("");
                    }
                    break;

                    case GG_BGM_TK_COMMAND_SW_REVISION: {
                        deviceInfo.setSoftwareRevision(new String(actualData));
                        // Here currentCommand is still SERIAL_NUMBER, so the TIME reply to this
                        // setTime continues the chain into readDeviceInfo.
                        setTime();
                    }
                    break;

                    case GG_BGM_TK_COMMAND_UNIT:
                    {
                        // Only a READ_ANSWER updates unit. Any other extension code keeps the
                        // previous unit, but that unit is still copied to deviceInfo and the
                        // follow-up is still sent.
                        switch (extCode) {
                            case GG_BGM_TK_EXT_CODE_READ_ANSWER:
                                switch (actualData[0]) {
                                    case 17: {
                                        unit = BgmUnit.BGM_MG;
                                    }
                                    break;
                                    case 34: {
                                        unit = BgmUnit.BGM_MMOL;
                                    }
                                    break;
                                    default: {

                                    }
                                    break;
                                }

                                break;
                        }

                        deviceInfo.setBGMUnit(unit);
                        sendHexString("");
                    }
                    break;

                    case GG_BGM_TK_COMMAND_TIME:
                    {
                        BluetoothBytesParser dataParser = new BluetoothBytesParser(actualData, ByteOrder.BIG_ENDIAN);
                        int response = 0;

                        // A one-byte payload is the device's status. Any other length leaves
                        // response at 0, which reports GG_FAIL below.
                        if (dataLength == 1) {
                            response = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                        }

                        // readFeature sets SERIAL_NUMBER and a user setTime sets TIME; with any
                        // other value the reply is consumed silently.
                        if (currentCommand == GGBgmTkCommand.GG_BGM_TK_COMMAND_SERIAL_NUMBER.value) {
                            readDeviceInfo();
                        } else if (currentCommand == GGBgmTkCommand.GG_BGM_TK_COMMAND_TIME.value) {
                            if (dataCallback != null) {
                                dataCallback.onReceiveAcknowledgement((response == 0x11) ? GGResultType.GG_OK : GGResultType.GG_FAIL, this, GGOperationType.GG_OPERATION_SET_TIME);
                            }
                        }
                    }
                    break;

                    case GG_BGM_TK_COMMAND_TEST:
                    {
                        // A five-byte payload is read as status, a 16-bit length and two checksum
                        // bytes. Payloads of any other length are ignored without a callback.
                        if (dataLength == 5) {
                            BluetoothBytesParser dataParser = new BluetoothBytesParser(actualData, ByteOrder.BIG_ENDIAN);
                            int recordStatus = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                            int recordDataLength = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
                            int checksumLow = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                            int checksumHigh = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);

                            float value = 0;
                            switch (recordStatus) {
                                // These statuses only trigger a follow-up command and produce no
                                // callback.
                                case 0x22:
                                case 0x11:
                                case 0x33:
                                case 0x10:
                                    sendHexString("");
                                    break;

                                case 0x55:
                                {
                                    // Steps back one byte, so the error code is reread from the
                                    // last payload byte, the one just read as checksumHigh.
                                    dataParser.addOffset(-1);
                                    if (dataCallback != null) {
                                        int errorCode = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                                        GGBloodGlucoseData reading = new GGBloodGlucoseData();
                                        reading.setErrorCode(GGBGErrorCode.getErrorCode(errorCode));
                                        dataCallback.onReceiveMeasurement(GGResultType.GG_MEASUREMENT_ERROR, this, reading);
                                    }

                                    // The follow-up command is sent even when no callback is
                                    // registered.
                                    sendHexString("");
                                }
                                break;

                                case 0x44:
                                {
                                    // Steps back four bytes to payload index 1, so the two bytes
                                    // first read as recordDataLength supply the reading as 100 *
                                    // raw1 + raw2. For example, raw bytes 1 and 20 give 120 in mg,
                                    // or 12.0 in mmol after scaling by 0.1.
                                    dataParser.addOffset(-4);
                                    if (dataCallback != null) {
                                        // The live reading is stamped with the phone's clock in
                                        // seconds, not with a device time.
                                        Date date = new Date();
                                        if (unit == BgmUnit.BGM_MG) {
                                            int rawData1 = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                                            int rawData2 = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);

                                            value = (100 * rawData1 + rawData2) * 1.0f;
                                        }  else if (unit == BgmUnit.BGM_MMOL) {
                                            int rawData1 = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                                            int rawData2 = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                                            value = (float)((100 * rawData1 + rawData2) * 0.1);
                                        }

                                        GGBloodGlucoseData reading = new GGBloodGlucoseData();
                                        reading.setTimeStamp((date.getTime()/1000));
                                        reading.setValue(value);
                                        reading.setBgmUnit(unit);
                                        dataCallback.onReceiveMeasurement(GGResultType.GG_OK, this, reading);
                                    }
                                }
                                break;
                            }

                        }
                    }
                    break;

                    // Delivers the records gathered since sendHistoryCommand or syncHistoryItems
                    // last cleared the list.
                    case GG_BGM_TK_COMMAND_HISTORY_DONE: {
                        if (dataCallback != null) {
                            dataCallback.onReceiveMeasurementHistory(GGResultType.GG_OK, this, measurementHistoryList);
                        }
                    }
                    break;

                    case GG_BGM_TK_COMMAND_RECORD_READ_BY_CUSTOMER:
                    {
                        // A record payload holds the year minus 2000, then month, day, hour and
                        // minute, then two value bytes scaled like live readings, then two
                        // checksum bytes. The seconds are fixed at 0, and the month is shifted
                        // down for Calendar.
                        BluetoothBytesParser dataParser = new BluetoothBytesParser(actualData, ByteOrder.BIG_ENDIAN);
                        int year = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8) + 2000;
                        int month = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                        int day = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                        int hr = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                        int min = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);

                        Calendar record = Calendar.getInstance();
                        record.set(year, month - 1, day, hr, min, 0);

                        float value = 0;
                        if (unit == BgmUnit.BGM_MG) {
                            int rawData1 = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                            int rawData2 = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                            value = (100 * rawData1 + rawData2) * 1.0f;
                        }  else if (unit == BgmUnit.BGM_MMOL) {
                            int rawData1 = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                            int rawData2 = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                            value = (float)((100 * rawData1 + rawData2) * 0.1);
                        }

                        int checksumLow = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
                        int checksumHigh = dataParser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);

                        GGBloodGlucoseData reading = new GGBloodGlucoseData();
                        reading.setTimeStamp((record.getTime().getTime()/1000));
                        reading.setValue(value);
                        reading.setBgmUnit(unit);

                        measurementHistoryList.add(reading);

                        // The parser now sits exactly at dataLength + 14, so any further bytes
                        // belong to the next frame in the same notification. For example,
                        // totalLength 40 with dataLength 9 leaves 17 bytes. If those bytes are
                        // wrapped in braces they are parsed recursively; otherwise they are kept
                        // for the next chunk.
                        if (totalLength > (dataLength + 14)) {
                            byte   leftoverByteArray[] = parser.getByteArray(totalLength - (dataLength + 14));
                            if (leftoverByteArray[0] == '{' && leftoverByteArray[leftoverByteArray.length -1] == '}') {
                                BluetoothBytesParser leftoverParser = new BluetoothBytesParser(leftoverByteArray);
                                parse3DD1Response(leftoverParser, leftoverByteArray);
                            } else {
                                _incomingData.add(leftoverByteArray);
                            }
                        }
                    }
                    break;

                    case GG_BGM_TK_COMMAND_DELETE_RECORD:
                    // Both delete commands are acknowledged as GG_OPERATION_CLEAR_HISTORY_DATA.
                    case GG_BGM_TK_COMMAND_DELETE_ONE_RECORD: {
                        // Send completion callback
                        if (dataCallback != null) {
                            dataCallback.onReceiveAcknowledgement(GGResultType.GG_OK, this, GGOperationType.GG_OPERATION_CLEAR_HISTORY_DATA);
                        }
                    }
                    break;

                    case GG_BGM_TK_COMMAND_BLE_OFF: {
                        // Marks the device disconnected and notifies whichever of the two
                        // callbacks are registered.
                        deviceInfo.setBleState(GGBleState.GG_BLE_DISCONNECTED);

                        if (dataCallback != null) {
                            dataCallback.onDeviceDisconnect(this);
                        }

                        if (scanCallback != null) {
                            scanCallback.onDeviceDisconnect(this);
                        }
                    }
                    break;

                    default: {
                    }
                }
            } else {
                // The header is complete but the data has not fully arrived, so the bytes are kept
                // for the next call.
                _incomingData.add(finalByteArray);
            }
        } else {
            // Fewer than 9 bytes cannot hold a header, so they are kept for the next call.
            _incomingData.add(finalByteArray);
        }

        // The result is always GG_OK; decoded data reaches callers only through the callbacks.
        return GGResultType.GG_OK;
    }

    @Override
    public GGResultType readFeature() {
        if (peripheral == null) {
            return GGResultType.GG_FAIL;
        }

        try {
            // Starts the startup chain. SERIAL_NUMBER stays in currentCommand until the TIME reply
            // hands control to readDeviceInfo.
            currentCommand = GGBgmTkCommand.GG_BGM_TK_COMMAND_SERIAL_NUMBER.value;
            return sendHexString("");
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType syncData(byte[] syncData) {
        // The syncData argument is ignored; every call starts a full history read.
        return sendHistoryCommand();
    }

    protected GGResultType sendHistoryCommand() {
        try {
            // Clears buffered chunks and earlier records first, so HISTORY_DONE reports only what
            // this sync returns.
            clearIncomingDataDetails();
            measurementHistoryList.clear();
            currentCommand = GGBgmTkCommand.GG_BGM_TK_COMMAND_RECORD_READ_BY_CUSTOMER.value;
            updateLastUsedTimeStamp();

            return sendHexString("");
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return  GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType syncHistoryItems(int numberOfItemsToSync) {
        try {
            clearIncomingDataDetails();
            measurementHistoryList.clear();
            currentCommand = GGBgmTkCommand.GG_BGM_TK_COMMAND_RECORD_READ.value;

            // The range check runs after the clearing above, so a rejected count (negative, or 100
            // and up) still empties the history and sets currentCommand.
            if (numberOfItemsToSync < 0 || numberOfItemsToSync >=100) {
                return GGResultType.GG_RANGE_ERROR;
            }

            ByteBuffer payload = ByteBuffer.allocate(9);
            payload.put(new byte[] {});
            // The count goes out as a single byte, so 5 is sent as 0x05.
            payload.put((byte)numberOfItemsToSync);

            return sendHexBytes(payload);

        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType onReceivedMeasurementData(GGResultType result)
    {
        try {
            // The parent handling runs first, then two follow-up commands are sent. Their write
            // results are not checked, and GG_OK is returned once both calls return.
            super.onReceivedMeasurementData(result);
            sendHexString("");
            sendHexString("");
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType clearHistoryData()
    {
        try {
            // As in onReceivedMeasurementData, the parent runs first and the write result of the
            // follow-up command is not checked.
            super.clearHistoryData();
            sendHexString("");
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    @Override
    public GGResultType deleteLatestEntry() {
        try {
            // Parent handling first, then one command; the result is GG_OK unless an exception is
            // thrown.
            super.deleteLatestEntry();
            sendHexString("");
            return GGResultType.GG_OK;
        } catch (Exception e) {
            Logger.e("Exception", e.getMessage());
            return GGResultType.GG_EXCEPTION_ENCOUNTERED;
        }
    }

    private GGResultType sendHexString(String hexCommand) {

        // The decoded bytes are written as they are, with no braces or CRC added.
        byte[] byteArray = Utils.hexStringToByteArray(hexCommand);

        return writeCommandToCharacteristic(new BluetoothBytesParser(byteArray));
    }

    private GGResultType sendHexBytes(ByteBuffer byteBuffer) {
        // Only the bytes written so far, up to the buffer's position, are checksummed and framed.
        byte   array[] = Arrays.copyOf(byteBuffer.array(), byteBuffer.position());
        ByteBuffer crcBuffer = ByteBuffer.allocate(2);
        int crcResult = CRC16MODBUS.calc(array);
        // putShort stores big-endian, so a CRC of 0x1234 becomes bytes 0x12 and 0x34.
        crcBuffer.putShort((short)crcResult);

        byte   crcBytes[] = Arrays.copyOf(crcBuffer.array(), crcBuffer.position());
        ByteBuffer finalByteBuffer = ByteBuffer.allocate(4);
        // The low byte is emitted before the high byte. For CRC 0x1234, the converted 0x34 comes
        // first and then the converted 0x12.
        byte convertedCrcHex = CRC16MODBUS.byteToBase16(crcBytes[1]);
        finalByteBuffer.put(convertedCrcHex);

        convertedCrcHex = CRC16MODBUS.byteToBase16(crcBytes[0]);
        finalByteBuffer.put(convertedCrcHex);

        // Keeps only the two bytes actually written out of the four-byte buffer.
        byte   finalArray[] = Arrays.copyOf(finalByteBuffer.array(), finalByteBuffer.position());

        // The two extra bytes are the braces, so a 7-byte payload becomes 7 + 2 + 2 = 11 bytes on
        // the wire.
        int totalLength = array.length + finalArray.length + 2;
        ByteBuffer finalEncodedBuffer = ByteBuffer.allocate(totalLength);

        finalEncodedBuffer.put((byte)0x7B); // '{'
        finalEncodedBuffer.put(array);
        finalEncodedBuffer.put(finalArray);
        finalEncodedBuffer.put((byte)0x7D); // '}'

        return  writeCommandToCharacteristic(new BluetoothBytesParser(finalEncodedBuffer.array(), ByteOrder.BIG_ENDIAN));
    }

    private GGResultType writeCommandToCharacteristic(BluetoothBytesParser parser) {

        try {
            byte[] byteArray = parser.getValue();

            // A zero-length payload is rejected before the peripheral is touched.
            if (byteArray.length == 0) {
                return GGResultType.GG_FAIL;
            }

            BluetoothGattCharacteristic writeCharacteristic = peripheral.getCharacteristic(serviceUUID, GGUUIDManager.CHARACTERISTIC_UUID_BGM_WRITE);
            boolean result;

            // An unacknowledged write is used only when the characteristic exists and advertises
            // PROPERTY_WRITE_NO_RESPONSE; in every other case an acknowledged write is used.
            if((writeCharacteristic != null) && (writeCharacteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) > 0) {
                // No write response required
                result = peripheral.writeCharacteristic(writeCharacteristic, byteArray, WriteType.WITHOUT_RESPONSE);

            } else {
                result = peripheral.writeCharacteristic(writeCharacteristic, byteArray, WriteType.WITH_RESPONSE);
            }

            if (result) {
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
    public String toString() {

        // The unit label is "mmol/L" only for mmol and empty otherwise. The time shows "null" when
        // timestamp is unset, and the parent's text is appended at the end.
        DateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss");
        String   time = "null";
        if (timestamp != null) {
            time = sdf.format(timestamp);
        }

        return String.format("%s, at (%s)",
                unit == BgmUnit.BGM_MMOL ? "mmol/L" : "",time) +  super.toString();
    }
}
