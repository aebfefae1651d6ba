/*
 * Bridges a Capacitor plugin call to the Bluetooth scale SDK, keeping all state in one companion
 * object that every caller shares. initializeScan stores the plugin call, app type, user profile
 * and permission handler, then starts permission collection. Discovered devices flow from
 * scanCallback through onNewDeviceFound, where skip lists and the pairing and pause flags decide
 * whether a device is ignored, reconnected as already paired or added to the devices map and
 * reported. Connections go through bleHandler, and scan events are reported by resolving the same
 * stored plugin call again and again. Most request methods look a device up by broadcastId, store
 * a one-shot callback in a shared field and then issue an SDK command.
 */
package com.quanonor.plugin.bluetooth.helper

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.util.Log

import com.getcapacitor.PluginCall
import com.google.gson.Gson
import com.quanonor.ggbluetoothsdk.external.GGIBluetoothHandler
import com.quanonor.ggbluetoothsdk.external.GGIStub
import com.quanonor.ggbluetoothsdk.external.Utils
import com.quanonor.ggbluetoothsdk.external.callbacks.GGReceiveDataCallback
import com.quanonor.ggbluetoothsdk.external.callbacks.GGScanCallback
import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType
import com.quanonor.ggbluetoothsdk.external.enums.GGGender
import com.quanonor.ggbluetoothsdk.external.enums.GGGoalType
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState
import com.quanonor.ggbluetoothsdk.external.enums.GGTimeDisplayType
import com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail
import com.quanonor.ggbluetoothsdk.external.models.GGAccountInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo
import com.quanonor.ggbluetoothsdk.external.models.GGTimeData
import com.quanonor.ggbluetoothsdk.external.models.GGUserPreference
import com.quanonor.ggbluetoothsdk.external.models.GGWifiInfo
import com.quanonor.plugin.bluetooth.enum_.ClearDataType
import com.quanonor.plugin.bluetooth.enum_.ConnectionStatus
import com.quanonor.plugin.bluetooth.enum_.ScanResponseType
import com.quanonor.plugin.bluetooth.enum_.UserCreationResponseType
import com.quanonor.plugin.bluetooth.model.DeviceLog
import com.quanonor.plugin.bluetooth.model.GGBTDevice
import com.quanonor.plugin.bluetooth.model.GGBTSetting
import com.quanonor.plugin.bluetooth.model.GGBTUserProfile
import com.quanonor.plugin.bluetooth.model.GGBTWifiConfig
import com.quanonor.plugin.bluetooth.model.GGDevice
import com.quanonor.plugin.bluetooth.model.GGDeviceLogResponse
import com.quanonor.plugin.bluetooth.model.GGDevicePreference
import com.quanonor.plugin.bluetooth.model.GGScanResponse
import com.quanonor.plugin.bluetooth.model.GGWifiSetupResponse

import java.util.Timer

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Has no instance state: every member lives in the companion object, so all callers share the same
 * maps, flags and pending callbacks.
 */
