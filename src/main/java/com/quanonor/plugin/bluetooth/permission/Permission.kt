/*
 * Holds the shared state and helpers behind each runtime permission check. A subclass supplies
 * permissionType and getStatus, then calls getPermissionStatusPreference from its init. That
 * starts a main-thread coroutine that mirrors the stored status from DataStore into permissionMap
 * until the activity is destroyed. Writes go through setPermissionStatusPreference on an IO
 * coroutine, so permissionMap changes only after the collector sees the new value. The activity
 * must register its ActivityResultLaunchers through the setters before any launch call.
 */
package com.quanonor.plugin.bluetooth.permission

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.Settings

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver

import com.google.gson.Gson
import com.quanonor.plugin.bluetooth.helper.PermissionStatusPreference

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import timber.log.Timber

sealed class Permission (val activity: AppCompatActivity) {

    /**
     * Each launcher is lateinit, so launching one that was never set throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var requestSinglePermission: ActivityResultLauncher<String>
    private lateinit var requestMultiplePermission: ActivityResultLauncher<Array<String>>
    private lateinit var intentRequestLauncher: ActivityResultLauncher<Intent>
    private lateinit var intentSenderRequestLauncher: ActivityResultLauncher<IntentSenderRequest>

    fun setSinglePermissionLauncher(launcher: ActivityResultLauncher<String>) {
        requestSinglePermission = launcher
    }
    fun setMultipleRequestLauncher(launcher: ActivityResultLauncher<Array<String>>) {
        requestMultiplePermission = launcher
    }

    fun setIntentRequestLauncher(intentLauncher: ActivityResultLauncher<Intent>) {
        intentRequestLauncher = intentLauncher
    }

    fun setIntentSenderRequestLauncher(intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest>) {
        intentSenderRequestLauncher = intentSenderLauncher
    }

    private val TAG = "GGPermissionHandlerPluginHelper"

    open lateinit var permissionType: String
    protected open var isSwitchAvailable = false

    /**
     * Each instance has its own map. Its collector fills only the entry for its own
     * permissionType, so the other keys stay NOT_REQUESTED in that instance.
     */
    var permissionMap: MutableMap<String, String> = mutableMapOf(
        "NOTIFICATION" to "NOT_REQUESTED",
        "CAMERA" to "NOT_REQUESTED",
        "NEARBY_DEVICE" to "NOT_REQUESTED",
        "LOCATION" to "NOT_REQUESTED",
        "BLUETOOTH_SWITCH" to "NOT_REQUESTED",
        "LOCATION_SWITCH" to "NOT_REQUESTED",
        "WIFI_SWITCH" to "NOT_REQUESTED"
    )

    private val permissionStatusPreference = PermissionStatusPreference(activity)

    companion object {
        // Keys are stored as, for example, permission_NOTIFICATION.
        private const val STATUS_KEY_PREFIX = "permission_"
    }

    /**
     * Set to true when handlePermanentlyDeniedPermissionRequest marks that type as permanently
     * denied.
     */
    var isCameraPermissionStatusUpdating = false
    var isLocationPermissionStatusUpdating = false

    abstract fun requestPermission(permissionRequestCallback: (permissionStatus: Any) -> Unit)

    abstract fun getStatus(): String

    /**
     * Subclasses that need no settings navigation inherit this no-op.
     */
    open fun navigateToSettings() {
        // open the method only where implementation is required
    }

    fun launchSinglePermission(permissionName: String) {
        requestSinglePermission.launch(permissionName)
    }

    fun launchMultiplePermission(permissions: Array<String>) {
        requestMultiplePermission.launch(permissions)
    }

    fun launchIntentPermission(intent: Intent) {
        intentRequestLauncher.launch(intent)
    }

    fun launchIntentSenderPermission(intent: IntentSenderRequest) {
        intentSenderRequestLauncher.launch(intent)
    }

    /**
     * Fire-and-forget: this returns before the DataStore write completes, and permissionMap
     * updates later through the collector.
     */
    fun setPermissionStatusPreference(key: String, value: String = "NOT_REQUESTED") {
        GlobalScope.launch(Dispatchers.IO) {
            permissionStatusPreference.setValue("$STATUS_KEY_PREFIX$key", value)
        }
    }

    fun getPermissionStatusPreference() {
        // Copied once, so the coroutine keys on the type that is set at call time.
        val permissionType = permissionType
        // Collected on the main thread, where the map is read; DataStore reads the file on its own
        // IO scope.
        val collection = GlobalScope.launch(Dispatchers.Main) {
            permissionStatusPreference.getValue.collect { preferences ->
                val permissionStatusKey = stringPreferencesKey("$STATUS_KEY_PREFIX$permissionType")
                // A type that was never stored leaves the map at its initial NOT_REQUESTED.
                val permissionStatus = preferences[permissionStatusKey] ?: return@collect
                permissionMap[permissionType] = Gson().fromJson(permissionStatus, String::class.java)
            }
        }
        // Ends with this activity; a recreated activity's new Permission objects collect anew.
        activity.lifecycle.addObserver(LifecycleEventObserver { _, event ->
            if (event == Lifecycle.Event.ON_DESTROY) collection.cancel()
        })
    }

    /**
     * The rationale flag is true only after a denial that may still be asked again. DISABLED
     * therefore covers both never asked and denied for good, and callers tell these apart through
     * permissionMap.
     */
    fun getPermissionState(permission: String): String {
        val isGranted = activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED

        return if (isGranted) {
            "ENABLED"
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
            "NOT_DETERMINED"
        } else {
            "DISABLED"
        }
    }

    fun handlePermanentlyDeniedPermissionRequest(permission: String, permissionStatus: String, isPermissionDenied: Boolean) {
        // Example: LOCATION, DISABLED, denied, with the map at NOT_DETERMINED sets the location
        // flag and stores PERMANENTLY_DENIED. A repeat call does nothing once the collector has
        // updated the map.
        if ((permission == "CAMERA" || permission == "LOCATION") &&
            permissionStatus == "DISABLED" &&
            isPermissionDenied && permissionMap[permission] != "PERMANENTLY_DENIED"
        ) {
            when {
                permission == "CAMERA" -> isCameraPermissionStatusUpdating = true
                permission == "LOCATION" -> isLocationPermissionStatusUpdating = true
            }
            setPermissionStatusPreference(permission, "PERMANENTLY_DENIED")
        }
    }

    fun gotoAppSettings() {
        val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        val packageName = activity.packageName
        // Builds a package URI for this app, so the settings screen opens its own details page.
        val uri = Uri.fromParts("package", packageName, null)
        settingsIntent.data = uri
        activity.startActivity(settingsIntent)
    }

    fun log(message: String) {
        Timber.tag(TAG).i(message)
    }
}
