/*
 * Adapts Bluetooth SDK events to the plugin's shared state and response callbacks, all of which
 * live in the companion of GGBluetoothSDKHelper. Connection events update the `devices` map keyed
 * by broadcast ID and start account setup. Account acknowledgements then report the pairing
 * outcome and trigger a data sync. Measurements, history, Wi-Fi, log and user-list events are
 * converted into plugin models and passed to whichever nullable callback is currently set. The
 * callbacks are one-shot fields that some handlers set to null after use, and several handlers
 * require the device to be in `devices` already, because `getValue` throws for an unknown
 * broadcast ID.
 */
package com.quanonor.plugin.bluetooth.helper

import com.google.gson.Gson
import com.quanonor.ggbluetoothsdk.external.Utils
import com.quanonor.ggbluetoothsdk.external.callbacks.GGReceiveDataCallback
import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A3
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A6
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType.GG_DEVICE_PROTOCOL_R4
import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType
import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType.GG_BODY_METRICS_MEASUREMENT
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType.GG_OPERATION_ACCOUNT_CREATION
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType.GG_OPERATION_CLEAR_ALL_DATA
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType.GG_OPERATION_CLEAR_HISTORY_DATA
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType.GG_OPERATION_CLEAR_SETTINGS_DATA
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType.GG_OPERATION_CLEAR_USER_ACCOUNT_DATA
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType.GG_OPERATION_CLEAR_WIFI_NETWORK_DATA
import com.quanonor.ggbluetoothsdk.external.enums.GGOperationType.GG_OPERATION_SET_SESSION_IMPEDANCE_SWITCH
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState.GG_SWITCH_STATE_ON
import com.quanonor.ggbluetoothsdk.external.enums.GGThermometerErrorCode
import com.quanonor.ggbluetoothsdk.external.enums.GGWifiState
import com.quanonor.ggbluetoothsdk.external.enums.TemperatureUnit
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo
import com.quanonor.ggbluetoothsdk.external.models.GGDeviceLogInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIBloodPressureInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIBodyMetricsInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIMeasurementInfo
import com.quanonor.ggbluetoothsdk.external.models.GGWifiInfo
import com.quanonor.plugin.bluetooth.enum_.ConnectionStatus
import com.quanonor.plugin.bluetooth.enum_.ScanResponseType
import com.quanonor.plugin.bluetooth.enum_.UserCreationResponseType
import com.quanonor.plugin.bluetooth.enum_.UserDeletionResponseType
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.addUserAccount
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.appType
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.checkDeviceAlreadyPaired
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.clearDataCallback
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.deviceLogCallBack
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.deviceLogs
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.devices
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.getDeviceByBroadcastId
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.handleOnConnectionFailed
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.handleUpdateProfileResponse
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.isDeviceSkipped
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.isPairingStarted
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.log
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.pairedDevices
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.respondDeviceEntryCallback
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.respondPairingCallback
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.sameSKUpairedMonitors
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.sendDeviceInfo
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.shouldReplaceUser
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.userCreationCallBack
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.userDeletionCallBack
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.userListCallBack
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.userUpdateCallBack
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.wifiCancelCallBack
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.wifiListCallBack
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.wifiMacCallBack
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.wifiSSIDCallBack
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper.Companion.wifiSetupCallBack
import com.quanonor.plugin.bluetooth.model.DeviceLog
import com.quanonor.plugin.bluetooth.model.GGBPMEntry
import com.quanonor.plugin.bluetooth.model.GGBTDevice
import com.quanonor.plugin.bluetooth.model.GGBTUser
import com.quanonor.plugin.bluetooth.model.GGDeviceLogResponse
import com.quanonor.plugin.bluetooth.model.GGEntry
import com.quanonor.plugin.bluetooth.model.GGScaleUserResponse
import com.quanonor.plugin.bluetooth.model.GGWifiResponse
import com.quanonor.plugin.bluetooth.model.GGWifiSetupResponse

import java.util.ArrayList

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Every override runs on the SDK's callback path and reports back only through the helper's
 * companion members; the class itself holds no state.
 */
