/*
 * Reports and requests the BLUETOOTH_SCAN and BLUETOOTH_CONNECT permissions as one status on
 * Android 12 and later. getStatus merges the two grant states and stores the result unless it is a
 * first-time denial. requestPermission reads the stored value in permissionMap to choose between
 * the system dialog and the app settings page.
 */
package com.quanonor.plugin.bluetooth.permission

import android.Manifest
import android.os.Build

import androidx.appcompat.app.AppCompatActivity

class NearbyDevicePermission(activity: AppCompatActivity) : Permission(activity) {

    override var permissionType = "NEARBY_DEVICE"
    override var isSwitchAvailable = false

    /**
     * Must come after the permissionType field, because the base collector reads that field to
     * build its preference key.
     */
    init {
        getPermissionStatusPreference()
    }

    override fun getStatus(): String {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return "NOT_DETERMINED"
        }

        val bluetoothScanStatus = getPermissionState(Manifest.permission.BLUETOOTH_SCAN)
        val connectStatus = getPermissionState(Manifest.permission.BLUETOOTH_CONNECT)

        // Example: SCAN ENABLED with CONNECT NOT_DETERMINED gives DISABLED, since only two
        // matching states produce ENABLED or NOT_DETERMINED.
        val status = when {
            bluetoothScanStatus == "ENABLED" && connectStatus == "ENABLED" -> "ENABLED"
            bluetoothScanStatus == "NOT_DETERMINED" && connectStatus == "NOT_DETERMINED" -> "NOT_DETERMINED"
            else -> "DISABLED"
        }

        // DISABLED also means the permission was never asked. It is not stored while the map still
        // says NOT_REQUESTED, so the first request still takes the dialog path.
        if (permissionMap[permissionType] == "NOT_REQUESTED" && status == "DISABLED") {
            return status
        }

        setPermissionStatusPreference(permissionType, status)
        return status
    }

    override fun requestPermission(permissionRequestCallback: (permissionStatus: Any) -> Unit) {
        val permissionStatus = getStatus()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
            (permissionStatus == "DISABLED" || permissionStatus == "NOT_DETERMINED" ||
                    (permissionStatus == "NOT_REQUESTED"))
        ) {
            if (permissionMap[permissionType] == "NOT_REQUESTED" || permissionMap[permissionType] == "NOT_DETERMINED") {
                launchMultiplePermission(
                    arrayOf(
                        Manifest.permission.BLUETOOTH_SCAN,
                        Manifest.permission.BLUETOOTH_CONNECT
                    )
                )
            } else if (permissionMap[permissionType] == "DISABLED") {
                // The callback only fires here; a launched dialog reports its result through the
                // registered multiple-permission launcher.
                permissionRequestCallback.invoke(permissionStatus)
                gotoAppSettings()
            }
        }
    }
}
