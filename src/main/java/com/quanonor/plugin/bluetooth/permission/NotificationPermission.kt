/*
 * Reports and requests POST_NOTIFICATIONS with the same flow as the other Permission subclasses.
 * getStatus maps the grant state and persists it unless it is a first-time denial, and
 * requestPermission uses the stored map value to pick the system dialog or the settings page.
 */
package com.quanonor.plugin.bluetooth.permission

import android.Manifest
import android.os.Build

import androidx.appcompat.app.AppCompatActivity

class NotificationPermission (activity: AppCompatActivity) : Permission(activity) {

    override var permissionType = "NOTIFICATION"
    override var isSwitchAvailable = false

    init {
        getPermissionStatusPreference()
    }

    override fun getStatus(): String {
        // Before Android 13 notifications need no runtime grant, so this returns ENABLED without
        // storing anything.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            return "ENABLED"
        }
        val status = getPermissionState(Manifest.permission.POST_NOTIFICATIONS)

        // A DISABLED result with no stored status is treated as never asked and is left unsaved.
        if (permissionMap[permissionType] == "NOT_REQUESTED" && status == "DISABLED") {
            return status
        }

        setPermissionStatusPreference(permissionType, status)
        return status
    }

    override fun requestPermission(permissionRequestCallback: (permissionStatus: Any) -> Unit) {
        val permissionStatus = getStatus()

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
            (permissionStatus == "DISABLED" || permissionStatus == "NOT_DETERMINED" ||
                    (permissionStatus == "NOT_REQUESTED"))
        ) {
            if (permissionMap[permissionType] == "NOT_REQUESTED" || permissionMap[permissionType] == "NOT_DETERMINED") {
                launchSinglePermission(Manifest.permission.POST_NOTIFICATIONS)
            } else if (permissionMap[permissionType] == "DISABLED") {
                // The callback only fires here; a launched dialog reports through the registered
                // single-permission launcher.
                permissionRequestCallback.invoke(permissionStatus)
                gotoAppSettings()
            }
        }
    }
}