class DataCallback : GGReceiveDataCallback() {
    override fun onReceiveTemperatureUnit(
        result: GGResultType,
        bleDevice: GGIBLEDevice,
        temperatureUnit: TemperatureUnit,
    ): GGResultType {
        // The unit is ignored and the event is simply acknowledged as OK.
        return GGResultType.GG_OK
    }

    override fun onReceiveMuteMode(
        result: GGResultType,
        device: GGIBLEDevice,
        switchState: GGSwitchState,
    ): GGResultType {
        TODO("Not yet implemented")
    }

    override fun onReceiveThermometerErrorCode(
        result: GGResultType,
        device: GGIBLEDevice,
        errorCode: GGThermometerErrorCode,
    ): GGResultType {
        TODO("Not yet implemented")
    }

    override fun onConnectionFailed(bleDevice: GGIBLEDevice): GGResultType {
        // The base handler runs first, and then the failure is passed to the shared helper with
        // the device info, which carries the MAC and broadcast ID.
        super.onConnectionFailed(bleDevice)
        log("Device Connection Failed ${bleDevice.deviceInfo.macAddress}")
        handleOnConnectionFailed(ggiDeviceInfo = bleDevice.deviceInfo)
        return GGResultType.GG_OK
    }

    override fun onDeviceConnect(ggBLEDevice: GGIBLEDevice): GGResultType {
        super.onDeviceConnect(ggBLEDevice)
        val deviceInfo: GGIDeviceInfo = ggBLEDevice.deviceInfo
        log("Device Connected ${deviceInfo.macAddress}")
        val deviceBroadcastId = deviceInfo.broadcastId
        // getValue throws NoSuchElementException when the broadcast ID is not tracked, so the
        // device must already be in `devices` before the SDK reports a connection; this line sits
        // outside the try block, so that exception is not caught below.
        var connectedDevice = devices.getValue(deviceBroadcastId)
        connectedDevice.bleDevice = ggBLEDevice
        connectedDevice.connectionStatus = ConnectionStatus.CONNECTED
        // The entry is written back under the same key so the map holds the live BLE handle and
        // the CONNECTED status.
        devices[deviceBroadcastId] = connectedDevice
        val pairedDevice = checkDeviceAlreadyPaired(deviceInfo)
        if (deviceInfo.protocolType == GG_DEVICE_PROTOCOL_A3) {
            // A3 devices take the password stored with their paired record, falling back to an
            // empty string when the device has never been paired.
            deviceInfo.password = pairedDevice?.password ?: ""
        }
        if (connectedDevice.existingDevice) {
            // A device flagged as existing is announced as KNOWN_DEVICE before account setup
            // starts; a null conversion skips the notification.
            CommonHelper.convertToDeviceDetail(deviceInfo)?.let {
                respondDeviceEntryCallback(ScanResponseType.KNOWN_DEVICE, it)
            }
        }
        try {
            // Normalises a null token to a non-null string, which is what makes the `!!` in the
            // addUserAccount call below unable to throw.
            connectedDevice.token = connectedDevice.token ?: ""
            // The user slot is resolved in priority order: the paired record, then the tracked
            // device, then 0. Paired userNumber 2 wins over a tracked 1; with both null the result
            // is 0.
            val userNumber: Int = pairedDevice?.userNumber ?: connectedDevice.userNumber ?: 0
            // A3 monitors match on MAC alone, while other protocols must also match the tracked
            // user number; the A3-only branch below therefore relies on the looser match.
            val sameSkuMonitor: GGBTDevice? = if (deviceInfo.protocolType == GG_DEVICE_PROTOCOL_A3) {
                sameSKUpairedMonitors.firstOrNull {
                    it.macAddress == deviceInfo.macAddress
                }
            } else {
                sameSKUpairedMonitors.firstOrNull {
                    it.macAddress == deviceInfo.macAddress && it.userNumber == connectedDevice.userNumber
                }
            }
            // Duplicate checks happen only when all four conditions hold: pairing is in progress,
            // a same-SKU monitor with this MAC exists, appType equals the literal checked here,
            // and replacement was not requested. In every other case the user account is added
            // directly.
            if (isPairingStarted && sameSkuMonitor != null && appType == "BALANCE_HEALTH" && !shouldReplaceUser) {
                if (sameSkuMonitor.userNumber == connectedDevice.userNumber) {
                    // For example, a stored monitor with user 1 and a tracked device with user 1
                    // give DEVICE_EXISTS_WITH_SAME_USER. An A3 pair with users 1 and 2 falls to
                    // the next branch.
                    respondPairingCallback(UserCreationResponseType.DEVICE_EXISTS_WITH_SAME_USER)
                } else if (deviceInfo.protocolType == GG_DEVICE_PROTOCOL_A3 &&
                    sameSkuMonitor.userNumber != connectedDevice.userNumber
                ) {
                    respondPairingCallback(UserCreationResponseType.DEVICE_EXISTS_WITH_DIFFERENT_USER)
                } else {
                    // Returning GG_FAIL here skips both the account creation and the final GG_OK.
                    return GGResultType.GG_FAIL
                }
            } else {
                // Account creation continues asynchronously; its result arrives in
                // onReceiveAccountConfig and onReceiveAcknowledgement.
                addUserAccount(connectedDevice.token!!, userNumber, ggBLEDevice, pairedDevice?.preference)
            }
        } catch (e: Exception) {
            // Any exception during account setup is turned into a DEVICE_CONNECTION_FAILED entry,
            // and the method still returns GG_OK.
            CommonHelper.convertToDeviceDetail(deviceInfo)?.let {
                respondDeviceEntryCallback(ScanResponseType.DEVICE_CONNECTION_FAILED, it)
            }
        }
        return GGResultType.GG_OK
    }

