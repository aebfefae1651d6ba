/*
 * Combines the fine and coarse location runtime permissions into one status string and requests
 * them. getStatus uses the same storing rule as the camera check: a live DISABLED never overwrites
 * a stored NOT_REQUESTED or PERMANENTLY_DENIED, and nothing is stored while
 * isLocationPermissionStatusUpdating is set. requestPermission acts on every live status except
 * ENABLED and picks its action from the stored value, either the system dialog or app settings.
 */
package com.quanonor.plugin.bluetooth.permission

import android.Manifest
import android.os.Build.VERSION
import android.os.Build.VERSION_CODES

import androidx.appcompat.app.AppCompatActivity

class LocationPermission(activity: AppCompatActivity) : Permission(activity) {
    override var permissionType: String = "LOCATION"
    override var isSwitchAvailable: Boolean = false
    init{
        getPermissionStatusPreference()
    }
    override fun getStatus(): String {
        var fineLocationStatus: String = getPermissionState(Manifest.permission.ACCESS_FINE_LOCATION)
        val coarseLocationStatus: String = getPermissionState(Manifest.permission.ACCESS_COARSE_LOCATION)
        // On Android 11 (R) or later, fine DISABLED with coarse ENABLED gives APPROX_LOCATION, and
        // fine NOT_DETERMINED gives NOT_DETERMINED whatever coarse is. On older versions the else
        // branch returns the fine-location state unchanged.
        val status: String = when {
            VERSION.SDK_INT >= VERSION_CODES.R  -> {
                when {
                    fineLocationStatus == "ENABLED" -> "ENABLED"
                    fineLocationStatus == "NOT_DETERMINED" -> "NOT_DETERMINED"
                    else -> {
                        when {
                            coarseLocationStatus == "ENABLED" -> "APPROX_LOCATION"
                            else -> "DISABLED"
                        }
                    }
                }
            }
            VERSION.SDK_INT > VERSION_CODES.Q -> "NOT_DETERMINED"
            else -> fineLocationStatus
        }

        if (!isLocationPermissionStatusUpdating) {
            if (!(permissionMap[permissionType] == "NOT_REQUESTED" && status == "DISABLED")
                && !(permissionMap[permissionType] == "PERMANENTLY_DENIED" && status == "DISABLED")) {
                setPermissionStatusPreference(permissionType, status)
            }
        }
        // Clears the updating flag once PERMANENTLY_DENIED is stored, so the next call writes its
        // status again.
        if (permissionMap[permissionType] == "PERMANENTLY_DENIED" && isLocationPermissionStatusUpdating){
            isLocationPermissionStatusUpdating = false
        }
        return status
    }
    override fun requestPermission(permissionRequestCallback: (permissionStatus: Any) -> Unit) {
        val status = getStatus()
        if (status == "NOT_DETERMINED" || status == "APPROX_LOCATION" || status == "DISABLED" || status == "NOT_REQUESTED") {
            when {
                // A stored NOT_REQUESTED, NOT_DETERMINED or DISABLED still allows the system
                // dialog.
                permissionMap[permissionType] == "NOT_REQUESTED" || permissionMap[permissionType] == "NOT_DETERMINED" || permissionMap[permissionType] == "DISABLED" -> {
                    when {
                        // From R, fine and coarse are asked for together so the user can grant
                        // approximate access; up to Q only fine is requested.
                        VERSION.SDK_INT >= VERSION_CODES.R -> {
                            val permission = arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                            )
                            launchMultiplePermission(permission)
                        }
                        VERSION.SDK_INT <= VERSION_CODES.Q -> {
                            val permission = arrayOf(
                                Manifest.permission.ACCESS_FINE_LOCATION
                            )
                            launchMultiplePermission(permission)
                        }
                    }
                }
                // When only approximate access or a permanent denial is stored, the dialog is not
                // shown again; instead the callback gets the live status and app settings open.
                permissionMap[permissionType] == "APPROX_LOCATION" || permissionMap[permissionType] == "PERMANENTLY_DENIED" -> {
                    permissionRequestCallback(status)
                    gotoAppSettings()
                }

            }
        }
    }
}
