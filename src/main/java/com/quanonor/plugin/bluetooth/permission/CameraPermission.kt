/*
 * Tracks the camera runtime permission as a status string and requests it. getStatus stores the
 * live state, except that a stored NOT_REQUESTED or PERMANENTLY_DENIED is kept when the live state
 * is DISABLED, and nothing is stored while isCameraPermissionStatusUpdating is set.
 * requestPermission then chooses between the system dialog and app settings from that stored
 * value, not from the live one.
 */
package com.quanonor.plugin.bluetooth.permission

import android.Manifest

import androidx.appcompat.app.AppCompatActivity

class CameraPermission(activity: AppCompatActivity) : Permission(activity) {
    override var permissionType: String = "CAMERA"
    override var isSwitchAvailable: Boolean = false
    init {
        getPermissionStatusPreference()
    }
    override fun getStatus(): String {
        val status = getPermissionState(Manifest.permission.CAMERA)
        if (!isCameraPermissionStatusUpdating) {
            if (!(permissionMap[permissionType] == "NOT_REQUESTED" && status == "DISABLED")
                && !(permissionMap[permissionType] == "PERMANENTLY_DENIED" && status == "DISABLED")) {
                setPermissionStatusPreference(permissionType, status)
            }
        }
        // Clears the updating flag once the stored value has reached PERMANENTLY_DENIED, so later
        // calls store their results again.
        if (permissionMap[permissionType] == "PERMANENTLY_DENIED" && isCameraPermissionStatusUpdating){
            isCameraPermissionStatusUpdating = false
        }
        return status
    }

    override fun requestPermission(permissionRequestCallback: (permissionStatus: Any) -> Unit) {
        val status = getStatus()
        if (status == "NOT_DETERMINED" || status == "DISABLED" || status == "NOT_REQUESTED") {
            when {
                permissionMap[permissionType] == "NOT_REQUESTED" || permissionMap[permissionType] == "NOT_DETERMINED" -> {
                    val permission = arrayOf(Manifest.permission.CAMERA)
                    launchMultiplePermission(permission)
                }
                // A stored DISABLED or PERMANENTLY_DENIED sends the user to app settings after the
                // callback gets the live status.
                permissionMap[permissionType] == "DISABLED" || permissionMap[permissionType] == "PERMANENTLY_DENIED" -> {
                    permissionRequestCallback(status)
                    gotoAppSettings()
                }
            }
        }
    }
}