    override fun onDeviceDisconnect(bleDevice: GGIBLEDevice): GGResultType {
        super.onDeviceDisconnect(bleDevice)
        log("Device Disconnected")
        // Only tracked devices have their status flipped; untracked ones are left out of the map
        // rather than added.
        if (devices.containsKey(bleDevice.deviceInfo.broadcastId)) {
            var disconnectedDevice = devices.getValue(bleDevice.deviceInfo.broadcastId)
            disconnectedDevice.connectionStatus = ConnectionStatus.DISCONNECTED
            devices[bleDevice.deviceInfo.broadcastId] = disconnectedDevice
        }
        // The disconnect notification is sent whether or not the device was tracked.
        CommonHelper.convertToDeviceDetail(bleDevice.deviceInfo)?.let {
            respondDeviceEntryCallback(ScanResponseType.DEVICE_DISCONNECTED, it)
        }
        return GGResultType.GG_OK
    }

    override fun onReceiveDeviceInfo(
        result: GGResultType,
        device: GGIBLEDevice,
        deviceInfo: GGIDeviceInfo,
    ): GGResultType {
        log("Device info received")
        // The device handle is forwarded, and the shared helper builds the report from it.
        sendDeviceInfo(device)
        return GGResultType.GG_OK
    }

    override fun onReceiveOnlineAccountConfig(
        result: GGResultType,
        device: GGIBLEDevice,
        onlineAccountConfigStatusCode: Int,
    ) {
        // Only the base handler runs and a log line is written; no pairing callback is triggered
        // here.
        super.onReceiveOnlineAccountConfig(result, device, onlineAccountConfigStatusCode)
        log("Device Added")
    }

    override fun onReceiveDeviceLog(result: GGResultType, bleDevice: GGIBLEDevice, log: String) {
        super.onReceiveDeviceLog(result, bleDevice, log)
        // Each raw log chunk is acknowledged before it is stored, whatever the result code.
        bleDevice.acknowledgeLogRawDataReceived()
        // Chunks from every device accumulate in the shared list; nothing here clears it between
        // transfers.
        deviceLogs.add(DeviceLog(bleDevice.deviceInfo.macAddress, log))
        if (result == GGResultType.GG_OK) {
            // The callback fires only on GG_OK and gets a snapshot copy of all accumulated
            // entries, so later additions do not change a list that was already delivered.
            deviceLogCallBack?.invoke(
                GGDeviceLogResponse(
                    logs = deviceLogs.toList(),
                )
            )
        }
    }

