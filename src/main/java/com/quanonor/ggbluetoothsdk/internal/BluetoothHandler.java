/*
 * Runs the single BLE central for the SDK's health devices and turns scan, connection and GATT
 * events into calls on the registered scan and data callbacks. Each advertisement is parsed into a
 * GGDeviceInfo and stored with its BluetoothPeripheral under the peripheral's upper-case address.
 * connectDevice or pairDevice hands that peripheral to the central manager with
 * peripheralCallback. onServicesDiscovered then picks a GGBLEDevice subclass from the services
 * present, and onCharacteristicUpdate routes later values to it by characteristic UUID. The three
 * maps share that address key across every callback, and the static namespace chosen by
 * setLicenseKey decides which service UUIDs startScan filters on.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanResult;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.quanonor.ggbluetoothsdk.external.GGIBluetoothHandler;
import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.callbacks.GGIReceiveDataCallback;
import com.quanonor.ggbluetoothsdk.external.callbacks.GGIScanCallback;
import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType;
import com.quanonor.ggbluetoothsdk.external.enums.GGBluetoothAdapterState;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.GGWifiState;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo;

import java.nio.ByteOrder;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

/**
 * Central events arrive on a handler bound to the main looper. Only the A3 scale connect
 * notifications are re-posted to the caller's handler; every other callback invocation runs
 * directly on the central's thread.
 */
public class BluetoothHandler implements GGIBluetoothHandler {

    private static final String TAG = "BluetoothHandler";
    /**
     * Created lazily by getInstance under the class lock; there is no reset, so one instance
     * serves the whole process.
     */
    private static BluetoothHandler instance = null;
    /**
     * Static, so it can be set before any instance exists; startScan reads it on every scan, so a
     * later setLicenseKey changes the filter of the next scan.
     */
    private static GGSDKNamespaceType namespace = GGSDKNamespaceType.GG_SDK_NAMESPACE_UNSET;
    /**
     * Main-looper handler, shared with BluetoothCentralManager and also used to delay the start of
     * each scan.
     */
    private final Handler handler;
    /**
     * Caller-supplied handler from the first getInstance call; onDeviceConnect posts from the A3
     * scale branch go through it.
     */
    private final Handler callBackHandler;
    private final Context context;
    public BluetoothCentralManager central;
    /**
     * Set to true only when the delayed scan runnable fires. It is cleared by stopScan, by adapter
     * STATE_ON, by an unknown adapter state and by onScanFailed.
     */
    private boolean isScanning = false;
    /**
     * Keyed by the upper-case peripheral address and filled on discovery. An entry survives
     * disconnects and is only removed by clearDeviceList. connectDevice and pairDevice look
     * entries up by the info's own getMacAddress, so they find one only when that value equals the
     * key.
     */
    private Map<String, GGDeviceInfo> deviceInfoList = new HashMap<>();
    /**
     * Holds the most recent BluetoothPeripheral object per address; each advertisement replaces
     * it, and connect and pair use whichever object is stored.
     */
    private Map<String, BluetoothPeripheral> peripheralMap = new HashMap<>();
    /**
     * Protocol device objects, created in onServicesDiscovered and removed in
     * onDisconnectedPeripheral, so every reconnection builds or reuses an object from this map.
     */
    private Map<String, GGBLEDevice> deviceList = new HashMap<>();
    /**
     * Set by startScan and used for every discovery, connection and adapter event; it may be null,
     * and every use checks for that.
     */
    private GGIScanCallback scanCallback;
    /**
     * Replaced by each connectDevice or pairDevice call. It is registered on a device only during
     * service discovery, so a device keeps the callback that was current when its services were
     * found.
     */
    private GGIReceiveDataCallback dataCallback;

