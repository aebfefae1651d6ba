/*
 * Connects a Capacitor web layer to Health Connect through HealthConnectHandler. Most plugin
 * methods first check availability and installation, then pass the call's arrays to the handler.
 * They resolve or reject the PluginCall from the handler's error and success callbacks.
 * requestAuthorization saves its call and records the callback id and the requested permission
 * set. The permission dialog result, registered in load, is mapped to a status and sent after a
 * one-second delay through sendAuthorizationStatus, which resolves the saved call and clears the
 * id. load must run first, because it creates the launcher that requestAuthorization passes on.
 */
package com.beldalia.healthconnectplugin

import android.content.Intent
import android.net.Uri
import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import androidx.health.connect.client.impl.converters.datatype.RECORDS_TYPE_NAME_MAP
import androidx.health.connect.client.records.Record
import com.beldalia.healthconnectplugin.Models.HealthConnectOptions
import com.beldalia.healthconnectplugin.enums.HealthConnectRequestStatus
import com.getcapacitor.JSArray
import com.getcapacitor.JSObject
import com.getcapacitor.Plugin
import com.getcapacitor.PluginCall
import com.getcapacitor.PluginMethod
import com.getcapacitor.annotation.CapacitorPlugin
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

@CapacitorPlugin(name = "HealthConnect")
class HealthConnectPlugin : Plugin() {

    /**
     * Stays null when the SDK status check returns early or when getOrCreate throws.
     */
    private var healthConnectClient: HealthConnectClient? = null
    /**
     * Assigned by requestAuthorization; the permission result callback registered in load reads it
     * to decide the status, so it must be set before a dialog result arrives.
     */
    lateinit var permissionList: Set<String>
    /**
     * Assigned only in load, and only when the SDK status check passes; requestAuthorization hands
     * it to the handler to launch the dialog.
     */
    private lateinit var requestPermissions: ActivityResultLauncher<Set<String>>
    /**
     * Lazy, so the handler is built with the activity on first use.
     */
    private val healthConnectHandler: HealthConnectHandler by lazy {
        HealthConnectHandler(activity)
    }
    /**
     * An empty string means no authorization call is pending; sendAuthorizationStatus and the
     * requestAuthorization callbacks use it to find and release the saved call.
     */
    private var callbackId: String = ""

    override fun load() {
        // Continues when the SDK is available or only needs a provider update; any other status
        // returns before the client and the launcher are set up.
        if (HealthConnectClient.getSdkStatus(activity) != HealthConnectClient.SDK_AVAILABLE &&
            HealthConnectClient.getSdkStatus(activity) != HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED) {
            return // early return as there is no viable integration
        }

        // Initialize the SDK client
        try {
            healthConnectClient = HealthConnectClient.getOrCreate(activity)
        } catch (e: Exception) {
            // Handle initialization errors silently
        }

        // Register for the permissions launcher
        val requestPermissionActivityContract = PermissionController.createRequestPermissionResultContract()
        // The callback receives the set of permission strings the user granted.
        requestPermissions = activity.registerForActivityResult(requestPermissionActivityContract) { granted ->
            GlobalScope.launch {
                val hasAnyPermission = healthConnectHandler.hasAnyPermission()
                // Example: requested {A, B} and granted {B} intersect, so the status is CONNECTED
                // even though A was refused. With no overlap, the status is PARTIAL if the handler
                // reports any permission held, otherwise CANCELLED.
                val status = if (granted.intersect(permissionList).isNotEmpty()) { // Operation successful
                    HealthConnectRequestStatus.CONNECTED
                } else { // Operation failed
                    if (hasAnyPermission) {
                        HealthConnectRequestStatus.PARTIAL
                    } else {
                        HealthConnectRequestStatus.CANCELLED
                    }
                }
                // Delay before sending result
                delay(callbackTime)
                // Runs after callbackTime; if the handler's own callback already released the call
                // and cleared callbackId, this send does nothing.
                sendAuthorizationStatus(status)
            }
        }
    }