    override fun onReceiveDeviceLogUpdate(
        result: GGResultType,
        device: GGIBLEDevice,
        deviceLogInfo: GGDeviceLogInfo
    ) {
        super.onReceiveDeviceLogUpdate(result, device, deviceLogInfo)
        // Progress is only logged, together with the whole accumulated list; no callback is
        // invoked.
        log("Log percent - ${deviceLogInfo.receivedPercentage} $deviceLogs")
    }

    override fun onReceiveLiveMeasurement(
        result: GGResultType,
        device: GGIBLEDevice,
        measurementInfo: GGIMeasurementInfo,
    ): GGResultType {
        super.onReceiveLiveMeasurement(result, device, measurementInfo)
        // The unchecked cast throws ClassCastException for non-body-metrics data. Only readings
        // with a positive weight notify, so a 0.0 reading is dropped.
        if ((measurementInfo as GGIBodyMetricsInfo).weight > 0f) {
            // Launching on GlobalScope lets this SDK callback return without waiting for the
            // notification to finish.
            GlobalScope.launch { notifyLiveDataSuccess() }
        }
        return GGResultType.GG_OK
    }

    override fun onReceiveAccountConfig(
        result: GGResultType,
        device: GGIBLEDevice,
        accountConfigStatusCode: Int,
    ) {
        super.onReceiveAccountConfig(result, device, accountConfigStatusCode)
        log("Device Added - $accountConfigStatusCode")
        // The status code drives the pairing outcome: 0 goes on to add the online account, 1 and
        // 245 both report MEMORY_FULL, 244 reports INPUT_DATA_ERROR, and 255 or any other value
        // reports CREATION_FAILED.
        when (accountConfigStatusCode) {
            0 -> {
                // The online-account result later arrives in onReceiveOnlineAccountConfig.
                device.addOnlineAccount()
            }

            1 -> {
                respondPairingCallback(UserCreationResponseType.MEMORY_FULL)
            }

            244 -> {
                respondPairingCallback(UserCreationResponseType.INPUT_DATA_ERROR)
            }

            245 -> {
                respondPairingCallback(UserCreationResponseType.MEMORY_FULL)
            }

            255 -> {
                respondPairingCallback(UserCreationResponseType.CREATION_FAILED)
            }

            else -> {
                respondPairingCallback(UserCreationResponseType.CREATION_FAILED)
            }
        }
    }

