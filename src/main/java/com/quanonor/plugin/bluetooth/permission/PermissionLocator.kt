/*
 * Routes permission operations, keyed by string names such as "CAMERA" or "WIFI_SWITCH", to one
 * Permission instance per kind, all held in a single shared object. initialize must run first: it
 * stores four activity result launchers and builds every permission object around the given
 * activity. Any other call made before it fails on an uninitialized lateinit field.
 * requestPermission hands all four launchers to the chosen instance before asking it to request.
 * handlePermanentlyDeniedStatus turns a launcher's result map back into a call on the camera or
 * location permission.
 */
package com.quanonor.plugin.bluetooth.permission

import android.Manifest
import android.content.Intent
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AppCompatActivity

/**
 * State lives in this singleton, so a later initialize call replaces every launcher and permission
 * object with ones bound to the new activity.
 */
object PermissionLocator {
    private lateinit var bluetoothSwitchPermission: BluetoothSwitchPermission
    private lateinit var nearbyDevicePermission: NearbyDevicePermission
    private lateinit var singlePermissionRequestLauncher: ActivityResultLauncher<String>
    private lateinit var multiplePermissionRequestLauncher: ActivityResultLauncher<Array<String>>
    private lateinit var intentRequestLauncher: ActivityResultLauncher<Intent>
    private lateinit var intentSenderRequestLauncher: ActivityResultLauncher<IntentSenderRequest>
    private lateinit var locationPermission: LocationPermission
    private lateinit var notificationPermission: NotificationPermission
    private lateinit var cameraPermission: CameraPermission
    private lateinit var locationSwitchPermission: LocationSwitchPermission
    private lateinit var wifiSwitchPermission: WiFiSwitchPermission

    fun initialize(
        activity: AppCompatActivity,
        requestSinglePermission: ActivityResultLauncher<String>,
        requestMultiplePermission: ActivityResultLauncher<Array<String>>,
        intentLauncher: ActivityResultLauncher<Intent>,
        intentSenderLauncher: ActivityResultLauncher<IntentSenderRequest>
    ) {
        this.singlePermissionRequestLauncher = requestSinglePermission
        this.multiplePermissionRequestLauncher = requestMultiplePermission
        this.intentRequestLauncher = intentLauncher
        this.intentSenderRequestLauncher = intentSenderLauncher
        bluetoothSwitchPermission = BluetoothSwitchPermission(activity)
        nearbyDevicePermission = NearbyDevicePermission(activity)
        locationPermission = LocationPermission(activity)
        locationSwitchPermission = LocationSwitchPermission(activity)
        notificationPermission = NotificationPermission(activity)
        cameraPermission = CameraPermission(activity)
        wifiSwitchPermission = WiFiSwitchPermission(activity)
    }

    /**
     * Returns null for an unrecognised name rather than throwing.
     */
    fun getStatus(permissionName: String): String? {
        return getPermission(permissionName)?.getStatus()
    }

    fun requestPermission(
        permissionName: String,
        requestCallback: (Any) -> Unit
    ) {
        // Each lookup returns the same instance, so all four launchers end up on one object before
        // its request runs. An unknown name makes all five calls no-ops, and the callback is then
        // never invoked.
        getPermission(permissionName)?.let {
            it.setSinglePermissionLauncher(singlePermissionRequestLauncher)
        }
        getPermission(permissionName)?.let {
            it.setMultipleRequestLauncher(multiplePermissionRequestLauncher)
        }
        getPermission(permissionName)?.let { it.setIntentRequestLauncher(intentRequestLauncher) }
        getPermission(permissionName)?.let { it.setIntentSenderRequestLauncher(intentSenderRequestLauncher) }

        getPermission(permissionName)?.requestPermission(requestCallback)
    }

    fun navigateToSettings(permissionName: String) {
        getPermission(permissionName)?.navigateToSettings()
    }

    /**
     * Expects a map from manifest permission strings to granted flags. Only one key is handled:
     * camera takes precedence over fine location, and a map with neither key does nothing.
     */
    fun handlePermanentlyDeniedStatus(status: Map<String, Boolean>) {
        if (status.keys.contains(Manifest.permission.CAMERA)) {
            val cameraPermissionStatus = cameraPermission.getStatus()
            // A value of false counts as denied, so {CAMERA=false} passes true and {CAMERA=true}
            // passes false.
            cameraPermission.handlePermanentlyDeniedPermissionRequest(
                permission = "CAMERA",
                permissionStatus = cameraPermissionStatus,
                isPermissionDenied = status[Manifest.permission.CAMERA] == false
            )
        } else if (status.keys.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            val locationPermissionStatus = locationPermission.getStatus()
            locationPermission.handlePermanentlyDeniedPermissionRequest(
                permission = "LOCATION",
                permissionStatus = locationPermissionStatus,
                isPermissionDenied = status[Manifest.permission.ACCESS_FINE_LOCATION] == false
            )
        }
    }

    /**
     * Names are matched exactly and case-sensitively; anything else gives null.
     */
    private fun getPermission(permissionName: String): Permission? {
        return when (permissionName) {
            "CAMERA" -> cameraPermission
            "LOCATION" -> locationPermission
            "LOCATION_SWITCH" -> locationSwitchPermission
            "BLUETOOTH_SWITCH" -> bluetoothSwitchPermission
            "NEARBY_DEVICE" -> nearbyDevicePermission
            "NOTIFICATION" -> notificationPermission
            "WIFI_SWITCH" -> wifiSwitchPermission
            else -> null
        }
    }
}