    override fun handleOnNewIntent(intent: Intent?) {
        super.handleOnNewIntent(intent)
        // Watch for when user navigates to Privacy policy using deep link
        val action = intent?.action
        // Only the two permission rationale actions pass; any other action, or a null intent,
        // returns here.
        if (action != "androidx.health.ACTION_SHOW_PERMISSIONS_RATIONALE" && action != "android.intent.action.VIEW_PERMISSION_USAGE") return
        // Resolves the pending authorization call, if one is saved, with PRIVACY_POLICY instead of
        // a dialog result.
        sendAuthorizationStatus(HealthConnectRequestStatus.PRIVACY_POLICY)
    }

    /**
     * Is Health Data available on the platform
     * @returns Promise resolving whether Health Data is available
     */
    @PluginMethod
    fun available(call: PluginCall) {
        val result = JSObject()
        // Resolves with {value: boolean}.
        result.put("value", healthConnectHandler.isAvailable())
        call.resolve(result)
    }

    @PluginMethod
    fun getStatus(call: PluginCall) {
        // Unlike the other methods, this skips the availability and installation checks and
        // resolves with whatever the handler reports.
        healthConnectHandler.getStatus { result ->
            call.resolve(result)
        }
    }

    @PluginMethod
    fun getPermissionStatus(call: PluginCall) {
        // Each guarded method runs the same two checks in this order: not available yields
        // unavailable, and not installed yields a reject with the code APP_NOT_INSTALLED.
        if (!healthConnectHandler.isAvailable()) {
            call.unavailable("Health Connect not available")
            return
        }
        if (!healthConnectHandler.isInstalled()) {
            call.reject("APP_NOT_INSTALLED")
            return
        }
        try {
            val writeTypes = call.getArray("writeTypes")
            // Failures inside the handler arrive through the error callback; exceptions thrown
            // synchronously are caught below. Both paths reject the call.
            healthConnectHandler.checkPermissionStatus(writeTypes, { call.reject(it.message) }) { result ->
                call.resolve(result)
            }
        } catch (error: Exception) {
            call.reject(error.message)
        }
    }

    @PluginMethod
    fun deleteEntry(call: PluginCall) {
        if (!healthConnectHandler.isAvailable()) {
            call.unavailable("Health Connect not available")
            return
        }
        if (!healthConnectHandler.isInstalled()) {
            call.reject("APP_NOT_INSTALLED")
            return
        }

        val options = call.getArray("data")
        if (options != null) {
            try {
                healthConnectHandler.deleteEntry(options, { call.reject(it.message) }) { result ->
                    call.resolve(result)
                }
            } catch (error: Exception) {
                call.reject(error.message)
            }
        } else {
            // A call without a "data" array is rejected before the handler is reached.
            call.reject("Missing data")
        }
    }

    @PluginMethod
    fun requestAuthorization(call: PluginCall) {
        if (!healthConnectHandler.isAvailable()) {
            call.unavailable("Health Connect not available")
            return
        }
        if (!healthConnectHandler.isInstalled()) {
            call.reject("APP_NOT_INSTALLED")
            return
        }

        try {
            val writeTypes = call.getArray("writeTypes")
            // Type names are converted to record classes; names the map does not know are dropped.
            val options = HealthConnectOptions(convertToSet(writeTypes))
            permissionList = healthConnectHandler.getPermissions(options)
        // Stored so that the dialog result and the deep-link handler can find this call after the
        // method returns.
        callbackId = call.callbackId

            // Keeps the call alive past this method, because its result arrives later from the
            // permission dialog or an intent.
            bridge.saveCall(call)

            // Both handler callbacks release the saved call and clear callbackId, so a later
            // sendAuthorizationStatus finds nothing to resolve.
            healthConnectHandler.requestAuthorization(writeTypes, requestPermissions, { error ->
                bridge.releaseCall(callbackId)
                callbackId = ""
                call.reject(error.message)
            }) { result ->
                bridge.releaseCall(callbackId)
                callbackId = ""
                call.resolve(result)
            }
        } catch (error: Exception) {
            call.reject(error.message)
        }
    }