    override fun onReceiveAcknowledgement(
        result: GGResultType,
        device: GGIBLEDevice,
        operation: GGOperationType,
    ): GGResultType {
        super.onReceiveAcknowledgement(result, device, operation)
        // Only account creation, the clear-data operations and the session impedance switch are
        // handled; every other acknowledgement is ignored and returns GG_OK.
        when (operation) {
            GG_OPERATION_ACCOUNT_CREATION -> {
                log("Device Added")
                when (result) {
                    GGResultType.GG_OK -> {
                        // The success path runs in this order: report completion, subscribe to
                        // live data for two app types, announce DEVICE_CONNECTED, refresh device
                        // info, notify profile listeners, drop the creation callback, then sync.
                        respondPairingCallback(UserCreationResponseType.CREATION_COMPLETED)
                        if (appType == "WEIGHT_GURUS" || appType == "SMART_BABY") {
                            device.subscribeToLiveData()
                        }
                        // getValue throws if the device was removed from `devices` between connect
                        // and acknowledgement.
                        val trackedDevice = devices.getValue(device.deviceInfo.broadcastId)
                        CommonHelper.convertToDeviceDetail(trackedDevice.ggDevice)?.let {
                            respondDeviceEntryCallback(ScanResponseType.DEVICE_CONNECTED, it)
                        }
                        sendDeviceInfo(device)
                        userUpdateCallBack?.invoke(true)
                        handleUpdateProfileResponse("true")
                        // Clearing the field makes the creation callback one-shot for this
                        // pairing.
                        userCreationCallBack = null
                        // Hex selector passed to syncData; stays null when no selector applies
                        var syncUserData: String? = null
                        when (appType) {
                            "WEIGHT_GURUS" -> {
                                if (trackedDevice.token != null) {
                                    // For this app type the device's own token is the sync
                                    // selector; a null token leaves the selector null.
                                    syncUserData = trackedDevice.token
                                }
                            }

                            "BALANCE_HEALTH" -> {
                                val paired = pairedDevices.find { it.broadcastId == device.deviceInfo.broadcastId }
                                // A selector is chosen only for A6 devices that have a paired
                                // record; A3 devices and unpaired devices sync with an empty
                                // selector.
                                if (paired != null && trackedDevice.ggDevice.protocolType == GG_DEVICE_PROTOCOL_A6) {
                                    if (paired.syncAllData == true) {
                                        // When syncAllData is true the mapping is swapped, so user
                                        // 2 gives "01" and user 1 gives "02". Otherwise user 1
                                        // gives "01" and user 2 gives "02". Any other user number
                                        // leaves the selector null.
                                        when (trackedDevice.userNumber) {
                                            2 -> syncUserData = "01"
                                            1 -> syncUserData = "02"
                                        }
                                    } else {
                                        when (trackedDevice.userNumber) {
                                            1 -> syncUserData = "01"
                                            2 -> syncUserData = "02"
                                        }
                                    }
                                }
                            }
                        }
                        if (syncUserData != null) {
                            // The hex selector string is converted to bytes through the SDK Utils
                            // before it is sent.
                            device.syncData(Utils.hexStringToByteArray(syncUserData))
                        } else {
                            // With no selector an empty array is sent, so syncData is still called
                            // on every successful creation.
                            device.syncData(byteArrayOf())
                        }
                    }

                    GGResultType.GG_INPUT_DATA_ERROR -> {
                        respondPairingCallback(UserCreationResponseType.INPUT_DATA_ERROR)
                    }

                    GGResultType.GG_DIFFERENT_USER -> {
                        respondPairingCallback(UserCreationResponseType.DIFFERENT_USER)
                    }

                    GGResultType.GG_MEMORY_FULL_ERROR -> {
                        respondPairingCallback(UserCreationResponseType.MEMORY_FULL)
                        // The device-entry callback fires only for an already-paired device;
                        // otherwise the pairing callback alone reports the error.
                        if (checkDeviceAlreadyPaired(device.deviceInfo) != null) {
                            CommonHelper.convertToDeviceDetail(device.deviceInfo)?.let {
                                respondDeviceEntryCallback(ScanResponseType.DEVICE_MEMORY_FULL, it)
                            }
                        } else {
                            log("paired device is not found")
                        }
                    }

                    GGResultType.GG_DUPLICATE_USER_ERROR -> {
                        respondPairingCallback(UserCreationResponseType.DUPLICATE_USER_ERROR)
                        if (checkDeviceAlreadyPaired(device.deviceInfo) != null) {
                            CommonHelper.convertToDeviceDetail(device.deviceInfo)?.let {
                                respondDeviceEntryCallback(ScanResponseType.DEVICE_DUPLICATE_USER, it)
                            }
                        } else {
                            log("paired device is not found")
                        }
                    }

                    GGResultType.GG_USER_SELECTION_IN_PROGRESS -> {
                        // The profile listener receives the enum's string form rather than a
                        // "true" or "false" string.
                        handleUpdateProfileResponse(
                            result = UserCreationResponseType.USER_SELECTION_IN_PROGRESS.toString()
                        )
                        respondPairingCallback(UserCreationResponseType.USER_SELECTION_IN_PROGRESS)
                    }

                    else -> {
                        // Any result not matched above counts as a failed profile update and a
                        // failed creation.
                        handleUpdateProfileResponse("false")
                        respondPairingCallback(UserCreationResponseType.CREATION_FAILED)
                    }
                }
            }

            GG_OPERATION_CLEAR_ALL_DATA, GG_OPERATION_CLEAR_USER_ACCOUNT_DATA, GG_OPERATION_CLEAR_HISTORY_DATA,
            GG_OPERATION_CLEAR_WIFI_NETWORK_DATA, GG_OPERATION_CLEAR_SETTINGS_DATA,
            -> {
                // The callback receives "Success" for any result code of these five operations and
                // is then cleared, so one request gets exactly one answer.
                clearDataCallback?.invoke("Success")
                clearDataCallback = null
            }

            GG_OPERATION_SET_SESSION_IMPEDANCE_SWITCH -> {
                // A session impedance switch acknowledgement triggers a device info refresh so the
                // new switch state is reported.
                sendDeviceInfo(device)
            }

            else -> {}
        }
        return GGResultType.GG_OK
    }

