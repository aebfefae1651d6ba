/*
 * Connects JavaScript calls from a Capacitor web layer to a Bluetooth device helper, a permission
 * handler and a theme handler. Most methods read their arguments from the PluginCall and turn JSON
 * objects into model classes through CommonHelper.convertToObject. They then hand those models to
 * a GGBluetoothSDKHelper function and resolve the call with a JSObject, either under "value" or as
 * built by CommonHelper.convertToOutput. Methods whose helper answers later through a callback
 * resolve inside that callback, and most of them save the call on the bridge first and release it
 * there. The handlers are created in load, and the dark-mode listener's callback id is kept in a
 * field so that configuration changes can answer it.
 */
package com.quanonor.plugin.bluetooth

import android.content.res.Configuration
import androidx.annotation.NonNull
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import com.quanonor.plugin.bluetooth.enum_.ClearDataType
import com.quanonor.plugin.bluetooth.helper.CommonHelper
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper
import com.quanonor.plugin.bluetooth.helper.GGPermissionHandler
import com.quanonor.plugin.bluetooth.helper.GGThemeHandler
import com.quanonor.plugin.bluetooth.helper.WifiInfoHandler
import com.quanonor.plugin.bluetooth.model.GGBTDevice
import com.quanonor.plugin.bluetooth.model.GGBTSetting
import com.quanonor.plugin.bluetooth.model.GGBTUserProfile
import com.quanonor.plugin.bluetooth.model.GGBTWifiConfig
import timber.log.Timber

/**
 * The name given here is the plugin name the web layer uses to reach these methods, so changing it
 * changes the name JavaScript must call.
 */
@CapacitorPlugin(name = "GGBluetoothIonic")
class GGBluetoothIonicPlugin : Plugin() {

    /**
     * Assigned in load. Because it is lateinit, any method that reads it before load has run
     * throws UninitializedPropertyAccessException instead of getting null.
     */
    private lateinit var permissionHandler: GGPermissionHandler
    private lateinit var themeHandler: GGThemeHandler
    /**
     * Tag under which log() writes every message through Timber.
     */
    private val TAG = "GGBluetoothIonicPlugin"

    /**
     * Callback id of the current dark-mode listener call, used to find it among the bridge's saved
     * calls. While it is empty, handleOnConfigurationChanged finds no saved call under it, so no
     * branch of its when runs.
     */
    private var listenerCallBackId = ""
    private var currentAppTheme = "system"
    private val deviceMode = 32

    /**
     * Capacitor runs this when the plugin is loaded. Both handlers are bound to the activity that
     * exists at that moment.
     */
    override fun load() {
        permissionHandler = GGPermissionHandler(activity)
        themeHandler = GGThemeHandler(activity)
    }