    // Callback for peripherals
    private final BluetoothPeripheralCallback peripheralCallback = new BluetoothPeripheralCallback() {

        // Checks the service UUIDs in a fixed order, so a peripheral exposing several is handled
        // by the first matching branch. Except for the pulse oximeter, a branch reuses the device
        // already stored for the address; otherwise it creates the matching subclass. It then
        // attaches the peripheral and the current callbacks and starts the reads and notifications
        // that protocol needs. The battery notification at the end is requested whichever branch
        // ran, including when none matched.
        @Override
        public void onServicesDiscovered(BluetoothPeripheral peripheral) {

            // Request a higher MTU
            peripheral.requestMtu(185);

            // The service and characteristic loop only writes to the log; nothing below depends on
            // it.
            for (int i = 0; i < peripheral.getServices().size(); i++) {
                BluetoothGattService bs = peripheral.getServices().get(i);
                Logger.i("Service UUID", bs.getUuid().toString());

                Logger.i("Service UUID", bs.getUuid().toString());
                for (int j = 0; j < bs.getCharacteristics().size(); j++) {
                    Logger.i("\tCharacteristic UUID", bs.getCharacteristics().get(j).getUuid().toString());
                }
            }

            // Request a new connection priority
            peripheral.requestConnectionPriority(ConnectionPriority.HIGH);

            // Upper-cased so it matches the keys stored by onDiscoveredPeripheral.
            String macAddress = peripheral.getAddress().toUpperCase();

            GGBLEDevice ggbleDevice = deviceList.get(macAddress);
            // The discovery entry; the branches read its pairing flag and device type, so a
            // connection without an earlier discovery of this address gives a null here.
            GGDeviceInfo ggDeviceInfo = deviceInfoList.get(macAddress);

            if (peripheral.getService(GGUUIDManager.DMD_A3_SCALE_SERVICE_UUID) != null) {
                if (ggbleDevice == null){
                    ggbleDevice = new GGBathScaleA3(ggDeviceInfo);
                    deviceList.put(macAddress, ggbleDevice);
                }
                ggbleDevice.setPeripheral(peripheral);
                ggbleDevice.registerDataCallback(dataCallback,scanCallback);
                peripheral.setNotify(GGUUIDManager.DMD_A3_SCALE_SERVICE_UUID, GGUUIDManager.UPLOAD_INFORMATION_OR_EVENT_CHARACTERISTIC_UUID, true);
                // Measurement notifications are enabled only outside pairing mode. In pairing mode
                // only device info is read, and any connect report comes later from
                // onCharacteristicUpdate.
                if (!ggDeviceInfo.getIsInPairingMode()) {
                    peripheral.setNotify(GGUUIDManager.DMD_A3_SCALE_SERVICE_UUID, GGUUIDManager.WEIGHT_SCALE_MEASUREMENT_UUID, true);
                    peripheral.setNotify(GGUUIDManager.DMD_A3_SCALE_SERVICE_UUID, GGUUIDManager.WEIGHT_SCALE_APPEND_MEASUREMENT_UUID, true);
                }
                if (ggDeviceInfo.getIsInPairingMode()) {

                    ggbleDevice.readDeviceInfo();
                } else {
                    // Outside pairing mode the connection is final here: the state becomes
                    // connected and both callbacks are told through callBackHandler.
                    ggDeviceInfo.setBleState(GGBleState.GG_BLE_CONNECTED);
                    if (dataCallback != null) {
                        // The anonymous Runnable may only capture effectively final locals, and
                        // ggbleDevice is reassigned above, hence the copy.
                        final GGBLEDevice ggbleDeviceCopy = ggbleDevice;
                        callBackHandler.post(new Runnable() {

                            @Override
                            public void run() {
                                dataCallback.onDeviceConnect(ggbleDeviceCopy);
                            }
                        });

                    }
                    if (scanCallback != null) {
                        final GGBLEDevice ggbleDeviceCopy = ggbleDevice;
                        callBackHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                scanCallback.onDeviceConnect(ggbleDeviceCopy);
                            }
                        });
                    }
                }
            } else if (peripheral.getService(GGUUIDManager.SERVICE_UUID_A3_BPM_GG) != null) {
                if (ggbleDevice == null){
                    ggbleDevice = new GGBPMonitorA3(ggDeviceInfo);
                    deviceList.put(macAddress, ggbleDevice);
                }
                ggbleDevice.setPeripheral(peripheral);
                ggbleDevice.registerDataCallback(dataCallback,scanCallback);
                ggbleDevice.readDeviceInfo();
            } else if (peripheral.getService(GGUUIDManager.DMD_A6_SCALE_SERVICE_UUID) != null
                    || peripheral.getService(GGUUIDManager.DMD_A6_0022_SCALE_SERVICE_UUID) != null
                    || peripheral.getService(GGUUIDManager.DEVICE_SERVICE_UUID_A6) != null) {
                // get serviceUUID
                UUID serviceUUID = null;
                // When a peripheral exposes more than one A6 service, this order picks the first.
                // The chosen UUID is given to the device and used to probe for the write-command
                // characteristic.
                if (peripheral.getService(GGUUIDManager.DMD_A6_SCALE_SERVICE_UUID) != null) {
                    serviceUUID = GGUUIDManager.DMD_A6_SCALE_SERVICE_UUID;
                } else if (peripheral.getService(GGUUIDManager.DMD_A6_0022_SCALE_SERVICE_UUID) != null) {
                    serviceUUID = GGUUIDManager.DMD_A6_0022_SCALE_SERVICE_UUID;
                } else if (peripheral.getService(GGUUIDManager.DEVICE_SERVICE_UUID_A6) != null) {
                    serviceUUID = GGUUIDManager.DEVICE_SERVICE_UUID_A6;
                }
                if (ggbleDevice == null){
                    ggbleDevice = new GGBathScaleA6(ggDeviceInfo, serviceUUID);
                    deviceList.put(macAddress, ggbleDevice);
                }
                ggbleDevice.setPeripheral(peripheral);
                ggbleDevice.registerDataCallback(dataCallback, scanCallback);
                ggbleDevice.readDeviceInfo();
                // Feature and battery reads are issued only when the write-command characteristic
                // exists under the chosen service; otherwise only device info is read.
                if (peripheral.getCharacteristic(serviceUUID, GGUUIDManager.DEVICE_A6_WRITE_COMMAND_UUID) != null ) {
                    ggbleDevice.readFeature();
                    ggbleDevice.readBatteryLevel();
                }
            } else if (peripheral.getService(GGUUIDManager.SERVICE_UUID_A6_BPM) != null) {
                if (ggbleDevice == null){
                    ggbleDevice = new GGBPMonitorA6(ggDeviceInfo);
                    deviceList.put(macAddress, ggbleDevice);
                }
                ggbleDevice.setPeripheral(peripheral);
                ggbleDevice.registerDataCallback(dataCallback,scanCallback);
                ggbleDevice.readDeviceInfo();
                if (peripheral.getCharacteristic(GGUUIDManager.SERVICE_UUID_A6_BPM, GGUUIDManager.DEVICE_A6_WRITE_COMMAND_UUID) != null ) {
                    ggbleDevice.readFeature();
                    ggbleDevice.readBatteryLevel();
                }
            } else if (peripheral.getService(GGUUIDManager.DATA_TRANSMISSION_SERVICE_UUID) != null) {
                // The R4 scale needs notifications on both the control and data characteristics
                // before keepAlive starts its exchange with the device.
                if (ggbleDevice == null){
                    ggbleDevice = new GGBathScaleR4(ggDeviceInfo);
                    deviceList.put(macAddress, ggbleDevice);
                }
                ggbleDevice.setPeripheral(peripheral);
                ggbleDevice.registerDataCallback(dataCallback,scanCallback);
                ggbleDevice.readDeviceInfo();
                peripheral.setNotify(GGUUIDManager.DATA_TRANSMISSION_SERVICE_UUID, GGUUIDManager.CONTROL_CLASS_CHARACTERISTIC_UUID, true);
                peripheral.setNotify(GGUUIDManager.DATA_TRANSMISSION_SERVICE_UUID, GGUUIDManager.DATA_CLASS_CHARACTERISTIC_UUID, true);
                ggbleDevice.keepAlive();
            } else if (peripheral.getService(GGUUIDManager.STANDARD_HEALTH_THERMOMETER_SERVICE_UUID) != null && peripheral.getName().startsWith("0062")) {
                if (ggbleDevice == null){
                    // The device is built with the separate vendor thermometer service, whose B2
                    // characteristic is subscribed alongside the two standard temperature
                    // characteristics.
                    ggbleDevice = new GGBleHealthThermometer(ggDeviceInfo, GGUUIDManager.SERVICE_UUID_AVITA_BT_THERMOMETER);
                    deviceList.put(macAddress, ggbleDevice);
                }
                ggbleDevice.setPeripheral(peripheral);
                ggbleDevice.registerDataCallback(dataCallback, scanCallback);
                peripheral.setNotify(GGUUIDManager.STANDARD_HEALTH_THERMOMETER_SERVICE_UUID, GGUUIDManager.TEMPERATURE_MEASUREMENT_CHARACTERISTIC_UUID, true);
                peripheral.setNotify(GGUUIDManager.STANDARD_HEALTH_THERMOMETER_SERVICE_UUID, GGUUIDManager.IMMEDIATE_TEMPERATURE_CHARACTERISTIC_UUID, true);
                peripheral.setNotify(GGUUIDManager.SERVICE_UUID_AVITA_BT_THERMOMETER, GGUUIDManager.CHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B2, true);
                ggbleDevice.readDeviceInfo();
            } else if (peripheral.getService(GGUUIDManager.PULSE_OXIMETER_SERVICE_UUID) != null) {
                // Unlike the other branches, this always creates a fresh device and replaces any
                // object already stored for the address.
                ggbleDevice = new GGPulseOximeter003(ggDeviceInfo);
                deviceList.put(macAddress, ggbleDevice);
                ggbleDevice.setPeripheral(peripheral);
                ggbleDevice.registerDataCallback(dataCallback,scanCallback);
                ggbleDevice.readDeviceInfo();
            } else if (peripheral.getService(GGUUIDManager.SERVICE_UUID_BLOOD_GLUCOSE_METER) != null
                    && ggDeviceInfo.getDeviceType() == GGBLEDeviceType.GG_BGM_DEVICE) {
                if (ggbleDevice == null){
                    ggbleDevice = new GGBleBgTkMonitor(ggDeviceInfo,
                            GGUUIDManager.SERVICE_UUID_BLOOD_GLUCOSE_METER);
                    deviceList.put(macAddress, ggbleDevice);
                }
                ggbleDevice.setPeripheral(peripheral);
                ggbleDevice.registerDataCallback(dataCallback,scanCallback);
                // The characteristic is looked up before notifications are requested; the feature
                // read is issued only when it exists.
                BluetoothGattCharacteristic readChar = peripheral.getCharacteristic(GGUUIDManager.SERVICE_UUID_BLOOD_GLUCOSE_METER, GGUUIDManager.CHARACTERISTIC_UUID_BGM_READ);
                peripheral.setNotify(GGUUIDManager.SERVICE_UUID_BLOOD_GLUCOSE_METER, GGUUIDManager.CHARACTERISTIC_UUID_BGM_READ, true);
                if (readChar != null) {
                    ggbleDevice.readFeature();
                }
            }
            // Requested for every peripheral after the branch chain, even one whose services
            // matched no branch.
            peripheral.setNotify(GGUUIDManager.BATTERY_SERVICE_UUID, GGUUIDManager.BATTERY_LEVEL_CHARACTERISTIC_UUID, true);
        }

        // Only logs the result; a failed subscription is not reported to any callback.
        @Override
        public void onNotificationStateUpdate(BluetoothPeripheral peripheral, BluetoothGattCharacteristic characteristic, GattStatus status) {
            if (status == GattStatus.SUCCESS) {
                final boolean isNotifying = peripheral.isNotifying(characteristic);
                Logger.i(TAG, "SUCCESS: Notify set to '%s' for %s", isNotifying, characteristic.getUuid());
            } else {
                Logger.e(TAG, "ERROR: Changing notification state failed for %s (%s)", characteristic.getUuid(), status);
            }
        }

        // Write results are only logged, at info level in both cases; device objects learn nothing
        // from this callback.
        @Override
        public void onCharacteristicWrite(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, GattStatus status) {
            if (status == GattStatus.SUCCESS) {
                Logger.i(TAG, "SUCCESS: Writing <%s> to <%s>", BluetoothBytesParser.bytes2String(value), characteristic.getUuid());
            } else {
                Logger.i(TAG, "ERROR: Failed writing <%s> to <%s> (%s)", BluetoothBytesParser.bytes2String(value), characteristic.getUuid(), status);
            }
        }

        // Handles only successful values; other statuses are dropped silently. Device Information
        // strings are stored on the shared GGDeviceInfo, and every other known characteristic goes
        // to a parse method of the device stored for this address. Values from an address with no
        // device object are discarded, so anything that arrives before onServicesDiscovered has
        // created one is lost.
        @Override
        public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic
                characteristic, GattStatus status) {
            // dealing with the update
            if (status == GattStatus.SUCCESS) {
                UUID uuid = characteristic.getUuid();
                Logger.i("onCharacteristicUpdate", "UUID: " + uuid.toString());
                Logger.i("onCharacteristicUpdate", Utils.byteArrayToHexString(value));
                String macAddress = peripheral.getAddress().toUpperCase();
                if (!deviceList.containsKey(macAddress)){
                    Logger.e("onCharacteristicUpdate", "Device not found in the device list");
                    return;
                }
                GGBLEDevice ggbleDevice = deviceList.get(macAddress);
                GGDeviceInfo ggDeviceInfo = deviceInfoList.get(macAddress);

                // One parser serves the whole dispatch; only the A6 notify-data and realtime
                // branches change its byte order before use.
                BluetoothBytesParser parser = new BluetoothBytesParser(value);
                if (uuid.equals(GGUUIDManager.SYSTEM_ID_CHARACTERISTIC_UUID)) {
                    // The Device Information strings are decoded with the platform default
                    // charset, without trimming, except the serial number below.
                    String SystemID = new String(value);
                    ggDeviceInfo.setSystemID(SystemID);
                    Logger.i("System ID:", SystemID);
                } else if (uuid.equals(GGUUIDManager.MODEL_NUMBER_CHARACTERISTIC_UUID)) {
                    String ModelNumber = new String(value);
                    ggDeviceInfo.setModelNumber(ModelNumber);
                    Logger.i("Model Number:", ModelNumber);
                } else if (uuid.equals(GGUUIDManager.SERIAL_NUMBER_CHARACTERISTIC_UUID)) {
                    // The raw bytes go through Utils.trim before decoding, and the result is also
                    // used to derive the address below.
                    String SerialNumber = new String(Utils.trim(value));
                    ggDeviceInfo.setSerialNumber(SerialNumber);
                    Logger.i("Serial Number:", SerialNumber);
                    // For A3 devices the serial number is treated as the hex address. For a
                    // weighing scale its bytes are reversed first: "112233445566" becomes bytes 11
                    // 22 33 44 55 66, then 66 55 44 33 22 11, then "665544332211". The result is
                    // upper-cased and passed to formatMACAddress with ':' as the separator.
                    if (ggDeviceInfo.getProtocolType() == GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A3) {
                        if (ggbleDevice != null && ggbleDevice.getDeviceType() == GGBLEDeviceType.GG_WEIGHING_SCALE_DEVICE) {
                            byte[] macBytes = Utils.hexStringToByteArray(SerialNumber);
                            Utils.reverseByteArray(macBytes);
                            SerialNumber = Utils.byteArrayToHexString(macBytes);
                        }
                        ggDeviceInfo.setMacAddress(Utils.formatMACAddress(SerialNumber.toUpperCase(), ':'));
                        Logger.i("MacAddress:", ggDeviceInfo.getMacAddress());
                    } else if (ggDeviceInfo.getProtocolType() == GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A6) {
                        // For A6 the decoded serial is replaced by the stored address without
                        // colons, so "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF".
                        ggDeviceInfo.setSerialNumber(ggDeviceInfo.getMacAddress().replace(":", ""));
                    }
                } else if (uuid.equals(GGUUIDManager.FIRMWARE_REVISION_CHARACTERISTIC_UUID)) {
                    String firmwareRevision = new String(value);
                    ggDeviceInfo.setFirmwareRevision(firmwareRevision);
                    // During the firmware-reset workflow, the firmware revision ends the exchange.
                    // The workflow is cleared so later reads do not report again, device info is
                    // sent to the data callback, and the method returns.
                    if (ggbleDevice.workflow == GGWorkflow.GG_WORKFLOW_FIRMWARE_RESET) {
                        // user did a factory reset, return now
                        ggbleDevice.workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                        if (dataCallback != null) {
                            if(ggbleDevice != null) {
                                if(ggDeviceInfo != null) {
                                    dataCallback.onReceiveDeviceInfo(GGResultType.GG_OK, ggbleDevice, ggDeviceInfo);
                                }
                            }
                        }
                        return;
                    }
                } else if (uuid.equals(GGUUIDManager.HARDWARE_REVISION_CHARACTERISTIC_UUID)) {
                    String hardwareRevision = new String(value);
                    ggDeviceInfo.setHardwareRevision(hardwareRevision);
                } else if (uuid.equals(GGUUIDManager.SOFTWARE_REVISION_CHARACTERISTIC_UUID)) {
                    String softwareRevision = new String(value);
                    ggDeviceInfo.setSoftwareRevision(softwareRevision);
                } else if (uuid.equals(GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID)) {
                    String manufacturerName = new String(value);
                    ggDeviceInfo.setManufacturerName(manufacturerName);
                    // Each device names the characteristic that completes its device-info read.
                    // When it is the manufacturer name, R4 devices go on to fetch the user list.
                    // Other devices are marked connected, and both callbacks are invoked directly
                    // on this thread, not through callBackHandler.
                    if (ggbleDevice.getDeviceInfoReturnWhenUUID().equals(GGUUIDManager.MANUFACTURER_NAME_CHARACTERISTIC_UUID)) {
                        if (ggDeviceInfo.getProtocolType() == GGDeviceProtocolType.GG_DEVICE_PROTOCOL_R4) {
                            ggbleDevice.workflow = GGWorkflow.GG_WORKFLOW_GET_USER_LIST_ON_CONNECT;
                            ggbleDevice.fetchAccountIDList(false);
                        } else {
                            ggbleDevice.workflow = GGWorkflow.GG_WORKFLOW_UNSET;
                            ggDeviceInfo.setBleState(GGBleState.GG_BLE_CONNECTED);
                            if (dataCallback != null) {
                                dataCallback.onDeviceConnect(ggbleDevice);
                            }
                            if (scanCallback != null) {
                                scanCallback.onDeviceConnect(ggbleDevice);
                                return;
                            }
                        }
                    }
                } else if (uuid.equals(GGUUIDManager.UPLOAD_INFORMATION_OR_EVENT_CHARACTERISTIC_UUID)) {
                    // The A3 event characteristic is parsed with the same parseFeature call as the
                    // A6 feature characteristic.
                    ggbleDevice.parseFeature(parser);
                } else if (uuid.equals(GGUUIDManager.WEIGHT_SCALE_MEASUREMENT_UUID)) {
                    ggbleDevice.parseWeightScaleMeasurement(parser);
                } else if (uuid.equals(GGUUIDManager.WEIGHT_SCALE_APPEND_MEASUREMENT_UUID)) {
                    ggbleDevice.parseWeightScaleAppendMeasurement(parser);
                } else if (uuid.equals(GGUUIDManager.BLOOD_PRESSURE_A3_MEASUREMENT_UUID)) {
                    ggbleDevice.parseBloodPressureMeasurement(parser);
                } else if (uuid.equals(GGUUIDManager.DEVICE_A6_INFO_FEATURE_CHARACTERISTIC_UUID)) {
                    ggbleDevice.parseFeature(parser);
                } else if (uuid.equals(GGUUIDManager.DEVICE_A6_INFO_VOLTAGE_CHARACTERISTIC_UUID)) {
                    ggbleDevice.parseBatteryLevel(parser);
                } else if (uuid.equals(GGUUIDManager.DEVICE_A6_INDICATE_DATA_UUID)) {
                    ggbleDevice.parseA620Response(parser, value);
                } else if (uuid.equals(GGUUIDManager.DEVICE_A6_NOTIFY_DATA_UUID)) {
                    // A6 notify data is parsed big-endian, while realtime data below is set to
                    // little-endian; the other branches keep the parser's default order.
                    parser.setByteOrder(ByteOrder.BIG_ENDIAN);
                    ggbleDevice.parseA621Response(parser, value);
                } else if (uuid.equals(GGUUIDManager.DEVICE_A6_NOTIFY_ACK_UUID)) {
                    ggbleDevice.parseA625Response(parser, value);
                } else if (uuid.equals(GGUUIDManager.CONTROL_CLASS_CHARACTERISTIC_UUID)) {
                    ggbleDevice.parseFFF1Response(parser, value);
                } else if(uuid.equals(GGUUIDManager.PLX_CONTINUOUS_MEASUREMENT_CHARACTERISTIC_UUID)) {
                    // The pulse-oximeter measurement gets the raw callback arguments and does its
                    // own parsing.
                    ggbleDevice.onCharacteristicUpdate(peripheral, value, characteristic, status);
                } else if (uuid.equals(GGUUIDManager.DATA_CLASS_CHARACTERISTIC_UUID)) {
                    ggbleDevice.parseFFF2Response(parser, value);
                } else if (uuid.equals(GGUUIDManager.REALTIME_DATA_CHARACTERISTIC_UUID)) {
                    parser.setByteOrder(ByteOrder.LITTLE_ENDIAN);
                    ggbleDevice.parseFFF3Response(parser);
                }  else if (uuid.equals(GGUUIDManager.BATTERY_LEVEL_CHARACTERISTIC_UUID)) {
                    ggbleDevice.parseBatteryLevel(parser);
                    Logger.i(TAG, "Battery Level: %d", ggbleDevice.batteryLevel());
                } else if (uuid.equals(GGUUIDManager.PNP_ID_CHARACTERISTIC_UUID)) {
                    // The PnP ID is only logged and not stored on the device info.
                    Logger.i(TAG, "Received pnp: %s", parser.getStringValue(0));
                } else if (uuid.equals(GGUUIDManager.CHARACTERISTIC_UUID_BGM_READ) ) {
                    // The glucose read characteristic and the vendor thermometer B2 characteristic
                    // share parse3DD1Response. Standard temperature measurements share
                    // parseFFF1Response with the R4 control characteristic.
                    ggbleDevice.parse3DD1Response(parser, value);
                } else if (uuid.equals(GGUUIDManager.CHARACTERISTIC_UUID_AVITA_BT_THERMOMETER_B2)) {
                    ggbleDevice.parse3DD1Response(parser, value);
                } else if (uuid.equals(GGUUIDManager.TEMPERATURE_MEASUREMENT_CHARACTERISTIC_UUID)) {
                    ggbleDevice.parseFFF1Response(parser, value);
                }
            }
        }


        @Override
        public void onMtuChanged(BluetoothPeripheral peripheral, int mtu, GattStatus status) {
            Logger.i(TAG, "new MTU set: %d", mtu);
        }

        // Bonding events are only logged; pairDevice callers hear nothing about success or failure
        // from these four methods.
        @Override
        public void onBondingStarted(BluetoothPeripheral peripheral) {
            Logger.i("BTPeripheralCB", "onBondingStarted");
        }

        @Override
        public void onBondingSucceeded(BluetoothPeripheral peripheral) {
            Logger.i("BTPeripheralCB", "onBondingSucceeded");
        }

        @Override
        public void onBondingFailed(BluetoothPeripheral peripheral) {
            Logger.i("BTPeripheralCB", "onBondingFailed");
        }

        @Override
        public void onBondLost(BluetoothPeripheral peripheral) {
            Logger.i("BTPeripheralCB", "onBondLost");
        }

        // Stores the new signal strength. While the device is disconnected it is announced again
        // through onDeviceFound, so scan listeners see the fresh value.
        @Override
        public void onReadRemoteRssi(BluetoothPeripheral peripheral, int rssi, GattStatus status) {
            String macAddress = peripheral.getAddress().toUpperCase();
            if (deviceInfoList.containsKey(macAddress)) {
                GGDeviceInfo ggDeviceInfo = deviceInfoList.get(macAddress);
                if (ggDeviceInfo != null) {
                    ggDeviceInfo.setRssi(rssi);
                    if (scanCallback != null && ggDeviceInfo.getBleState() == GGBleState.GG_BLE_DISCONNECTED) {
                        scanCallback.onDeviceFound(ggDeviceInfo);
                    }
                }
            }
        }
    };

    // Callback for central
    private final BluetoothCentralManagerCallback bluetoothCentralManagerCallback = new BluetoothCentralManagerCallback() {

        // Only logged; callers are told about the connection later, once service discovery or the
        // device-info read completes.
        @Override
        public void onConnectedPeripheral(BluetoothPeripheral peripheral) {
            Logger.i(TAG, "connected to '%s'", peripheral.getName());
        }

        // Marks the info disconnected and tells the scan callback. The data callback is told only
        // if a device object already exists, and that object is left in deviceList, unlike on a
        // disconnect.
        @Override
        public void onConnectionFailed(BluetoothPeripheral peripheral, final HciStatus status) {
            Logger.e(TAG, "connection '%s' failed with status %s", peripheral.getName(), status);
            String macAddress = peripheral.getAddress().toUpperCase();
            if (deviceInfoList.containsKey(macAddress)){
                GGDeviceInfo ggDeviceInfo = deviceInfoList.get(macAddress);
                ggDeviceInfo.setBleState(GGBleState.GG_BLE_DISCONNECTED);
                if (scanCallback != null) {
                    scanCallback.onConnectionFailed(ggDeviceInfo);
                }
            }
            if (deviceList.containsKey(macAddress)) {
                GGBLEDevice ggbleDevice = deviceList.get(macAddress);
                if (dataCallback != null) {
                    dataCallback.onConnectionFailed(ggbleDevice);
                }
            }
        }

        // The device object is removed so the next service discovery builds or finds it again. The
        // info entry stays and only changes state, so the device can be announced again while
        // disconnected.
        @Override
        public void onDisconnectedPeripheral(final BluetoothPeripheral peripheral, final HciStatus status) {
            Logger.i(TAG, "disconnected '%s' with status %s", peripheral.getName(), status);
            String macAddress = peripheral.getAddress().toUpperCase();
            if (deviceInfoList.containsKey(macAddress)) {
                GGDeviceInfo ggDeviceInfo = deviceInfoList.get(macAddress);
                ggDeviceInfo.setBleState(GGBleState.GG_BLE_DISCONNECTED);
            }
            if (deviceList.containsKey(macAddress)) {
                GGBLEDevice ggbleDevice = deviceList.get(macAddress);
                deviceList.remove(macAddress);
                if (scanCallback != null) {
                    scanCallback.onDeviceDisconnect(ggbleDevice);
                }
                if (dataCallback != null) {
                    dataCallback.onDeviceDisconnect(ggbleDevice);
                }
            }
        }

        @Override
        public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) {
            Logger.i(TAG, "Found peripheral '%s':'%s'", peripheral.getName(), peripheral.getAddress());
            Logger.i("Mac", peripheral.getAddress());
            Logger.i("Name", peripheral.getName());
            String macAddress = peripheral.getAddress().toUpperCase();
            // The full raw advertisement payload, including any zero padding, which the loop below
            // skips.
            byte[] scanRecord = scanResult.getScanRecord().getBytes();
            GGDeviceInfo ggDeviceInfo;

            // An existing entry is reused so its connection state and pairing flag survive
            // repeated advertisements; only new addresses get a fresh GGDeviceInfo.
            if (deviceInfoList.containsKey(macAddress)) {
                ggDeviceInfo = deviceInfoList.get(macAddress);
            } else {
                ggDeviceInfo = new GGDeviceInfo();
                ggDeviceInfo.setMacAddress(macAddress);
                deviceInfoList.put(macAddress, ggDeviceInfo);
            }
            peripheralMap.put(macAddress, peripheral);

            // Split the advertisement record into its AD structures, keyed by AD type
            String deviceName =  peripheral.getName();
            // One entry per AD type; if the same type appears twice, the later structure
            // overwrites the earlier one.
            Map<BleGapAdType, byte[]> advData = new HashMap<BleGapAdType, byte[]>();

            int currentPos = 0;
            BluetoothBytesParser parser = new BluetoothBytesParser(scanRecord, ByteOrder.LITTLE_ENDIAN);
            // Each AD structure is a length byte, a type byte and length-1 data bytes: 02 01 06
            // gives type 0x01 with data {06}. Parsing stops on a zero length or when the declared
            // data runs past the end. The loop needs more than two bytes remaining from the last
            // stored position.
            while (currentPos + 2 < parser.getLength()) {
                int length = parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8);
                if (length < 1) {
                    break;
                }
                BleGapAdType type = BleGapAdType.fromValue(parser.getIntValue(BluetoothGattCharacteristic.FORMAT_UINT8));
                if (length - 1 > parser.getLength() - parser.getOffset()) {
                    break;
                }
                final byte[] typeData = parser.getByteArray(length - 1);
                advData.put(type, typeData);

                currentPos = parser.getOffset(); // Store our position for next iteration
                // Skip over rest of padding
                while (currentPos < parser.getLength()) {
                    if (parser.checkByte() != null && parser.checkByte() == 0x00) {
                        // Advance position if we keep finding 0's
                        currentPos++;
                        parser.setOffset(currentPos);
                    } else
                    {
                        break;
                    }
                }
            }
            // GGScanResult interprets the collected AD structures; its name, identifier, type,
            // protocol and manufacturer data drive the rest of this method.
            GGScanResult ggScanResult = new GGScanResult(advData, macAddress);
            byte[] data = ggScanResult.getManufacturerData();
            // For this one local name the address from the scan result is not written, and the
            // info keeps the earlier value.
            if(!ggScanResult.getLocalName().equals("gG-RPM 0040"))
                ggDeviceInfo.setMacAddress(ggScanResult.getMACAddress());
            // Identifier and type are set for every protocol first; the protocol branches below
            // may overwrite the identifier and address from manufacturer data.
            ggDeviceInfo.setBroadcastID(ggScanResult.getIdentifier());
            ggDeviceInfo.setDeviceType(ggScanResult.getDeviceType());
            GGDeviceProtocolType protocolType = ggScanResult.getProtocolType();
            ggDeviceInfo.setProtocolType(protocolType);
            switch (protocolType) {
                case GG_DEVICE_PROTOCOL_A3:
                    // A3 Handler
                    if (ggDeviceInfo != null) {
                        String advName = ggScanResult.getLocalName();
                        // The first character of the local name sets the pairing flag: '0' clears
                        // it, '1' sets it, and anything else leaves it unchanged. An empty name
                        // skips the identifier and name updates, but the discovery time is still
                        // set.
                        if (advName.length() >= 1) {
                            if (advName.charAt(0) == '0')
                                ggDeviceInfo.setIsInPairingMode(false);
                            else if (advName.charAt(0) == '1')
                                ggDeviceInfo.setIsInPairingMode(true);
                            ggDeviceInfo.setBroadcastID(ggScanResult.getIdentifier());
                            ggDeviceInfo.setDeviceName(ggScanResult.getName());
                        }
                        ggDeviceInfo.setDiscoveryTime(Utils.getCurrentTime());
                    }
                    break;
                case GG_DEVICE_PROTOCOL_A6:
                    // A6 Handle
                    if (ggDeviceInfo != null && data != null && data.length >= 11 ) {
                        ggDeviceInfo.setRegistrationStatus(GGRegistrationStatus.fromValue(data[4]));
                        String broadcastID = String.format("%02X%02X%02X%02X%02X%02X", data[5], data[6], data[7], data[8], data[9], data[10]);
                        ggDeviceInfo.setBroadcastID(broadcastID.toUpperCase());
                        String MAC = String.format("%02X:%02X:%02X:%02X:%02X:%02X", data[5], data[6], data[7], data[8], data[9], data[10]);
                        // The company ID is compared case-insensitively. For a match, the key is
                        // the hex of the prefix string's bytes followed by the broadcast
                        // identifier, all upper-cased.
                        if(ggScanResult.getCompanyId().equalsIgnoreCase("AE12")) {
                            // set encryption key from the key prefix and broadcastID
                            String keyPrefix = "<ENCRYPTION_KEY_PREFIX>";
                            byte[] key = keyPrefix.getBytes();
                            ggDeviceInfo.setEncryptionKey((Utils.byteArrayToHexString(key) + broadcastID).toUpperCase());
                        }
                        ggDeviceInfo.setDeviceName(deviceName);
                        if(!ggScanResult.getLocalName().equals("gG-RPM 0040"))
                            ggDeviceInfo.setMacAddress(MAC);
                        ggDeviceInfo.setDiscoveryTime(Utils.getCurrentTime());
                        // Each A6 advertisement resets the measure value to 0.
                        ggDeviceInfo.setMeasureValue(0);
                    }
                    break;
                case GG_DEVICE_PROTOCOL_R4:
                    if (ggDeviceInfo != null) {
                        // For R4, byte 0 is the battery level and bytes 1 to 6 give the identifier
                        // and address. Byte 7 is a flag bitmap and byte 8 the user count, read
                        // unsigned with & 0xFF, so 0xFF counts as 255.
                        if (data != null && data.length >= 7) {
                            ggDeviceInfo.setBatteryLevel(data[0]);
                            String broadcastID = String.format("%02X%02X%02X%02X%02X%02X", data[1], data[2], data[3], data[4], data[5], data[6]);
                            ggDeviceInfo.setBroadcastID(broadcastID.toUpperCase());
                            String MAC = String.format("%02X:%02X:%02X:%02X:%02X:%02X", data[1], data[2], data[3], data[4], data[5], data[6]);
                            ggDeviceInfo.setMacAddress(MAC);
                        }
                        if (data != null && data.length >= 9) {
                            // Sign extension of the byte does not matter, since only bits 0x01 to
                            // 0x40 are tested. Bitmap 0x35 gives: pounds (a low bit set),
                            // impedance OFF (0x04 set, inverted), heart rate ON (0x08 clear),
                            // Wi-Fi connected (0x10), start animation ON (0x20), end animation OFF
                            // (0x40 clear).
                            int bleBitmap = data[7];
                            ggDeviceInfo.setUserCount(data[8] & 0xFF);
                            int impedanceStatus = bleBitmap & 0x04;
                            int heartStatus = bleBitmap & 0x08;
                            int wifiStatus = bleBitmap & 0x10;
                            int startAni = bleBitmap & 0x20;
                            int endAni = bleBitmap & 0x40;
                            ggDeviceInfo.setDeviceUnit((bleBitmap & 0x03) > 0 ? WeightUnit.WEIGHT_POUNDS : WeightUnit.WEIGHT_KILOGRAMS);
                            ggDeviceInfo.setImpedanceMeasurementState(impedanceStatus > 0 ? GGSwitchState.GG_SWITCH_STATE_OFF : GGSwitchState.GG_SWITCH_STATE_ON);
                            ggDeviceInfo.setHeartRateMeasurementState(heartStatus > 0 ? GGSwitchState.GG_SWITCH_STATE_OFF : GGSwitchState.GG_SWITCH_STATE_ON);
                            ggDeviceInfo.setWifiSetupState(wifiStatus > 0 ? GGWifiState.GG_WIFI_STATE_CONNECTED : GGWifiState.GG_WIFI_STATE_NOT_CONNECTED);
                            ggDeviceInfo.setStartAnimationState(startAni > 0 ? GGSwitchState.GG_SWITCH_STATE_ON : GGSwitchState.GG_SWITCH_STATE_OFF);
                            ggDeviceInfo.setEndAnimationState(endAni > 0 ? GGSwitchState.GG_SWITCH_STATE_ON : GGSwitchState.GG_SWITCH_STATE_OFF);
                        }
                        ggDeviceInfo.setDeviceName(deviceName);
                        // R4 devices are always marked as in pairing mode, whatever the
                        // advertisement holds.
                        ggDeviceInfo.setIsInPairingMode(true);
                    }
                    break;
                case GG_DEVICE_PROTOCOL_TK_BGM:
                    if (ggDeviceInfo != null) {
                        ggDeviceInfo.setDeviceName(ggScanResult.getName());
                        // The blood glucose layout keeps the identifier and address in bytes 2 to
                        // 7, so at least 8 bytes are needed.
                        if (data != null && data.length >= 8) {
                            String broadcastID = String.format("%02X%02X%02X%02X%02X%02X", data[2], data[3], data[4], data[5], data[6], data[7]);
                            ggDeviceInfo.setBroadcastID(broadcastID.toUpperCase());
                            String MAC = String.format("%02X:%02X:%02X:%02X:%02X:%02X", data[2], data[3], data[4], data[5], data[6], data[7]);
                            ggDeviceInfo.setMacAddress(MAC);
                        }
                    }
                    break;
                case GG_DEVICE_PROTOCOL_OPEN:
                    if (ggDeviceInfo != null) {
                        // The open protocol takes address, identifier and name directly from the
                        // scan result, with no manufacturer-data layout.
                        ggDeviceInfo.setMacAddress(ggScanResult.getMACAddress());
                        ggDeviceInfo.setBroadcastID(ggScanResult.getIdentifier());
                        ggDeviceInfo.setDeviceName(ggScanResult.getName());
                    }
                    break;
                default:
                    Logger.e("Protocol", "Unknown protocol type discovered");
                    break;
            }

            // Announced only while disconnected and once a device type is known. Connecting or
            // connected devices are not re-reported, and advertisements with an unset type are
            // never passed on.
            if (scanCallback != null && ggDeviceInfo.getBleState() == GGBleState.GG_BLE_DISCONNECTED && ggDeviceInfo.getDeviceType() != GGBLEDeviceType.GG_DEVICE_UNSET) {
                scanCallback.onDeviceFound(ggDeviceInfo);
            }

        }

        // STATE_ON restarts scanning with the stored scan callback. Disconnecting and turning off
        // disconnect every device object. Each known state is forwarded to the scan callback as
        // the matching adapter state, and any other value only clears the scanning flag.
        @Override
        public void onBluetoothAdapterStateChanged(int state) {
            Logger.i(TAG, "bluetooth adapter changed state to %d", state);
            switch (state) {
                case BluetoothAdapter.STATE_ON:
                    // Must be cleared before startScan, which returns early while the flag is set.
                    isScanning = false;
                    startScan(scanCallback);
                    if (scanCallback != null) {
                        scanCallback.onBLEAdapterStateChanged(GGBluetoothAdapterState.GG_BLUETOOTH_ADAPTER_ON);
                    }
                    break;
                case BluetoothAdapter.STATE_DISCONNECTED:
                    if (scanCallback != null) {
                        scanCallback.onBLEAdapterStateChanged(GGBluetoothAdapterState.GG_BLUETOOTH_ADAPTER_DISCONNECTED);
                    }
                    break;
                case BluetoothAdapter.STATE_DISCONNECTING:
                    // Disconnect all devices
                    for(GGBLEDevice ggbleDevice: deviceList.values()) {
                        if (ggbleDevice != null)
                            ggbleDevice.disconnect();
                    }
                    if (scanCallback != null) {
                        scanCallback.onBLEAdapterStateChanged(GGBluetoothAdapterState.GG_BLUETOOTH_ADAPTER_DISCONNECTING);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_OFF:
                    // Disconnect all devices
                    for(GGBLEDevice ggbleDevice: deviceList.values()) {
                        if (ggbleDevice != null)
                            ggbleDevice.disconnect();
                    }
                    if (scanCallback != null) {
                        scanCallback.onBLEAdapterStateChanged(GGBluetoothAdapterState.GG_BLUETOOTH_ADAPTER_TURNING_OFF);
                    }
                    break;
                case BluetoothAdapter.STATE_OFF:
                    if (scanCallback != null) {
                        scanCallback.onBLEAdapterStateChanged(GGBluetoothAdapterState.GG_BLUETOOTH_ADAPTER_OFF);
                    }
                    break;
                case BluetoothAdapter.STATE_CONNECTED:
                    if (scanCallback != null) {
                        scanCallback.onBLEAdapterStateChanged(GGBluetoothAdapterState.GG_BLUETOOTH_ADAPTER_CONNECTED);
                    }
                    break;
                case BluetoothAdapter.STATE_CONNECTING:
                    if (scanCallback != null) {
                        scanCallback.onBLEAdapterStateChanged(GGBluetoothAdapterState.GG_BLUETOOTH_ADAPTER_CONNECTING);
                    }
                    break;
                case BluetoothAdapter.STATE_TURNING_ON:
                    if (scanCallback != null) {
                        scanCallback.onBLEAdapterStateChanged(GGBluetoothAdapterState.GG_BLUETOOTH_ADAPTER_TURNING_ON);
                    }
                    break;
                default:
                    isScanning = false;
                    break;
            }
        }

        @Override
        public void onScanFailed(ScanFailure scanFailure) {
            Logger.i(TAG, "scanning failed with error %s", scanFailure);
            // Clearing the flag lets the next startScan call try again instead of being ignored.
            isScanning = false;
        }
    };


    /**
     * License Manager Handler
     * @param license license key naming the SDK namespace
     * @return Result Type
     */
    synchronized public static GGResultType setLicenseKey(String license) {
        namespace = GGSDKNamespaceType.fromValue(license);
        // Always reports GG_OK, whatever namespace fromValue produced from the key.
        return GGResultType.GG_OK;
    }


    /**
     * getInstance
     * @param context Context handler: specify the context to launch
     * @param handler Handler on which callbacks are posted
     * @return instance
     */
    synchronized public static BluetoothHandler getInstance(Context context, Handler handler) {
        // Arguments of later calls are ignored; the context and handler of the first call stay for
        // the life of the process.
        if (instance == null) {
            // The application context is stored in place of the caller's context, so the singleton
            // does not keep a shorter-lived context reachable.
            instance = new BluetoothHandler(context.getApplicationContext(), handler);
        }
        return instance;
    }

    private BluetoothHandler(Context context, Handler handler) {
        // Without an earlier setLicenseKey call, the RPM namespace is used for all scans.
        if (namespace == GGSDKNamespaceType.GG_SDK_NAMESPACE_UNSET) {
            // default to the RPM namespace if the user didn't set a license key
            namespace = GGSDKNamespaceType.GG_SDK_NAMESPACE_RPM;
        }

        // Both throw NullPointerException with the given message when null, so construction fails
        // before any Bluetooth object is made.
        this.context  = Objects.requireNonNull(context, "no valid context provided");
        this.callBackHandler = Objects.requireNonNull(handler, "no valid handler provided");

        // Central events and the delayed scan start both run on this main-looper handler.
        this.handler =  new Handler(Looper.getMainLooper());
        this.central =  new BluetoothCentralManager(context, bluetoothCentralManagerCallback, this.handler);
        central.enableLogging();

        central.startPairingPopupHack();
        // stop scanning
        isScanning = false;
    }

    /**
     * Start Scan
     */
    @Override
    public void startScan(GGIScanCallback scanCallback) {
        // While a scan is active the call returns at once, and the callback passed in is not
        // stored; the earlier one stays.
        if (isScanning) {
            return;
        }
        this.scanCallback = scanCallback;
        // Scan for peripherials with a certain service UUIDs
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isScanning = true;
                // Only peripherals advertising one of the namespace's service UUIDs are reported.
                central.scanForPeripheralsWithServices(GGUUIDManager.getServiceUUIDof(namespace));
            }
        }, 100);
    }

    /**
     * Stop scan BLE device
     */
    @Override
    public void stopScan() {
        central.stopScan();
        isScanning = false;
    }

    /**
     * For connection pairing
     * @param ggDeviceInfo GGDeviceInfo
     * @param dataCallback GGIReceiveDataCallback
     * @return Result Type
     */
    public GGResultType pairDevice(GGDeviceInfo ggDeviceInfo, GGIReceiveDataCallback dataCallback) {
        // The address from the given info must be a key in both the info and peripheral maps, or
        // GG_NOT_FOUND_ERROR is returned before any other change.
        String macAddress = ggDeviceInfo.getMacAddress();
        if (!deviceInfoList.containsKey(macAddress)) {
            return GGResultType.GG_NOT_FOUND_ERROR;
        }

        if (!peripheralMap.containsKey(macAddress)) {
            return GGResultType.GG_NOT_FOUND_ERROR;
        }

        BluetoothPeripheral peripheral = peripheralMap.get(macAddress);
        // Replaces the data callback used for every device registered after this point, not only
        // the one being paired.
        this.dataCallback = dataCallback;
        central.createBond(peripheral, peripheralCallback);
        return GGResultType.GG_OK;
    }

    /**
     * Connecting BLE device needs to know macAddress and callback
     * @param deviceInfo GGDeviceInfo
     * @param dataCallback GGIReceiveDataCallback
     * @return Result Type
     */
    @Override
    public GGResultType connectDevice(GGIDeviceInfo deviceInfo, GGIReceiveDataCallback dataCallback) {
        // Requires a GGDeviceInfo instance; the cast throws ClassCastException for other
        // GGIDeviceInfo types. The state is set to connecting before the lookups, so it stays so
        // when GG_NOT_FOUND_ERROR is returned.
        GGDeviceInfo ggDeviceInfo = (GGDeviceInfo) deviceInfo;
        ggDeviceInfo.setBleState(GGBleState.GG_BLE_CONNECTING);
        String macAddress = ggDeviceInfo.getMacAddress();
        if (!deviceInfoList.containsKey(macAddress)) {
            return GGResultType.GG_NOT_FOUND_ERROR;
        }

        if (!peripheralMap.containsKey(macAddress) ) {
            return GGResultType.GG_NOT_FOUND_ERROR;
        }

        BluetoothPeripheral peripheral = peripheralMap.get(macAddress);
        this.dataCallback = dataCallback;
        // Auto-connectable devices use the central's auto-connect path; others get a direct
        // connection attempt. Both use peripheralCallback.
        if (ggDeviceInfo.getIsAutoConnectable()) {
            central.autoConnectPeripheral(peripheral, peripheralCallback);
        } else {
            central.connectPeripheral(peripheral, peripheralCallback);
        }

        return GGResultType.GG_OK;
    }


    // The user needs to disconnect the device at the appropriate time
    public GGResultType disconnectDevices() {
        // Each device stops its live data before disconnecting. Then all three maps are emptied,
        // so connectDevice returns GG_NOT_FOUND_ERROR until the device is discovered again.
        for(GGBLEDevice ggbleDevice: deviceList.values()) {
            if (ggbleDevice != null) {
                ggbleDevice.unsubscribeToLiveData();
                ggbleDevice.disconnect();
            }
        }

        return clearDeviceList();
    }

    /**
     * Empties the info, device and peripheral maps together so their shared keys stay consistent;
     * the stored callbacks are kept.
     */
    protected GGResultType clearDeviceList() {
        deviceInfoList.clear();
        deviceList.clear();
        peripheralMap.clear();
        return GGResultType.GG_OK;
    }
}
