package com.quanonor.plugin.bluetooth.helper

import android.os.Build
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import com.getcapacitor.PluginCall
import com.quanonor.plugin.bluetooth.enum_.ScanResponseType
import com.quanonor.plugin.bluetooth.model.AppPermissions
import com.quanonor.plugin.bluetooth.model.GGScanResponse
import com.quanonor.plugin.bluetooth.permission.PermissionLocator
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * The plugin's front to the permission classes. Built before the activity starts, it registers the
 * activity-result launchers that the Permission objects launch. It answers permission requests,
 * and while a scan runs it reports the app type's permission statuses on the scan call and
 * whether the scan can run.
 */
class GGPermissionHandler(private val activity: AppCompatActivity) {
    private var pendingPermission: String? = null
    private var pendingCallback: ((Any?) -> Unit)? = null
    private var subscription: Job? = null
    private var scanStatus = Channel<Boolean>(Channel.CONFLATED)

    /**
     * Emits whether the scan can run each time that changes; completes when the subscription
     * stops.
     */
    val scanPermissionStatus: Flow<Boolean>
        get() = scanStatus.receiveAsFlow()

    init {
        PermissionLocator.initialize(
            activity,
            activity.registerForActivityResult(ActivityResultContracts.RequestPermission()) { respond() },
            activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) {
                PermissionLocator.handlePermanentlyDeniedStatus(it)
                respond()
            },
            activity.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { respond() },
            activity.registerForActivityResult(ActivityResultContracts.StartIntentSenderForResult()) { respond() }
        )
    }

    /**
     * Answers null for an unknown name and the status map at once when already ENABLED. Otherwise
     * the Permission object asks: its own answer (a status, before it opens settings) or the
     * status map after the system's result goes to the callback.
     */
    fun requestPermission(permission: String, callback: (Any?) -> Unit) {
        val status = PermissionLocator.getStatus(permission)
        if (status == null || status == "ENABLED") {
            callback(status?.let { mutableMapOf(permission to it) })
            return
        }
        pendingPermission = permission
        pendingCallback = callback
        activity.runOnUiThread {
            PermissionLocator.requestPermission(permission) { respond(it) }
        }
    }

    fun navigateToSettings(permission: String) {
        PermissionLocator.navigateToSettings(permission)
    }

    /**
     * Reports the statuses of the names listed for appType (names the permission classes don't
     * know, such as "ALL", are left out) as PERMISSION_STATUS on the call, once now and again on
     * each change, checked every second until stopPermissionSubscription.
     */
    fun subscribePermissions(call: PluginCall, appType: String) {
        stopPermissionSubscription()
        val permissions = AppPermissions[appType] ?: listOf()
        val status = Channel<Boolean>(Channel.CONFLATED)
        scanStatus = status
        subscription = CoroutineScope(Dispatchers.Main).launch {
            var reported: Map<String, String>? = null
            var couldScan: Boolean? = null
            while (isActive) {
                val statuses = permissions.mapNotNull { name -> PermissionLocator.getStatus(name)?.let { name to it } }.toMap()
                if (statuses != reported) {
                    reported = statuses
                    call.resolve(CommonHelper.convertToOutput(GGScanResponse(ScanResponseType.PERMISSION_STATUS, statuses)))
                }
                val canScan = canScan()
                if (canScan != couldScan) {
                    couldScan = canScan
                    status.trySend(canScan)
                }
                delay(1000)
            }
        }
    }

    fun stopPermissionSubscription() {
        subscription?.cancel()
        subscription = null
        scanStatus.close()
    }

    /**
     * A BLE scan needs Bluetooth on and the nearby-devices permission (location before Android 12).
     */
    private fun canScan(): Boolean {
        val scanPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) "NEARBY_DEVICE" else "LOCATION"
        return PermissionLocator.getStatus(scanPermission) == "ENABLED" &&
                PermissionLocator.getStatus("BLUETOOTH_SWITCH") == "ENABLED"
    }

    private fun respond(result: Any? = null) {
        val permission = pendingPermission ?: return
        val callback = pendingCallback
        pendingPermission = null
        pendingCallback = null
        callback?.invoke(result ?: PermissionLocator.getStatus(permission)?.let { mutableMapOf(permission to it) })
    }
}