    override fun onReceiveMeasurementHistory(
        result: GGResultType,
        device: GGIBLEDevice,
        measurementHistoryList: ArrayList<GGIMeasurementInfo>,
    ): GGResultType {
        super.onReceiveMeasurementHistory(result, device, measurementHistoryList)
        // The history items are cast according to the app type, so a mismatched measurement kind
        // throws ClassCastException. Other app types produce no callback at all.
        when (appType) {
            "WEIGHT_GURUS" -> {
                val entryList = arrayListOf<GGEntry>()
                // Items the converter cannot map (a null result) are dropped silently, so the list
                // may be shorter than the history.
                measurementHistoryList.forEach { measurementInfo: GGIMeasurementInfo ->
                    CommonHelper.convertToEntry(
                        device.deviceInfo,
                        measurementInfo as GGIBodyMetricsInfo
                    )?.let { entry ->
                        entryList.add(entry)
                    }
                }
                // An empty history is still reported as MULTI_ENTRIES with an empty list.
                respondDeviceEntryCallback(ScanResponseType.MULTI_ENTRIES, entryList)
            }

            "BALANCE_HEALTH" -> {
                // Blood-pressure history follows the same pattern with BPM entries.
                val entryList = arrayListOf<GGBPMEntry>()
                measurementHistoryList.forEach { measurementInfo: GGIMeasurementInfo ->
                    CommonHelper.convertToBPMEntry(
                        device.deviceInfo,
                        measurementInfo as GGIBloodPressureInfo
                    )?.let { entry ->
                        entryList.add(entry)
                    }
                }
                respondDeviceEntryCallback(ScanResponseType.MULTI_ENTRIES, entryList)
            }

        }
        return GGResultType.GG_OK
    }