    @PluginMethod
    fun revokeAllPermissions(call: PluginCall) {
        if (!healthConnectHandler.isAvailable()) {
            call.unavailable("Health Connect not available")
            return
        }
        if (!healthConnectHandler.isInstalled()) {
            call.reject("APP_NOT_INSTALLED")
            return
        }

        try {
            healthConnectHandler.revokeAllPermissions({ call.reject(it.message) }) { result ->
                call.resolve(result)
            }
        } catch (error: Exception) {
            call.reject(error.message)
        }
    }

    @PluginMethod
    fun saveData(call: PluginCall) {
        if (!healthConnectHandler.isAvailable()) {
            call.unavailable("Health Connect not available")
            return
        }
        if (!healthConnectHandler.isInstalled()) {
            call.reject("APP_NOT_INSTALLED")
            return
        }

        try {
            val data = call.getArray("data")
            healthConnectHandler.saveData(data, { call.reject(it.message) }) { result ->
                call.resolve(result)
            }
        } catch (error: Exception) {
            call.reject(error.message)
        }
    }

    @PluginMethod
    fun getApprovedPermissionList(call: PluginCall) {
        if (!healthConnectHandler.isAvailable()) {
            call.unavailable("Health Connect not available")
            return
        }
        if (!healthConnectHandler.isInstalled()) {
            call.reject("APP_NOT_INSTALLED")
            return
        }

            // Has no try/catch, so only the handler's error callback can reject this call.
            healthConnectHandler.getApprovedPermissionList({ call.reject(it.message) }) { result ->
                call.resolve(result)
        }
    }

    @PluginMethod
    fun deleteAllData(call: PluginCall) {
        if (!healthConnectHandler.isAvailable()) {
            call.unavailable("Health Connect not available")
            return
        }
        if (!healthConnectHandler.isInstalled()) {
            call.reject("APP_NOT_INSTALLED")
            return
        }

        val array = call.getArray("writeTypes")
        try {
            // The writeTypes array is passed to the handler without a null check.
            healthConnectHandler.deleteAllData(array, { call.reject(it.message) }) { result ->
                call.resolve(result)
            }
        } catch (error: Exception) {
            call.reject(error.message)
        }
    }

    @PluginMethod
    fun openHealthConnect(call: PluginCall) {
            // When installed, opens the Health Connect settings screen; otherwise opens the Health
            // Connect listing in the store app.
            if (healthConnectHandler.isInstalled()) {
            val intent = Intent(HealthConnectClient.ACTION_HEALTH_CONNECT_SETTINGS)
            bridge.activity.startActivity(intent)
        } else {
            val activity = bridge.activity
            val intent = Intent(Intent.ACTION_VIEW)
            intent.setPackage("com.android.vending")
            intent.data = Uri.parse("market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding")
            activity.startActivity(intent)
        }
        // Resolves as soon as the activity is started, without waiting for the user.
        call.resolve()
    }

    /**
     * Acts only when an id is pending and the bridge still holds that saved call; it then releases
     * the call and clears the id, so a second status is ignored.
     */
    fun sendAuthorizationStatus(status: HealthConnectRequestStatus) {
        if (callbackId.isNotEmpty()) {
            val savedCall = bridge.getSavedCall(callbackId)
            savedCall?.let {
                val result = JSObject()
                result.put("value", status)
                savedCall?.resolve(result)
                bridge.releaseCall(callbackId)
                callbackId = ""
            }
        }
    }
    /**
     * Delay in milliseconds before the permission dialog result is sent.
     */
    private val callbackTime = 1000L
    /**
     * Example: ["KnownName", 5, "Unknown"] yields one class; 5 is skipped because it is not a
     * String, and "Unknown" finds no map entry. Repeated names collapse in the set.
     */
    private fun convertToSet(writeTypes: JSArray): Set<KClass<out Record>> {
        val resultSet = mutableSetOf<KClass<out Record>>()

        for (i in 0 until writeTypes.length()) {
            // Entries that are not type names are skipped
            val type = writeTypes.get(i) as? String
            type?.let { RECORDS_TYPE_NAME_MAP[it] }?.let { record ->
                resultSet.add(record)
            }
        }

        return resultSet
    }
}
