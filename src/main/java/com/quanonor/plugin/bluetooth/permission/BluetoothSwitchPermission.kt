/*
 * Reports whether the Bluetooth adapter is switched on, as a permission status string, and asks
 * the user to turn it on. getStatus stores each result with setPermissionStatusPreference, and
 * requestPermission reads it again first, so the chosen action follows the live adapter state. The
 * system enable prompt is used only when the scan permission for the running Android version is
 * already ENABLED; otherwise the Bluetooth settings screen opens.
 */
package com.quanonor.plugin.bluetooth.permission

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES
import android.provider.Settings

import androidx.appcompat.app.AppCompatActivity

class BluetoothSwitchPermission(activity: AppCompatActivity) : Permission(activity) {
    private val bluetoothManager = activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
    /**
     * Null when the device has no Bluetooth adapter, so getStatus can never report ENABLED.
     */
    private val bluetoothAdapter: BluetoothAdapter? = bluetoothManager.adapter
    override var permissionType: String = "BLUETOOTH_SWITCH"
    override var isSwitchAvailable: Boolean = true

    init {
        getPermissionStatusPreference()
    }

    override fun getStatus(): String {
        val nearbyDevicePermissionStatus = PermissionLocator.getStatus("NEARBY_DEVICE")
        val locationPermissionStatus = PermissionLocator.getStatus("LOCATION")
        // An adapter that is on always wins. For example, on Android 12 (S) with the adapter off
        // and NEARBY_DEVICE ENABLED, the result is NOT_DETERMINED, which allows the enable prompt;
        // below S the LOCATION status decides instead.
        val status: String = when {
            bluetoothAdapter?.isEnabled == true -> "ENABLED"
            (VERSION.SDK_INT >= VERSION_CODES.S && nearbyDevicePermissionStatus == "ENABLED") || (VERSION.SDK_INT < VERSION_CODES.S && locationPermissionStatus == "ENABLED") -> "NOT_DETERMINED"
            else -> "DISABLED"
        }
        setPermissionStatusPreference(permissionType, status)
        return status
    }

    override fun requestPermission(permissionRequestCallback: (permissionStatus: Any) -> Unit) {
        val status = getStatus()
        when (status) {
            "ENABLED" -> return
            "NOT_DETERMINED" -> {
                val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                launchIntentPermission(enableBtIntent)
            }
            else -> {
                // The callback runs only on this path; ENABLED and NOT_DETERMINED return without
                // calling it.
                permissionRequestCallback(status)
                goToBluetoothSettings()
            }
        }
    }

    private fun goToBluetoothSettings() {
        val intent = Intent()
        intent.action = Settings.ACTION_BLUETOOTH_SETTINGS
        activity.startActivity(intent)
    }
}