    override fun onReceiveMeasurement(
        result: GGResultType,
        device: GGIBLEDevice,
        measurementInfo: GGIMeasurementInfo,
    ): GGResultType {
        super.onReceiveMeasurement(result, device, measurementInfo)
        when (measurementInfo.measurementType) {
            GG_BODY_METRICS_MEASUREMENT -> {
                val bodyMetricsInfo: GGIBodyMetricsInfo = measurementInfo as GGIBodyMetricsInfo

                // The field is read as nullable, so a missing device info returns GG_FAIL before
                // any conversion or callback.
                val deviceInfo: GGIDeviceInfo? = device.deviceInfo

                if (deviceInfo == null) {
                    log("Device info is not available")
                    return GGResultType.GG_FAIL
                }
                val protocolType: GGDeviceProtocolType = deviceInfo.protocolType
                val broadcastId = deviceInfo.broadcastId
                // The entry is built once before the protocol branch, so the R4 path reuses it
                // even when the reading is later rejected.
                val entry =
                    CommonHelper.convertToEntry(device.deviceInfo, measurementInfo)
                when (protocolType) {
                    GG_DEVICE_PROTOCOL_A6 -> {
                        // A6 readings are reported as soon as they convert, with no account
                        // matching.
                        entry?.let { respondDeviceEntryCallback(ScanResponseType.SINGLE_ENTRY, it) }
                    }

                    GG_DEVICE_PROTOCOL_A3 -> {
                        entry?.let { respondDeviceEntryCallback(ScanResponseType.SINGLE_ENTRY, it) }
                    }

                    GG_DEVICE_PROTOCOL_R4 -> { // Handle R4 specific logic
                        // R4 readings need the device to be tracked; otherwise GG_FAIL is
                        // returned.
                        val trackedDevice = getDeviceByBroadcastId(broadcastId)
                        if (trackedDevice == null) {
                            log("Device not found in device list")
                            return GGResultType.GG_FAIL
                        }
                        // A non-zero matching status rejects the reading and passes the SDK's own
                        // result back unchanged.
                        if (bodyMetricsInfo.deviceMatchingAccountIDStatus != 0) {
                            log("Measurement error")
                            return result
                        }
                        val deviceMatchingAccountId = bodyMetricsInfo.deviceMatchingAccountID
                        // The reading is accepted only when the stored token equals the hex string
                        // form of the matching account ID from the reading, so the token must use
                        // the same hex format that Utils produces.
                        if (trackedDevice.token != null && trackedDevice.token == Utils.byteArrayToHexString(
                                deviceMatchingAccountId
                            )
                        ) {
                            // Accepted readings with zero weight are not reported, but they are
                            // still reset and acknowledged below.
                            if (bodyMetricsInfo.weight > 0f) {
                                log("Weight:  ${bodyMetricsInfo.weight}   BMI: ${bodyMetricsInfo.bmi} Data: ${Gson().toJson(entry)}")
                                entry?.let { respondDeviceEntryCallback(ScanResponseType.SINGLE_ENTRY, it) }
                            }
                            // The reading is reset and the account ID acknowledged only on a token
                            // match; a mismatch returns before either call.
                            bodyMetricsInfo.reset()
                            device.acknowledgeDeviceMatchingAccountIDReceived(GGResultType.GG_OK)
                        } else {
                            return result
                        }
                    }

                    else -> {}
                }
            }

            GGMeasurementType.GG_BLOOD_PRESSURE_MEASUREMENT -> {
                log("onReceiveMeasurement: live bpm measurement")
                // The unchecked cast relies on the measurement type reported just above.
                val bloodPressureInfo = measurementInfo as GGIBloodPressureInfo
                val deviceInfo: GGIDeviceInfo? = device.deviceInfo
                if (deviceInfo == null) {
                    log("Device info is not available")
                    return GGResultType.GG_FAIL
                }
                val protocolType: GGDeviceProtocolType = deviceInfo.protocolType
                val entry =
                    CommonHelper.convertToBPMEntry(
                        device.deviceInfo,
                        bloodPressureInfo
                    )
                when (protocolType) {
                    // A6 and A3 blood-pressure readings are reported as single entries when
                    // conversion succeeds.
                    GG_DEVICE_PROTOCOL_A6, GG_DEVICE_PROTOCOL_A3 -> {
                        entry?.let { respondDeviceEntryCallback(ScanResponseType.SINGLE_ENTRY, it) }
                    }

                    GG_DEVICE_PROTOCOL_R4 -> {
                    }

                    else -> {}
                }
            }

            else -> {}
        }
        // The incoming result is echoed back for every measurement type that reaches this point,
        // including unhandled ones.
        return result
    }

    override fun onReceiveWifiSSID(result: GGResultType, device: GGIBLEDevice, ssid: String?) {
        super.onReceiveWifiSSID(result, device, ssid)
        log("WIFI SSID:  $ssid")
        // A null SSID is delivered as an empty string, and the SSID is acknowledged after the
        // callback runs.
        wifiSSIDCallBack?.invoke(ssid ?: "")
        device.acknowledgeWifiSSID()
    }

    override fun onReceiveWifiList(result: GGResultType, device: GGIBLEDevice, wifiList: ArrayList<GGWifiInfo>) {
        super.onReceiveWifiList(result, device, wifiList)
        // The SDK's list is wrapped as is, without filtering or conversion.
        wifiListCallBack?.invoke(GGWifiResponse(wifi = wifiList))
    }