    /**
     * Declared as a callback method because the scan can report many times. The call is handed to
     * the helper, which answers through it, and this method itself never resolves.
     */
    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    fun scan(@NonNull call: PluginCall) {
        try {
            // Set before any checks, so even the reject paths below act on a kept-alive call. The
            // kept-alive state is what lets the helper send repeated results through the same
            // call.
            call.setKeepAlive(true)
            val profileObj = call.getObject("profile")
            // A missing appType ends the method here with a rejection, before any profile parsing
            // or scanning.
            val appType = call.getString("appType") ?: run {
                call.reject("Missing 'appType' parameter")
                return
            }

            // The literal "NONE" is refused exactly like a missing value, with the same message,
            // so JavaScript cannot tell the two cases apart.
            if (appType == "NONE") {
                call.reject("Missing 'appType' parameter")
                return
            }

            // If "profile" is absent, profileObj is null and Kotlin's toString on it gives the
            // text "null". Whether that leads to the rejection below depends on convertToObject
            // returning null for that text.
            val profile = CommonHelper.convertToObject(
                profileObj.toString(),
                GGBTUserProfile::class.java
            ) ?: run {
                call.reject("Error parsing profile data ")
                return
            }

            // The helper receives the activity, the permission handler and the live call, and all
            // further answers to JavaScript come from inside it.
            GGBluetoothSDKHelper.initializeScan(activity, profile, appType, permissionHandler, call)

        } catch (e: Exception) {
            log(e.message.toString())
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun getCurrentWifiInfo(@NonNull call: PluginCall) {
        try {
            val wifiInfo =
                WifiInfoHandler.getCurrentWifiInfo(activity.applicationContext)
            val json = JSObject()

            // Null or empty fields are left out rather than sent as empty strings. For example,
            // ssid "Home" with bssid null resolves {"value":{"ssid":"Home"}}.
            if (!wifiInfo.ssid.isNullOrEmpty()) json.put("ssid", wifiInfo.ssid)
            if (!wifiInfo.bssid.isNullOrEmpty()) json.put("bssid", wifiInfo.bssid)

            val response = JSObject()
            response.put("value", json)
            call.resolve(response)
        } catch (e: Exception) {
            // The error path gives the same shape as a result with no ssid and no bssid, so
            // JavaScript cannot tell a failure from an unknown network.
            val response = JSObject()
            response.put("value", JSObject())
            call.resolve(response)
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun confirmPair(@NonNull call: PluginCall) {
        try {
            // Save and retain the PluginCall instance
            this.bridge.saveCall(call)

            val deviceObj = call.getObject("device") ?: run {
                call.reject("Missing 'device' parameter")
                return
            }

            // A missing canReplaceUser counts as false.
            val canReplaceUser = call.getBoolean("canReplaceUser") ?: false

            val pairedArray = call.getArray("pairedSkuMonitors") ?: run {
                call.reject("Missing 'pairedSkuMonitors' parameter")
                return
            }

            val list: ArrayList<GGBTDevice> = arrayListOf()
            // Entries that fail to parse are dropped without notice. For example, three entries
            // with one malformed one give a list of two.
            for (i in 0 until pairedArray.length()) {
                val pairedPartnerJsObj = pairedArray.get(i)
                val pairedDevice = CommonHelper.convertToObject(
                    pairedPartnerJsObj.toString(),
                    GGBTDevice::class.java
                )
                pairedDevice?.let { list.add(it) }
            }

            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            device?.let {
                // The callback both resolves and releases the call, so the saved call lives
                // exactly as long as the helper's work.
                GGBluetoothSDKHelper.checkAndPair(it, canReplaceUser, list){ result ->
                    val response = JSObject()
                    // Whatever type the helper returns, JavaScript receives its string form.
                    response.put("value", result.toString())
                    call.resolve(response)
                    this.bridge.releaseCall(call)
                }
            } ?: call.reject("confirmPair : Error parsing device data")

        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun deleteUser(@NonNull call: PluginCall) {
        try {
            // Save and retain the PluginCall instance
            this.bridge.saveCall(call)

            // The JavaScript key is "disconnect", read here into force, and it defaults to false
            // when absent.
            val force = call.getBoolean("disconnect") ?: false

            val deviceObj = call.getObject("device") ?: run {
                call.reject("Missing 'device' parameter")
                return
            }
            deviceObj?.let {
                val device = CommonHelper.convertToObject(
                    it.toString(),
                    GGBTDevice::class.java
                )

                device?.let {
                    GGBluetoothSDKHelper.deleteAccount(device, force) { result ->
                        val response = JSObject()
                        response.put("value", result)
                        call.resolve(response)
                        this.bridge.releaseCall(call)

                    }
                } ?: call.reject("deleteUser : Error parsing device data")
            }

        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun getWifiList(@NonNull call: PluginCall) {
        try {
            // Save and retain the PluginCall instance
            this.bridge.saveCall(call)

            // Unlike confirmPair, a missing device is not checked here. A null object becomes the
            // text "null" before parsing, and only a null result from convertToObject leads to the
            // reject.
            val deviceObj = call.getObject("device")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            device?.let {
                GGBluetoothSDKHelper.getWifiList(device) { result ->
                    call.resolve(CommonHelper.convertToOutput(result))
                    this.bridge.releaseCall(call)
                }
            } ?: call.reject("getWifiList : Error parsing device data")

        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun getUsers(@NonNull call: PluginCall) {
        try {
            // Save and retain the PluginCall instance
            this.bridge.saveCall(call)

            val deviceObj = call.getObject("device")

            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            device?.let {

                GGBluetoothSDKHelper.getUserList(device) { result ->
                    call.resolve(CommonHelper.convertToOutput(result))
                    this.bridge.releaseCall(call)
                }

            } ?: call.reject("getUsers : Error parsing device data")

        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun getWifiMacAddress(@NonNull call: PluginCall) {
        try {
            // Save and retain the PluginCall instance
            this.bridge.saveCall(call)

            val deviceObj = call.getObject("device")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            device?.let {
                GGBluetoothSDKHelper.getWifiMacAddress(device) { result ->
                    val response = JSObject()
                    response.put("value", result.toString())
                    call.resolve(response)
                    println(result.toString())
                    this.bridge.releaseCall(call)
                }
            } ?: call.reject("getWifiMacAddress : Error parsing device data")

        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun getDeviceInfo(@NonNull call: PluginCall) {
        try {
            // Save and retain the PluginCall instance
            this.bridge.saveCall(call)

            val deviceObj = call.getObject("device")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            device?.let {
                GGBluetoothSDKHelper.getDeviceInfo(device) { result ->
                    if (result == null) {
                        val response = JSObject()
                        response.put("value", null)
                        call.resolve(response)
                    } else {
                        call.resolve(CommonHelper.convertToOutput(result))
                    }
                    this.bridge.releaseCall(call)
                }
            } ?: call.reject("getDeviceInfo : Error parsing device data")

        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun getDeviceLogs(@NonNull call: PluginCall) {
        try {
            // Save and retain the PluginCall instance
            this.bridge.saveCall(call)

            val deviceObj = call.getObject("device")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            device?.let {
                GGBluetoothSDKHelper.getDeviceLogs(device) { result ->
                    call.resolve(CommonHelper.convertToOutput(result))
                    this.bridge.releaseCall(call)
                }
            } ?: call.reject("getDeviceLogs : Error parsing device data")

        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun setupWifi(@NonNull call: PluginCall) {
        try {
            // Save and retain the PluginCall instance
            this.bridge.saveCall(call)

            val deviceObj = call.getObject("device")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            val wifiObj = call.getObject("wifiConfig")
            val wifiConfig = CommonHelper.convertToObject(
                wifiObj.toString(),
                GGBTWifiConfig::class.java
            )

            if (wifiConfig == null || device == null) {
                call.reject("Error parsing wifi config or device ")
            } else {
                // Resolves only when the helper's callback fires, with the result converted as a
                // whole.
                GGBluetoothSDKHelper.setupWifi(
                    device,
                    wifiConfig
                ) { result ->
                    call.resolve(CommonHelper.convertToOutput(result))
                    this.bridge.releaseCall(call)
                }

            }

        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun cancelWifi(@NonNull call: PluginCall) {
        try {
            // Save and retain the PluginCall instance
            this.bridge.saveCall(call)
            val deviceObj = call.getObject("device")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            device?.let {

                GGBluetoothSDKHelper.cancelWifi(device) { result ->
                    val response = JSObject()
                    response.put("value", result)
                    call.resolve(response)
                    this.bridge.releaseCall(call)
                }
            } ?: call.reject("cancelWifi : Error parsing device data")

        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun updateProfile(@NonNull call: PluginCall) {
        try {
            val profileObj = call.getObject("profile")
            val profile = CommonHelper.convertToObject(
                profileObj.toString(),
                GGBTUserProfile::class.java
            )

            profile?.let {
                GGBluetoothSDKHelper.updateProfile(profile) { result ->
                    val response = JSObject()
                    response.put("value", result)
                    call.resolve(response)
                    bridge.releaseCall(call)
                }
            } ?: call.reject("updateProfile : Error parsing profile data")

        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun updateAccount(@NonNull call: PluginCall) {
        try {
            bridge.saveCall(call)
            val deviceObj = call.getObject("device")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )
            device?.let {
                GGBluetoothSDKHelper.updateAccount(device) { result ->
                    val response = JSObject()
                    response.put("value", result)
                    call.resolve(response)
                    bridge.releaseCall(call)
                }
            } ?: call.reject("updateAccount : Error parsing device data")
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun getConnectedWifiSSID(@NonNull call: PluginCall) {
        try {
            val deviceObj = call.getObject("device")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            device?.let {
                GGBluetoothSDKHelper.getConnectedWifiSSID(device) { result ->
                    val response = JSObject()
                    response.put("value", result)
                    call.resolve(response)
                    bridge.releaseCall(call)
                }
            } ?: call.reject("getConnectedWifiSSID : Error parsing device data")
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun getMeasurementLiveData(@NonNull call: PluginCall) {
        try {
            val deviceObj = call.getObject("device")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            device?.let {
                GGBluetoothSDKHelper.getMeasurementLiveData(device) { result ->
                    val response = JSObject()
                    response.put("value", result)
                    call.resolve(response)
                    bridge.releaseCall(call)
                }
            } ?: call.reject("getMeasurementLiveData : Error parsing device data")
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun startFirmwareUpdate(@NonNull call: PluginCall) {
        try {
            val deviceObj = call.getObject("device")
            // Without a timestamp the helper receives 0. getLong answers null for a number that
            // fits an int, as a time in seconds does, so the number is read from the data.
            val timeStamp = call.data.optLong("timestamp")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            device?.let {
                // The timestamp is passed as read, including the 0 used when it is absent.
                GGBluetoothSDKHelper.startFirmwareUpdate(device, timeStamp)
                val response = JSObject()
                response.put("value", true)
                call.resolve(response)
            } ?: call.reject("startFirmwareUpdate : Error parsing device data")
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun stop(@NonNull call: PluginCall) {
        try {
            GGBluetoothSDKHelper.stopScan(true, true)
            val response = JSObject()
            response.put("value", true)
            call.resolve(response)
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun resumeScan(@NonNull call: PluginCall) {
        try {
            val clearOnlyPairing = call.getBoolean("clearOnlyPairing", false)
            GGBluetoothSDKHelper.resumeScan(clearOnlyPairing ?: false)
            val response = JSObject()
            response.put("value", true)
            call.resolve(response)
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun scanForPairing(@NonNull call: PluginCall) {
        try {
            GGBluetoothSDKHelper.scanForPairing()
            val response = JSObject()
            response.put("value", true)
            call.resolve(response)
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun pauseScan(@NonNull call: PluginCall) {
        try {
            GGBluetoothSDKHelper.pauseScan()
            val response = JSObject()
            response.put("value", true)
            call.resolve(response)
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun syncDevices(@NonNull call: PluginCall) {
        try {
            val devicesArray = call.getArray("devices") ?: run {
                call.reject("Missing 'devices' parameter")
                return
            }

            val list: ArrayList<GGBTDevice> = arrayListOf()
            for (i in 0 until devicesArray.length()) {
                val pairedPartnerJsObj = devicesArray.get(i)
                val pairedDevice = CommonHelper.convertToObject(
                    pairedPartnerJsObj.toString(),
                    GGBTDevice::class.java
                )
                pairedDevice?.let { list.add(it) }
            }
            // The list is passed only after all entries are parsed, so the helper receives the
            // full batch in one call.
            GGBluetoothSDKHelper.setPairedDevices(list)
            val response = JSObject()
            response.put("value", true)
            call.resolve(response)
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun clearDevices(@NonNull call: PluginCall) {
        try {
            GGBluetoothSDKHelper.clearPairedDevices()
            val response = JSObject()
            response.put("value", true)
            call.resolve(response)
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun updateSetting(@NonNull call: PluginCall) {
        try {
            val deviceObj = call.getObject("device")
            val device = CommonHelper.convertToObject(
                deviceObj.toString(),
                GGBTDevice::class.java
            )

            // This check runs after the device is parsed, but a bad device is only found after all
            // settings have been parsed.
            val settingsArray = call.getArray("settings") ?: run {
                call.reject("Missing 'settings' parameter")
                return
            }
            val list: ArrayList<GGBTSetting> = arrayListOf()
            for (i in 0 until settingsArray.length()) {
                val settingsObj = settingsArray.get(i)
                val ggbtSetting = CommonHelper.convertToObject(
                    settingsObj.toString(),
                    GGBTSetting::class.java
                )
                ggbtSetting?.let { list.add(it) }
            }
            // When the device fails to parse, the method rejects and returns before the success
            // response below is built.
            device?.let { GGBluetoothSDKHelper.updateSetting(list, it) }
                ?: run {
                    call.reject("updateSetting : Error parsing device data")
                    return
                }
            val response = JSObject()
            response.put("value", true)
            call.resolve(response)
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun disconnectDevice(@NonNull call: PluginCall) {
        try {
            val deviceID = call.getString("device")
            deviceID?.let { GGBluetoothSDKHelper.disconnectDevice(it) }

            val response = JSObject()
            response.put("value", true)
            call.resolve(response)
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun skipDevice(@NonNull call: PluginCall) {
        try {
            val deviceID = call.getString("device")
            deviceID?.let { GGBluetoothSDKHelper.skipDevice(it) }

            val response = JSObject()
            response.put("value", true)
            call.resolve(response)
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun clearData(@NonNull call: PluginCall) {
        val deviceObj = call.getObject("device") ?: run {
            call.reject("Missing 'device' parameter")
            return
        }
        val dataType = call.getString("dataType") ?: run {
            call.reject("Missing 'dataType' parameter")
            return
        }

        try {
            val device = CommonHelper.convertToObject(deviceObj.toString(), GGBTDevice::class.java)
            // valueOf requires the exact enum constant name and throws IllegalArgumentException
            // for any other text. That exception reaches the catch below and becomes a rejection.
            val type = ClearDataType.valueOf(dataType)

            device?.let {
                // The result is resolved as is under "value", and the call is released inside the
                // callback.
                GGBluetoothSDKHelper.clearData(device, type) { result ->
                    val response = JSObject()
                    response.put("value", result)
                    call.resolve(response)
                    this@GGBluetoothIonicPlugin.bridge.releaseCall(call)
                }
            } ?: call.reject("clearData : Error parsing device data")

        } catch (e: Exception) {
            e.printStackTrace()
            call.reject(e.message, e)
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun requestPermission(@NonNull call: PluginCall) {
        try {
            // Save and retain the PluginCall instance
            this.bridge.saveCall(call)
            val permission = call.getString("permission") ?: run {
                call.reject("Missing 'permission' parameter")
                return
            }

            permissionHandler.requestPermission(permission) { result ->
                if (result == null) {
                    val response = JSObject()
                    response.put("value", null)
                    call.resolve(response)
                } else {
                    val response = JSObject()
                    // For a map result, only the entry for the requested permission is sent, as
                    // text. For example, with {"camera": true} and permission "camera" the value
                    // is "true", and with no entry for the key the value is the text "null".
                    if (result is MutableMap<*, *>) {
                        response.put("value", "${result[permission]}")
                    } else {
                        // Any result that is not a map is sent unchanged.
                        response.put("value", result)
                    }
                    call.resolve(response)
                }
                this.bridge.releaseCall(call)
            }
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_PROMISE)
    fun navigateToSettings(@NonNull call: PluginCall) {
        try {
            val permission = call.getString("permission") ?: run {
                call.reject("Missing 'permission' parameter")
                return
            }
            permissionHandler.navigateToSettings(permission)
            val response = JSObject()
            response.put("value", true)
            call.resolve(response)
        } catch (e: Exception) {
            call.reject(e.message, e)
        }
    }

    /**
     * Capacitor calls this when the activity's configuration changes, and it is how theme changes
     * reach the saved dark-mode listener.
     */
    override fun handleOnConfigurationChanged(newConfig: Configuration?) {
        super.handleOnConfigurationChanged(newConfig)
        // Masking uiMode keeps only its night bits, which hold UI_MODE_NIGHT_YES, UI_MODE_NIGHT_NO
        // or UI_MODE_NIGHT_UNDEFINED.
        val nightModeFlags: Int =
            newConfig!!.uiMode and Configuration.UI_MODE_NIGHT_MASK

        // Looks up the listener saved by setNativeDarkModeListener. If there is no such call, the
        // when below matches nothing.
        val call = this.bridge.getSavedCall(listenerCallBackId)
        // Only the three system appearance types follow the system setting. For any other
        // appearanceType, the listener gets no update here.
        when (call?.getString("appearanceType")) {

            "system_light" -> {
                val themeInfo = themeHandler.getSystemTheme(nightModeFlags)
                themeHandler.respondThemeCallback(call, themeInfo)
            }

            "system_dark" -> {
                val themeInfo = themeHandler.getSystemTheme(nightModeFlags)
                themeHandler.respondThemeCallback(call, themeInfo)
            }

            "system" -> {
                val themeInfo = themeHandler.getSystemTheme(nightModeFlags)
                themeHandler.respondThemeCallback(call, themeInfo)
            }
        }
    }

    @PluginMethod(returnType = PluginMethod.RETURN_CALLBACK)
    fun setNativeDarkModeListener(@NonNull call: PluginCall) {
        try {
            call.setKeepAlive(true)
            // Remember the listener so configuration changes can answer it; the one it replaces is
            // no longer answered, so it is released
            this.bridge.releaseCall(listenerCallBackId)
            listenerCallBackId = call.callbackId

            val appearanceType = call.getString("appearanceType")

            // Saved under the id stored above so that getSavedCall in handleOnConfigurationChanged
            // can find this call.
            this.bridge.saveCall(call)
            appearanceType?.let {
                // setTheme may return null, and in that case the listener gets no immediate answer
                // and waits for a configuration change.
                val themeInfo = themeHandler.setTheme(it)
                themeInfo?.let {
                    themeHandler.respondThemeCallback(call, themeInfo)
                }
            }
        } catch (e: Exception) {
            log(e.stackTraceToString())
        }
    }

    @PluginMethod
    fun isDarkMode(call: PluginCall) {
        val themeStatus = themeHandler.isDarkMode()
        val response = JSObject()
        response.put("dark", themeStatus)
        call.resolve(response)
    }

    /**
     * Writes at info level under this class's tag. Most catch blocks above report failures only
     * through this method.
     */
    private fun log(message: String){
        Timber.tag(TAG).i(message)
    }
}