class GGBluetoothSDKHelper {
    companion object {
        private const val TAG = "GGBluetoothIonicPluginHelper"

        /// Skip devices for 30 Seconds
        private const val TEMPORARY_SKIP_TIME = 1000 * 30
        /**
         * Set true by initializeScan and reset to false only by stopScan with canReinitialization.
         */
        internal var isScanInitialized = false
        /**
         * Guards startContinuousScan so that only one ContinuousScanTask timer is scheduled until
         * stopScan(canReinitialization = true) resets the flag.
         */
        internal var isScanIntervalInitialised = false
        internal var isContinuousScanningStarted = false
        /**
         * Profile whose name, sex, age, height, weight, goal, athlete flag and unit fill every
         * account sent by addUserAccount. When it is null, the optional fields are skipped and the
         * account is sent with female gender and an unset goal.
         */
        private var account: GGBTUserProfile? = null
        /**
         * Kept open and resolved again for every scan event in respondDeviceEntryCallback.
         * initializeScan sets it first because setPermissionHandler passes it on.
         */
        private lateinit var pluginCall: PluginCall
        internal var shouldReplaceUser = false
        /**
         * When true, regular-mode discoveries of unpaired devices are dropped. Together with
         * isPairingStarted it routes discoveries to pairing mode.
         */
        private var canPauseDeviceScan = false
        internal var canPauseContinuousScan = false
        internal lateinit var bleHandler: GGIBluetoothHandler
        private lateinit var permissionHandler: GGPermissionHandler
        /**
         * Main-looper handler given to GGIStub.getHandler when the SDK handler is created.
         */
        private val btHandler = Handler(Looper.getMainLooper())

        /**
         * Each request method stores its caller's callback in one of these shared fields. A second
         * request of the same kind made before the reply replaces the first caller.
         */
        internal var userCreationCallBack: ((Any?) -> Unit)? = null
        internal var userUpdateCallBack: ((Any?) -> Unit)? = null
        internal var userListCallBack: ((Any?) -> Unit)? = null
        internal var userDeletionCallBack: ((Any?) -> Unit)? = null
        internal var wifiListCallBack: ((Any?) -> Unit)? = null
        internal var wifiSetupCallBack: ((GGWifiSetupResponse) -> Unit)? = null
        internal var wifiCancelCallBack: ((Any?) -> Unit)? = null
        internal var wifiMacCallBack: ((Any?) -> Unit)? = null
        internal var deviceLogCallBack: ((GGDeviceLogResponse) -> Unit)? = null
        internal var wifiSSIDCallBack: ((String) -> Unit)? = null
        internal var liveDataCallback: ((String) -> Unit)? = null
        internal var clearDataCallback: ((String) -> Unit)? = null
        private var userProfileUpdateCallBack: ((Any?) -> Unit)? = null

        /**
         * Every known device, keyed by broadcastId. Entries are added on discovery with bleDevice
         * null and receive their SDK device in sendDeviceInfo.
         */
        internal var devices = mutableMapOf<String, GGDevice>()
        internal var deviceLogs = mutableListOf<DeviceLog>()
        /**
         * Devices the app reports as already paired. A discovered broadcastId found here is
         * reconnected automatically instead of being offered as new.
         */
        internal var pairedDevices = mutableListOf<GGBTDevice>()
        /**
         * Snapshot of connected, token-holding paired devices taken at the start of a profile
         * update. Its size is the number of replies handleUpdateProfileResponse waits for.
         */
        private var pairedConnectedDevices: List<GGDevice> = listOf()
        internal var appType = "NONE"
        /**
         * Maps broadcastId to the time of the first skip. canPairDevices ignores the device until
         * TEMPORARY_SKIP_TIME has passed, but isDeviceSkipped keeps reporting it as skipped until
         * clearSkipDevices runs.
         */
        private var temporarySkipDevices = mutableMapOf<String, Long>()
        /**
         * broadcastIds that were skipped a second time. Discoveries of these are ignored until
         * clearSkipDevices, which runs on a forced stopScan.
         */
        private var skipDevices = mutableListOf<String>()
        /**
         * Passed to addAccount as its last argument. checkAndPair and connectDevice set it, and a
         * completed addAccount call resets it to false.
         */
        private var showPairingState = false
        internal var isPairingStarted = false
        internal var sameSKUpairedMonitors: List<GGBTDevice> = mutableListOf()
        /**
         * Replies gathered for the current profile update, handed over as one list once every
         * expected device has answered.
         */
        private var deviceProfileUpdateResponse: MutableList<String> = mutableListOf()

        // Scan duration set for 20 Seconds
        private var scanDuration: Long = 1000 * 20

        // Delay between scans 10 seconds
        internal var delayBetweenScan: Long = 1000 * 10

        // Scan callback for found devices and failed connections
        internal val scanCallback: GGScanCallback = object : GGScanCallback() {
            // Every discovery goes through onNewDeviceFound, which applies the skip lists and the
            // pairing or regular routing.
            override fun onDeviceFound(deviceInfo: GGIDeviceInfo) {
                super.onDeviceFound(deviceInfo)
                log("New device found ${deviceInfo.macAddress}")
                onNewDeviceFound(deviceInfo)
            }

            // A failure resets the device to DISCONNECTED, retries it if it is paired and reports
            // the failure to the app.
            override fun onConnectionFailed(ggiDeviceInfo: GGIDeviceInfo) {
                log("Device Connection Failed ${ggiDeviceInfo.macAddress}")
                handleOnConnectionFailed(ggiDeviceInfo)
            }
        }

        private fun setAccountData(userProfile: GGBTUserProfile) {
            account = userProfile
        }

        /**
         * Changing the app type also changes the license key handed to GGIStub. Names not listed
         * in getLicenseKey fall to its else branch.
         */
        private fun setAppType(appName: String) {
            appType = appName
            GGIStub.setLicenseKey(getLicenseKey(appName))
        }

        /**
         * This is a cast, not a copy, so later changes to the caller's list show up in
         * pairedDevices and clear() empties the caller's list too.
         */
        fun setPairedDevices(devices: List<GGBTDevice>) {
            pairedDevices = devices as MutableList<GGBTDevice>
        }

        /**
         * Disconnects every entry in devices whose status is not DISCONNECTED, paired or not, then
         * empties pairedDevices. The devices entries themselves are kept, and their status is not
         * changed here.
         */
        fun clearPairedDevices() {
            this.devices.forEach {
                if (it.value.connectionStatus != ConnectionStatus.DISCONNECTED) {
                    it.value.bleDevice?.disconnect()
                }
            }
            pairedDevices.clear()
        }

        /**
         * Initialize Bluetooth Handler
         */

        internal fun setBleHandler(activity: Activity) {
            // A failure is only logged and leaves bleHandler uninitialized. connectDevice would
            // then throw on access, while stopScan checks isInitialized first.
            try {
                bleHandler = GGIStub.getHandler(activity.applicationContext, btHandler)
                log("Ble handler is set")
            } catch (exception: Exception) {
                log(exception.message.toString())
            }
        }

        /**
         * subscribePermissions receives pluginCall and appType, so both must already be set when
         * this runs.
         */
        private fun setPermissionHandler(handler: GGPermissionHandler) {
            permissionHandler = handler
            handler.subscribePermissions(pluginCall, appType)
        }

        /**
         * Initialize Configurations
         */

        fun initializeScan(
            activity: Activity,
            userProfile: GGBTUserProfile,
            appType: String,
            permissionHandler: GGPermissionHandler,
            call: PluginCall
        ) {
            // pluginCall and appType are set before setPermissionHandler because it passes both to
            // subscribePermissions; isScanInitialized is flagged only after all three setters.
            pluginCall = call
            setAppType(appType)
            setAccountData(userProfile)
            setPermissionHandler(permissionHandler)
            isScanInitialized = true

            // Permission collection is launched on the main dispatcher only after the fields and
            // flag above are in place.
            CoroutineScope(Dispatchers.Main).launch {
                collectScanPermission(permissionHandler, activity)
            }
        }

        fun stopScan(forceStop: Boolean, canReinitialization: Boolean = false) {
            if (forceStop) {
                // A forced stop forgets both skip lists, so devices that were skipped can be found
                // and connected again.
                clearSkipDevices()
            }
            // bleHandler is lateinit and stays unset if setBleHandler never ran or failed.
            if (this::bleHandler.isInitialized) {
                bleHandler.stopScan()
            }
            // Resets the flags so the next initializeScan starts scanning and the interval timer
            // afresh. permissionHandler is lateinit and set only by initializeScan, so it is
            // checked before use.
            if (canReinitialization) {
                canPauseContinuousScan = true
                isScanInitialized = false
                isContinuousScanningStarted = false
                isScanIntervalInitialised = false
                if (this::permissionHandler.isInitialized) permissionHandler.stopPermissionSubscription()
                log("Stop scanning")
            }
        }

        /**
         * Always leaves pairing mode. The device-scan pause is lifted only when clearOnlyPairing
         * is false, so resumeScan(true) keeps regular discoveries of new devices suppressed after
         * pauseScan.
         */
        fun resumeScan(clearOnlyPairing: Boolean) {
            isPairingStarted = false

            // Resume device list callbacks if device scans is paused
            if (!clearOnlyPairing) {
                canPauseDeviceScan = false
            }
            log("Scan resumed")
        }

        fun pauseScan() {
            // Pause device scan callbacks
            canPauseDeviceScan = true
            log("Scan paused")
        }

        /**
         * Sets the pairing flag so discoveries route to pairing mode when scans are also paused,
         * drops existing connections, and clears the skip lists through the forced stop before
         * starting a fresh scan.
         */
        fun scanForPairing() {
            isPairingStarted = true
            clearPairedDevices()
            stopScan(forceStop = true, canReinitialization = false)
            scanDevices()
            log("Scan for pairing")
        }

        /**
         * Reinitialize/clear devices to skip
         */

        private fun clearSkipDevices() {
            log("Clearing skip devices")
            temporarySkipDevices.clear()
            skipDevices.clear()
        }

        /**
         * Update settings
         * @params settings: Settings to update
         */

        fun updateSetting(settings: List<GGBTSetting>, ggBTDevice: GGBTDevice) {
            log("Updating Setting $settings")

            val ggDevice = getBLEByDevice(ggBTDevice)
            if (ggDevice?.connectionStatus == ConnectionStatus.CONNECTED) {
                GlobalScope.launch {
                    // One coroutine sends the settings in list order, each a second after the
                    // previous one, so a setting built from the device's state (the animation
                    // pair) sees the answer to the one before. Nothing is sent unless the device
                    // is CONNECTED.
                    for (setting in settings) {
                        updateDeviceConfigThenWait(setting, ggDevice)
                    }
                }
            }
        }

        /**
         * Check continuous for device scan after every 30 seconds
         */

        internal fun startContinuousScan() {
            // A scan starts on every call, but the timer is scheduled only once until
            // isScanIntervalInitialised is reset by stopScan(canReinitialization = true).
            isContinuousScanningStarted = true
            canPauseContinuousScan = false
            scanDevices()

            // Start continuous scan interval only if not started
            if (!isScanIntervalInitialised) {
                isScanIntervalInitialised = true
                // A one-shot Timer with a delay of scanDuration + delayBetweenScan, which is 30000
                // ms with the defaults. Each call that reaches this line creates a new Timer
                // thread.
                Timer().schedule(ContinuousScanTask(), scanDuration + delayBetweenScan)
            }
        }

        /**
         * Scan for devices
         */

        internal fun scanDevices() {
            // startBleScan runs in a GlobalScope coroutine, so scanDevices returns before scanning
            // begins and no caller's scope can cancel it.
            GlobalScope.launch {
                startBleScan()
            }
        }

        /**
         * Update device configuration
         */

        internal fun updateDeviceConfig(ggBTSetting: GGBTSetting, ggDevice: GGDevice) {
            log("Updating Device Config $ggBTSetting")
            // Read before sending so the animation cases can keep the other switch at its current
            // state.
            val ggiDeviceInfo = ggDevice.bleDevice?.deviceInfo
            // This value is used as the on/off flag for every key.
            // For TIME_FORMAT, true selects 12-hour display and false selects 24-hour. A setting
            // without a flag, such as RESTORE_FACTORY, reads as false.
            val isOn =
                ggBTSetting.value as? Boolean ?: false
            // Keys are matched exactly, and any other key sends nothing. IMPEDANCE and
            // SESSION_IMPEDANCE both call setImpedanceSwitch and differ only in its second
            // argument.
            when (ggBTSetting.key) {
                "HEART_RATE" -> ggDevice.bleDevice?.setHeartRateSwitch(isOn)
                "IMPEDANCE" -> ggDevice.bleDevice?.setImpedanceSwitch(
                    isOn,
                    false
                )
                "UNIT" -> {
                    // The unit comes from ggBTSetting.unit, not from value.
                    val unit = CommonHelper.getWeightUnit(ggBTSetting.unit)
                    Log.d("GGBTSettingType", unit.toString())
                    ggDevice.bleDevice?.setWeightUnit(unit)
                }
                "INITIAL_LOGO_ANIM" -> {
                    // Changes only the start animation and resends the end animation's current
                    // state. For example, with the end animation ON and isOn false, it sends
                    // (false, true).
                    ggDevice.bleDevice?.setAnimationPageSwitch(
                        isOn,
                        ggiDeviceInfo?.endAnimationState == GGSwitchState.GG_SWITCH_STATE_ON
                    )
                }
                "FINAL_LOGO_ANIM" -> {
                    // The mirror of the start-animation case: the start switch keeps its current
                    // state and only the end switch takes isOn.
                    ggDevice.bleDevice?.setAnimationPageSwitch(
                        ggiDeviceInfo?.startAnimationState == GGSwitchState.GG_SWITCH_STATE_ON,
                        isOn
                    )
                }
                "SESSION_IMPEDANCE" -> ggDevice.bleDevice?.setImpedanceSwitch(
                    isOn,
                    true
                )
                "TIME_FORMAT" -> ggDevice.bleDevice?.setTime(
                    GGTimeData.Builder().setUTCTime(Utils.getUTCTimeInSeconds())
                        .setDisplayType(
                            if (isOn) GGTimeDisplayType.GG_TIME_DISPLAY_12_HRS else GGTimeDisplayType.GG_TIME_DISPLAY_24_HRS
                        ).setTZOffset(Utils.getTimeZoneInMinutes()).build()
                )
                "RESTORE_FACTORY" -> ggDevice.bleDevice?.resetFactorySettings()
                "RESET_FIRMWARE" -> ggDevice.bleDevice?.resetFirmware()
            }
        }

        /**
         * Add account entry
         * @params connectTo: Device to pair
         */

        fun checkAndPair(
            connectTo: GGBTDevice,
            replaceUser: Boolean,
            pairedSKUMonitors: List<GGBTDevice>,
            callback: (Any?) -> Unit,
        ) {
            // Pairing options live in shared fields, so a later checkAndPair overrides them for
            // any pairing still in flight.
            shouldReplaceUser = replaceUser
            sameSKUpairedMonitors = pairedSKUMonitors
            // A missing token or user number is replaced, with user 0, before both are stored on
            // the device entry.
            val token = connectTo.token ?: ""
            val userNumber = connectTo.userNumber ?: 0
            log("Checking device and start adding account token - $token user number - $userNumber")
            // Stored before the lookup so that the CREATION_FAILED path below reaches this caller.
            userCreationCallBack = callback
            getDeviceByBroadcastId(connectTo.broadcastId)?.let {
                log("Device is available $token")
                it.token = token
                it.userNumber = userNumber
                devices[connectTo.broadcastId] = it
                // A connected device gets the account at once with the pairing display on.
                // Otherwise connectDevice(pairDevice = true) starts a connection and sets
                // showPairingState to true.
                if (it.connectionStatus == ConnectionStatus.CONNECTED && it.bleDevice != null) {
                    showPairingState = true
                    addUserAccount(token, userNumber, it.bleDevice!!, connectTo.preference)
                } else {
                    log("New Device pair $token")
                    connectDevice(it.ggDevice, true)
                }
            } ?: kotlin.run {
                log("Device creation failed")
                // respondPairingCallback invokes and then clears both the creation and the update
                // callbacks.
                respondPairingCallback(UserCreationResponseType.CREATION_FAILED)
            }
        }

        /**
         * Delete account entry
         * @params ggBTDevice: Device id
         * @params callback: Callback to return response
         */

        fun deleteAccount(ggBTDevice: GGBTDevice, disconnect: Boolean, callback: (Any?) -> Unit) {
            log("Deleting Account $ggBTDevice")
            // An unknown broadcastId, or a device without an SDK device, returns without
            // registering or calling the callback.
            if (devices.containsKey(ggBTDevice.broadcastId)) {
                devices.getValue(ggBTDevice.broadcastId).apply {
                    if (this.bleDevice == null)
                        return
                    userDeletionCallBack = callback

                    // Skip device
                    if (disconnect) {
                        // Skipping before disconnecting keeps the device from being reconnected
                        // when it is found again. A first skip lasts TEMPORARY_SKIP_TIME; a second
                        // one lasts until clearSkipDevices.
                        skipDevice(ggBTDevice.broadcastId)
                    }

                    ggBTDevice.token?.let {
                        // The token is a hex string converted to bytes to form the account ID.
                        // With no token nothing is deleted, but the callback stays registered.
                        this.bleDevice!!.deleteAccount(Utils.hexStringToByteArray(it))
                    }

                    if (disconnect) {
                        this.bleDevice!!.disconnect()
                    }
                }
            }
        }

        /**
         * Get available wifi list
         */

        fun getWifiList(device: GGBTDevice, callback: (Any?) -> Unit) {
            log("Get Wifi List Called")
            if (devices.containsKey(device.broadcastId)) {
                devices.getValue(device.broadcastId).apply {
                    if (this.bleDevice == null)
                        return

                    // Stored only once the device has an SDK device, so a failed lookup leaves any
                    // earlier callback in place.
                    wifiListCallBack = callback
                    this.bleDevice!!.getWifiList()
                }
            }
        }

        /**
         * Get available Accounts list
         */

        fun getUserList(device: GGBTDevice, callback: (Any?) -> Unit) {
            log("Get user List Called")
            if (devices.containsKey(device.broadcastId)) {
                devices.getValue(device.broadcastId).apply {
                    if (this.bleDevice == null)
                        return

                    userListCallBack = callback
                    this.bleDevice!!.fetchAccountIDList(true)
                }
            }
        }

        /**
         * Get connected device WiFi mac address
         */

        fun getWifiMacAddress(device: GGBTDevice, callback: (Any?) -> Unit) {
            log("Get Wifi Mac Called")
            if (devices.containsKey(device.broadcastId)) {
                devices.getValue(device.broadcastId).apply {
                    if (this.bleDevice == null)
                        return

                    wifiMacCallBack = callback
                    this.bleDevice!!.readWifiMACAddress()
                }
            }
        }

        /**
         * Get connected device info
         */

        fun getDeviceInfo(device: GGBTDevice, callback: (Any?) -> Unit) {
            log("Get Device Info")
            if (devices.containsKey(device.broadcastId)) {
                // Answers at once from the stored deviceInfo instead of asking the device. A known
                // device without an SDK device gets no callback, and an unknown one gets null.
                val ggDevice = devices.getValue(device.broadcastId)
                if (ggDevice.bleDevice != null) {
                    callback.invoke(
                        CommonHelper.convertToDeviceDetail(
                            ggDevice.bleDevice!!.deviceInfo
                        )
                    )
                }
            } else {
                callback.invoke(null)
            }
        }

        /**
         * Get device logs
         */

        fun getDeviceLogs(device: GGBTDevice, callback: (GGDeviceLogResponse) -> Unit) {
            log("Get Device Logs")
            if (devices.containsKey(device.broadcastId)) {
                devices.getValue(device.broadcastId).apply {
                    if (this.bleDevice == null)
                        return

                    deviceLogCallBack = callback
                    this.bleDevice?.synchronizeLog()
                }
            }
        }

        /**
         * Start firmware update
         */

        fun startFirmwareUpdate(device: GGBTDevice, timestamp: Long?) {
            log("Start Firmware Update Called")
            if (devices.containsKey(device.broadcastId)) {
                devices.getValue(device.broadcastId).apply {
                    if (this.bleDevice == null)
                        return

                    // A missing timestamp falls back to the current UTC time in seconds from
                    // Utils.
                    this.bleDevice?.let {
                        upgradeFirmware(
                            it,
                            if (timestamp != null) timestamp else Utils.getUTCTimeInSeconds()
                        )
                    }
                }
            }
        }

        /**
         * Get connected wifi info
         */

        fun getConnectedWifiSSID(device: GGBTDevice, callback: (String) -> Unit) {
            log("Get connected wifi info")
            if (devices.containsKey(device.broadcastId)) {
                devices.getValue(device.broadcastId).apply {
                    // Unlike the other request methods, this one stores the callback before the
                    // bleDevice check.
                    wifiSSIDCallBack = callback
                    if (this.bleDevice == null)
                        return

                    this.bleDevice?.getWifiSSID()
                }
            }
        }

        /**
         * Setup wifi connection
         */

        fun setupWifi(device: GGBTDevice, wifiConfig: GGBTWifiConfig, callback: (Any?) -> Unit) {
            log("Setup WiFi called")
            val ggDevice = getBLEByDevice(device)
            if (ggDevice?.bleDevice != null) {
                wifiSetupCallBack = callback
                // Only the SSID and the password are copied from wifiConfig.
                val wifiInfo = GGWifiInfo()
                wifiInfo.setSSID(wifiConfig.ssid)
                wifiInfo.setPassword(wifiConfig.password)
                log("Wifi Config ${wifiConfig.ssid}")
                ggDevice.bleDevice?.selectWifiInfo(wifiInfo)
            }
        }

        /**
         * Cancel wifi connection
         */

        fun cancelWifi(device: GGBTDevice, callback: (Any?) -> Unit) {
            log("Cancel WiFi called")
            val ggDevice = getBLEByDevice(device)
            if (ggDevice?.bleDevice != null) {
                wifiCancelCallBack = callback
                ggDevice.bleDevice?.cancelWifiInfo()
            }
        }

        /**
         * Update Account
         */

        fun updateAccount(device: GGBTDevice, callback: (Any?) -> Unit) {
            log("Update Account $device")
            val ggDevice = getBLEByDevice(device)
            // Needs the device to be CONNECTED and device.token to be non-null, because the !! on
            // it would throw otherwise. The userNumber stored on the device entry is used, not any
            // value carried by the argument.
            if (ggDevice?.bleDevice != null && ggDevice.connectionStatus == ConnectionStatus.CONNECTED) {
                userUpdateCallBack = callback
                val userNumber = ggDevice.userNumber ?: 0
                addUserAccount(device.token!!, userNumber, ggDevice.bleDevice!!, device.preference)
            }
        }

        /**
         * Update Profile
         */

        fun updateProfile(userProfile: GGBTUserProfile, callback: (Any?) -> Unit) {
            log("updateProfile $userProfile")
            // The callback and profile are stored before the fan-out because
            // updateProfileInConnectedDevices may answer immediately.
            userProfileUpdateCallBack = callback
            setAccountData(userProfile)
            updateProfileInConnectedDevices()
        }

        private fun updateProfileInConnectedDevices() {
            // Counts the connected devices that hold a token, and this count is the number of
            // replies awaited. Example: with three paired devices, of which two are connected and
            // have tokens, two replies are expected.
            pairedConnectedDevices = pairedDevices.map { getBLEByDevice(it) }.filter {
                it?.bleDevice != null && it.connectionStatus == ConnectionStatus.CONNECTED && it.token != null
            }.filterNotNull()
            // Every connected paired device gets addUserAccount with the new profile, using its
            // stored token and userNumber.
            pairedDevices.forEach {
                val ggDevice = getBLEByDevice(it)
                if (ggDevice?.bleDevice != null && ggDevice.connectionStatus == ConnectionStatus.CONNECTED) {
                    val token = ggDevice.token ?: ""
                    val userNumber = ggDevice.userNumber ?: 0
                    addUserAccount(token, userNumber, ggDevice.bleDevice!!, it.preference)
                }
            }

            // When there is nothing to update, the caller hears false at once and the update state
            // is reset.
            if (pairedDevices.isEmpty() || pairedConnectedDevices.isEmpty()) {
                userProfileUpdateCallBack?.invoke(false)
                userProfileUpdateCallBack = null
                pairedConnectedDevices = listOf()
            }
        }

        /**
         * Appends each reply until the count matches, then hands the collected list to the
         * callback and resets. For example, when expecting 2, the first reply makes the size 1 and
         * waits, and the second makes it 2 and delivers both replies. With no pending callback,
         * replies are ignored.
         */
        internal fun handleUpdateProfileResponse(result: String) {
            if (userProfileUpdateCallBack != null && deviceProfileUpdateResponse.size != pairedConnectedDevices.size) {
                deviceProfileUpdateResponse.add(result)
            }
            if (userProfileUpdateCallBack != null && deviceProfileUpdateResponse.size == pairedConnectedDevices.size) {
                userProfileUpdateCallBack?.invoke(
                    deviceProfileUpdateResponse.toList()
                )
                userProfileUpdateCallBack = null
                deviceProfileUpdateResponse = mutableListOf()
                pairedConnectedDevices = listOf()
            }
        }

        /**
         * Disconnect device
         */

        fun disconnectDevice(deviceBroadcastId: String) {
            // Builds a GGBTDevice with only broadcastId set, so the broadcastId lookup can be
            // reused.
            val ggDevice = getBLEByDevice(
                GGBTDevice(
                    name = "",
                    token = null,
                    broadcastId = deviceBroadcastId,
                    userNumber = 0
                )
            )
            // Unknown devices, and devices without an SDK device, are left alone.
            if (ggDevice?.bleDevice == null) return

            ggDevice.bleDevice?.disconnect()
        }

        /**
         * Skip device
         */

        fun skipDevice(deviceBroadcastId: String) {
            // Move device to skip list if already skipped temporarily, otherwise skip it temporarily
            if (temporarySkipDevices.containsKey(deviceBroadcastId)) {
                skipDevices.add(deviceBroadcastId)
                temporarySkipDevices.remove(deviceBroadcastId)
            } else {
                temporarySkipDevices[deviceBroadcastId] = Utils.getCurrentTime()
            }

            disconnectDevice(deviceBroadcastId)
        }

        /**
         * Check is device skipped
         */

        fun isDeviceSkipped(deviceBroadcastId: String): Boolean {
            // Entries in temporarySkipDevices count even after TEMPORARY_SKIP_TIME has passed,
            // unlike canPairDevices, which lets them through once the time is up.
            return temporarySkipDevices.containsKey(deviceBroadcastId) || skipDevices.contains(
                deviceBroadcastId
            )
        }

        /**
         * Update Live data callback
         */

        fun getMeasurementLiveData(device: GGBTDevice, callback: (String) -> Unit) {
            log("Get measurement live data")
            // Only registers the callback; no command is sent to the device.
            if (!devices.containsKey(device.broadcastId)) return

            if (devices.getValue(device.broadcastId).bleDevice == null) return
            liveDataCallback = callback
        }

        /**
         * Clear data from Device
         */

        fun clearData(
            device: GGBTDevice,
            clearDataType: ClearDataType,
            callback: (Any?) -> Unit
        ) {
            log("Clear data - $clearDataType")
            // An unknown broadcastId leaves the callback unregistered. A known device without an
            // SDK device still registers it, even though no clear command is sent.
            devices[device.broadcastId]?.let { ggDevice ->
                when (clearDataType) {
                    ClearDataType.ALL -> ggDevice.bleDevice?.clearAllData()
                    ClearDataType.ACCOUNT -> ggDevice.bleDevice?.clearUserAccountData()
                    ClearDataType.HISTORY -> ggDevice.bleDevice?.clearHistoryData()
                    ClearDataType.WIFI -> ggDevice.bleDevice?.clearWifiNetworkData()
                    ClearDataType.SETTINGS -> ggDevice.bleDevice?.clearSettingsData()
                    else -> {}
                }
                clearDataCallback = callback
            }
        }

        /**
         * This will provide application specific key
         */

        private fun getLicenseKey(appType: String): String {
            // Maps the app type to the license key passed to GGIStub.setLicenseKey; any app type
            // not listed falls to the else branch.
            return when (appType) {
                "SMART_BABY" -> {
                    "YOUR_SMART_BABY_LICENSE_KEY"
                }
                "WEIGHT_GURUS" -> {
                    "YOUR_WEIGHT_GURUS_LICENSE_KEY"
                }
                "SMART_KITCHEN" -> {
                    "YOUR_SMART_KITCHEN_LICENSE_KEY"
                }
                "BALANCE_HEALTH" -> {
                    "YOUR_BALANCE_HEALTH_LICENSE_KEY"
                }
                else -> {
                    ""
                }
            }
        }

        /**
         * Get available device from available device list
         */

        private fun getBLEByDevice(device: GGBTDevice): GGDevice? {
            // Gives the same result as devices[device.broadcastId]; only the broadcastId of the
            // argument is used.
            return if (this.devices.containsKey(device.broadcastId))
                this.devices.getValue(device.broadcastId)
            else null
        }

        /**
         * Add Account to user
         * @params scaleToken: Token
         * @params userNumber: Account number
         * @params ggBLEDevice: Device reference
         * @params preference: Device preference
         */

        internal fun addUserAccount(
            scaleToken: String,
            userNumber: Int,
            ggBLEDevice: GGIBLEDevice,
            preference: GGDevicePreference? = null
        ) {
            // A per-device display name overrides the profile name.
            val userName = preference?.displayName ?: account?.name
            val userAccountInfo = GGAccountInfo()
            // scaleToken must be a hex string, which is converted to bytes to form the account ID.
            userAccountInfo.accountID(Utils.hexStringToByteArray(scaleToken))
            userAccountInfo.name(userName)
            userAccountInfo.userNumber(userNumber)
            // Only "male", in any letter case, gives male; any other value, or null, gives female.
            userAccountInfo.gender(if (account?.sex?.lowercase() == "male") GGGender.GG_GENDER_MALE else GGGender.GG_GENDER_FEMALE)
            account?.age?.let {
                userAccountInfo.age(it)
            }
            account?.height?.let {
                userAccountInfo.height(it.toInt())
            }
            account?.weight?.let {
                // Weight is scaled by 100 before conversion to Int, so a weight of 72 is sent as
                // 7200.
                userAccountInfo.weight((it * 100).toInt())
            }
            // Goal weight uses the same ×100 scale, and a missing goal weight gives 0.
            var targetWeight = account?.goalWeight?.let { (it * 100).toInt() } ?: 0

            // lose and gain send the goal as targetWeight with maintainWeight 0. maintain sends it
            // as maintainWeight with targetWeight 0. Any other goalType, or null, sets neither and
            // sends GG_GOAL_UNSET.
            val goalType = when (account?.goalType) {
                "lose" -> {
                    userAccountInfo.targetWeight(targetWeight)
                    userAccountInfo.maintainWeight(0)
                    GGGoalType.GG_GOAL_LOSE
                }
                "gain" -> {
                    userAccountInfo.targetWeight(targetWeight)
                    userAccountInfo.maintainWeight(0)
                    GGGoalType.GG_GOAL_GAIN
                }
                "maintain" -> {
                    userAccountInfo.maintainWeight(targetWeight)
                    userAccountInfo.targetWeight(0)
                    GGGoalType.GG_GOAL_MAINTAIN
                }
                else -> GGGoalType.GG_GOAL_UNSET
            }
            userAccountInfo.goalType(goalType)
            account?.isAthlete?.let {
                userAccountInfo.isAthlete(it)
            }

            val userUnit = CommonHelper.getWeightUnit(account?.unit ?: "")

            // Default on-scale metrics, in this order, used unless the device preference supplies
            // displayMetrics.
            val preferences = arrayListOf(
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BMI,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BODY_FAT,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_MUSCLE,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BODY_WATER,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BONE_MASS,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_HEART_RATE,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_VISCERAL_FAT,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_SUBCUTANEOUS_FAT,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_PROTEIN,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_SKELETAL_MUSCLE,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BMR,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BODY_AGE,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_TARGET,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_DAILY_AVERAGE,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_WEEKLY_AVERAGE,
                GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_MONTHLY_AVERAGE,
            )

            // Defaults used without a device preference: the local time-zone offset, impedance on,
            // pulse off and the 12-hour clock.
            var zoneOffSet = Utils.getTimeZoneInMinutes()
            var shouldMeasureImpedance = true
            var shouldMeasurePulse = false
            var recordDisplayPreferences = preferences
            var timeDisplay = GGTimeDisplayType.GG_TIME_DISPLAY_12_HRS

            preference?.let {
                zoneOffSet = preference.tzOffset ?: Utils.getTimeZoneInMinutes()
                shouldMeasureImpedance = preference.shouldMeasureImpedance ?: true
                shouldMeasurePulse = preference.shouldMeasurePulse ?: false
                // Only the exact string "24" selects 24-hour display; any other value, including
                // null, selects 12-hour.
                timeDisplay = if (preference.timeFormat == "24") {
                    GGTimeDisplayType.GG_TIME_DISPLAY_24_HRS
                } else {
                    GGTimeDisplayType.GG_TIME_DISPLAY_12_HRS
                }
                preference.displayMetrics?.let {
                    recordDisplayPreferences =
                        CommonHelper.convertStringToPreference(it)
                }
            }

            // Built for every app type but passed to addAccount only for SMART_BABY and
            // WEIGHT_GURUS.
            val userPreference = GGUserPreference.Builder()
                .setWeightUnit(userUnit)
                .setTimeData(
                    GGTimeData.Builder().setUTCTime(Utils.getUTCTimeInSeconds())
                        .setTZOffset(zoneOffSet)
                        .setDisplayType(timeDisplay).build()
                ).setMeasureImpedance(shouldMeasureImpedance)
                .setMeasureHeartRate(shouldMeasurePulse).build()
            log("Account Info${Gson().toJson(userAccountInfo)}")

            try {
                appType?.let {
                    // BALANCE_HEALTH sends only the account info and the pairing flag. Any other
                    // appType returns before showPairingState is reset.
                    when (appType) {
                        "SMART_BABY" -> ggBLEDevice.addAccount(
                            userAccountInfo,
                            userPreference,
                            recordDisplayPreferences,
                            showPairingState
                        )
                        "WEIGHT_GURUS" -> ggBLEDevice.addAccount(
                            userAccountInfo,
                            userPreference,
                            recordDisplayPreferences,
                            showPairingState
                        )
                        "BALANCE_HEALTH" -> ggBLEDevice.addAccount(
                            userAccountInfo,
                            showPairingState
                        )
                        else -> return
                    }
                    // Reset only after addAccount returns normally, so an exception leaves the
                    // pairing-display flag set.
                    showPairingState = false
                }
            } catch (ex: java.lang.Exception) {
                // The exception is logged as JSON and is not passed to any callback.
                log(Gson().toJson(ex))
            }
        }

        /**
         * Upgrade firmware
         */

        private fun upgradeFirmware(ggiBleDevice: GGIBLEDevice, timeStamp: Long) {
            ggiBleDevice.upgradeFirmware(timeStamp)
        }

        /**
         * Check and connect to device and add account to connected devices
         */

        private fun onNewDeviceFound(deviceInfo: GGIDeviceInfo) {
            // Permanently skipped devices, and temporarily skipped ones still within
            // TEMPORARY_SKIP_TIME, stop here.
            if (!canPairDevices(deviceInfo)) {
                return
            }

            // Pairing mode needs both pauseScan and scanForPairing to be in effect; otherwise
            // discoveries take the regular route.
            if (canPauseDeviceScan && isPairingStarted) {
                handleNewDeviceInPairingMode(deviceInfo)
            } else {
                handleNewDeviceInRegularMode(deviceInfo)
            }
        }

        /**
         * Only A3-protocol devices must advertise pairing mode; devices of other protocols pass
         * regardless. Devices that are not already paired are then added and reported as
         * NEW_DEVICE.
         */
        private fun handleNewDeviceInPairingMode(ggDeviceInfo: GGIDeviceInfo) {
            // return if device is not in pairing mode
            if (ggDeviceInfo.protocolType == GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A3 &&
                !ggDeviceInfo.isInPairingMode
            )
                return

            // If device is available in local list skip adding again
            if (handleAlreadyPairedDevice(ggDeviceInfo))
                return

            addDeviceToList(ggDeviceInfo, isPaired = false, scaleToken = null)
            resolveNewDeviceFound(ggDeviceInfo)
        }

        /**
         * The already-paired check runs before the pause check, so paired devices are reconnected
         * even while discoveries are paused; only new devices are suppressed.
         */
        private fun handleNewDeviceInRegularMode(ggDeviceInfo: GGIDeviceInfo) {
            // If device is available in local list skip adding again
            if (handleAlreadyPairedDevice(ggDeviceInfo)) return

            // return if device scan is paused
            if (canPauseDeviceScan) return

            addDeviceToList(ggDeviceInfo, isPaired = false, scaleToken = null)
            resolveNewDeviceFound(ggDeviceInfo)
        }

        /**
         * Returns true when a reconnection was started here or the paired device is already
         * connecting or connected, so its entry is kept. Paired devices that are skipped return
         * false and fall through to the caller's next steps.
         */
        private fun handleAlreadyPairedDevice(ggDeviceInfo: GGIDeviceInfo): Boolean {
            // The matching paired entry supplies the token stored with the re-added device. A
            // device already in devices and not DISCONNECTED is treated as handled, so it is not
            // connected twice.
            checkDeviceAlreadyPaired(ggDeviceInfo)?.let {
                // Return if already connecting
                if (devices.containsKey(ggDeviceInfo.broadcastId) && devices.getValue(ggDeviceInfo.broadcastId).connectionStatus != ConnectionStatus.DISCONNECTED)
                    return true
                // Skipped devices are not reconnected
                if (this.isDeviceSkipped(ggDeviceInfo.broadcastId))
                    return false

                // For already paired devices add to main list and connect
                addDeviceToList(ggDeviceInfo, isPaired = true, scaleToken = it.token)

                // pairDevice is false, so a reconnection clears showPairingState instead of
                // showing the pairing display.
                connectDevice(ggDeviceInfo, false)
                return true
            }
            return false
        }

        /**
         * Resolve new device found
         * Send device detail to IONIC
         */

        private fun resolveNewDeviceFound(deviceInfo: GGIDeviceInfo) {
            // A device for which convertToDeviceDetail returns null stays in devices but is not
            // reported.
            CommonHelper.convertToDeviceDetail(deviceInfo)?.let {
                respondDeviceEntryCallback(ScanResponseType.NEW_DEVICE, it)
            }
        }

        /**
         * Add new devices
         */

        private fun addDeviceToList(
            ggiDeviceInfo: GGIDeviceInfo,
            isPaired: Boolean,
            scaleToken: String? = null
        ) {
            // Replaces any existing entry, so a re-added device starts again with bleDevice null
            // and the default connection status of GGDevice.
            devices[ggiDeviceInfo.broadcastId] =
                GGDevice(
                    ggDevice = ggiDeviceInfo,
                    bleDevice = null,
                    token = scaleToken,
                    existingDevice = isPaired
                )
        }

        /**
         * Connect to device
         * @params pairDevice: True if device should add account on connect
         */

        private fun connectDevice(ggiDeviceInfo: GGIDeviceInfo, pairDevice: Boolean) {
            // Overwrites the shared flag, so a reconnect started with false clears any pending
            // pairing-display request.
            showPairingState = pairDevice
            val broadcastId = ggiDeviceInfo.broadcastId
            getDeviceByBroadcastId(broadcastId)?.let {
                // Marked CONNECTING before the SDK call, so handleAlreadyPairedDevice treats a
                // device found again meanwhile as already in progress.
                it.connectionStatus = ConnectionStatus.CONNECTING
                devices[broadcastId] = it
            }

            // bleHandler must be initialized here, and each connection gets its own new
            // DataCallback.
            bleHandler.connectDevice(ggiDeviceInfo, getDataCallBack())
        }

        /**
         * Receive device data from device live callbacks
         */

        private fun getDataCallBack(): GGReceiveDataCallback {
            return DataCallback()
        }

        /**
         * Update device status on connection failure
         */

        internal fun handleOnConnectionFailed(ggiDeviceInfo: GGIDeviceInfo) {
            val broadcastId = ggiDeviceInfo.broadcastId
            getDeviceByBroadcastId(broadcastId)?.let {
                // Status becomes DISCONNECTED first. A paired device is then marked CONNECTING
                // again by connectDevice below.
                it.connectionStatus = ConnectionStatus.DISCONNECTED
                devices[broadcastId] = it
            }

            checkDeviceAlreadyPaired(ggiDeviceInfo)?.let {
                // Start reconnection process if device is paired and connection failed
                connectDevice(ggiDeviceInfo, false)
            }

            val deviceDetail = CommonHelper.convertToDeviceDetail(ggiDeviceInfo)

            // Notify connection failure
            deviceDetail?.let {
                respondDeviceEntryCallback(ScanResponseType.DEVICE_CONNECTION_FAILED, it)
            }
            // Any pending creation or update callback is answered with CREATION_FAILED and
            // cleared, for paired and unpaired devices alike.
            respondPairingCallback(UserCreationResponseType.CREATION_FAILED)
        }

        internal fun log(message: String) {
            Timber.tag(TAG).i(message)
        }

        internal fun getDeviceByBroadcastId(broadcastId: String): GGDevice? {
            return devices[broadcastId]
        }

        /**
         * Matches by broadcastId only and returns the first match.
         */
        internal fun checkDeviceAlreadyPaired(ggiDeviceInfo: GGIDeviceInfo): GGBTDevice? {
            return pairedDevices.find {
                it.broadcastId == ggiDeviceInfo.broadcastId
            }
        }

        /**
         * Example with TEMPORARY_SKIP_TIME of 30000: a device skipped at 100000 and checked at
         * 120000 gives 130000 < 120000, which is false, so it is ignored; checked at 131000 it is
         * allowed. The entry is not removed here.
         */
        private fun canPairDevices(ggiDeviceInfo: GGIDeviceInfo): Boolean {
            val broadcastId = ggiDeviceInfo.broadcastId
            if (skipDevices.contains(broadcastId)) {
                return false
            }

            if (temporarySkipDevices.containsKey(broadcastId)) {
                val skippedAt = temporarySkipDevices.getValue(broadcastId)
                return (skippedAt + TEMPORARY_SKIP_TIME) < Utils.getCurrentTime()
            }
            return true
        }

        /**
         * Add account pairing response
         */

        internal fun respondPairingCallback(status: UserCreationResponseType) {
            // Both callbacks are invoked with the same status and then cleared, so each registered
            // callback hears at most one pairing result.
            userCreationCallBack?.invoke(status)
            userUpdateCallBack?.invoke(status)
            userCreationCallBack = null
            userUpdateCallBack = null
        }

        /**
         * Update device info
         */

        internal fun sendDeviceInfo(device: GGIBLEDevice) {
            val deviceInfo = device.deviceInfo
            if (devices.containsKey(deviceInfo.broadcastId)) {
                devices.getValue(deviceInfo.broadcastId).let {
                    // The entry is updated for every known device, paired or not, but only paired
                    // devices are reported as DEVICE_INFO_UPDATE.
                    it.ggDevice = deviceInfo
                    // Among these methods, only this one gives an entry a non-null SDK device.
                    // Until then, request methods find bleDevice null and return early.
                    it.bleDevice = device
                    devices[deviceInfo.broadcastId] = it
                    // Return if device is not paired
                    if (checkDeviceAlreadyPaired(deviceInfo) == null) {
                        log("Paired Device not found")
                        return
                    }
                    CommonHelper.convertToDeviceDetail(deviceInfo)?.let {
                        respondDeviceEntryCallback(ScanResponseType.DEVICE_INFO_UPDATE, it)
                    }
                }
            } else {
                log("Device not found")
            }
        }

        /**
         * Add entries to device list list for other interactions
         */

        internal fun respondDeviceEntryCallback(type: ScanResponseType, data: Any) {
            // Resolves the same kept plugin call for each event. Any exception, including an unset
            // pluginCall, is logged and dropped.
            try {
                this.pluginCall.resolve(
                    CommonHelper.convertToOutput(GGScanResponse(type = type, data = data))
                )
            } catch (ex: Exception) {
                log(ex.stackTraceToString())
            }
        }
    }
}