    override fun onReceiveWifiConnectState(
        result: GGResultType,
        device: GGIBLEDevice,
        wifiState: GGWifiState,
        displayErrorCode: String,
    ) {
        super.onReceiveWifiConnectState(result, device, wifiState, displayErrorCode)
        // The setup callback and the device status update fire for every state. The cancel
        // callback fires only when the scale reports the setup cancelled (GG_CANCELLED); the
        // state is then the scale's Wi-Fi state.
        wifiSetupCallBack?.invoke(
            GGWifiSetupResponse(
                CommonHelper.getWifiState(wifiState), displayErrorCode
            )
        )
        CommonHelper.convertToDeviceDetail(device.deviceInfo)?.let {
            respondDeviceEntryCallback(ScanResponseType.WIFI_STATUS_UPDATE, it)
        }
        log("Wifi Connection State: $wifiState - $displayErrorCode ${device.deviceInfo.wifiSetupState}")
        when (result) {
            GGResultType.GG_CANCELLED -> {
                wifiCancelCallBack?.invoke(true)
            }

            else -> {/* Nothing to do*/
            }
        }
    }

    override fun onReceiveAccountIDDelete(
        result: GGResultType,
        device: GGIBLEDevice,
        accountID: ByteArray,
    ): GGResultType {
        super.onReceiveAccountIDDelete(result, device, accountID)
        // SUCCESS is reported only for GG_OK; every other result maps to FAIL.
        userDeletionCallBack?.invoke(
            if (result == GGResultType.GG_OK) UserDeletionResponseType.SUCCESS else UserDeletionResponseType.FAIL
        )
        // Skipped devices get no device info refresh after a deletion.
        if (!isDeviceSkipped(device.deviceInfo.broadcastId)) {
            sendDeviceInfo(device)
        }
        // GG_OK is returned to the SDK even when the deletion failed.
        return GGResultType.GG_OK
    }

    override fun onReceiveAccountIDList(
        result: GGResultType,
        device: GGIBLEDevice,
        accountIDList: ArrayList<GGAccountInfo>,
    ): GGResultType {
        super.onReceiveAccountIDList(result, device, accountIDList)
        // Account IDs become hex strings used as user tokens. isBodyMetricsEnabled is true only for
        // GG_SWITCH_STATE_ON. An empty list is still delivered as an empty user list.
        val userList = if (accountIDList.isNotEmpty()) {
            accountIDList.map {
                GGBTUser(
                    name = it.name(),
                    token = Utils.byteArrayToHexString(it.accountID()),
                    lastActive = it.updateTimeStamp.toLong(),
                    isBodyMetricsEnabled = it.impedanceSwitch() == GG_SWITCH_STATE_ON
                )
            }
        } else {
            listOf()
        }
        userListCallBack?.invoke(
            GGScaleUserResponse(
                user = userList,
            )
        )
        return GGResultType.GG_OK
    }

    override fun onScaleWakeUp(bleDevice: GGIBLEDevice): GGResultType {
        // The base handler is not called here. The wake-up is announced first and then device info
        // is sent, so listeners see the entry before the refreshed info.
        log("Device wake up")
        CommonHelper.convertToDeviceDetail(bleDevice.deviceInfo)?.let {
            respondDeviceEntryCallback(
                ScanResponseType.DEVICE_WAKE_UP, it
            )
        }
        sendDeviceInfo(bleDevice)
        return GGResultType.GG_OK
    }

    override fun onReceiveImpedanceState(
        result: GGResultType,
        device: GGIBLEDevice,
        state: GGSwitchState,
        onlyCurrentSession: Boolean,
    ): GGResultType {
        super.onReceiveImpedanceState(result, device, state, onlyCurrentSession)
        // Any impedance state report, whether for the current session only or lasting, triggers a
        // device info refresh; the state itself is not passed on here.
        sendDeviceInfo(device)
        return GGResultType.GG_OK
    }

    override fun onReceiveWifiMacAddress(
        result: GGResultType,
        device: GGIBLEDevice,
        deviceInfo: GGIDeviceInfo,
    ): GGResultType {
        super.onReceiveWifiMacAddress(result, device, deviceInfo)
        log("Wifi Mac Address: " + deviceInfo.wifiMacAddress)
        // The MAC comes from the deviceInfo argument rather than from the device handle.
        wifiMacCallBack?.invoke(deviceInfo.wifiMacAddress)
        return GGResultType.GG_OK
    }
}
