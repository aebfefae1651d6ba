/*
 * Reports whether the GPS location provider is on and asks Google Play services to let the user
 * turn location on. getStatus stores ENABLED or DISABLED on each call. requestPermission acts only
 * on DISABLED: it checks the settings that a high-accuracy request needs, and when that check
 * fails with a resolvable error, it launches the returned resolution through
 * launchIntentSenderPermission.
 */
package com.quanonor.plugin.bluetooth.permission

import android.content.Context
import android.content.IntentSender
import android.location.LocationManager

import androidx.activity.result.IntentSenderRequest
import androidx.appcompat.app.AppCompatActivity

import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.common.api.ResolvableApiException
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.Priority
import com.google.android.gms.location.SettingsClient

class LocationSwitchPermission(activity: AppCompatActivity) : Permission(activity) {
    private val locationManager: LocationManager = activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    override var permissionType: String = "LOCATION_SWITCH"
    override var isSwitchAvailable: Boolean = true
    init {
        getPermissionStatusPreference()
    }
    override fun getStatus(): String {
        // Only the GPS provider counts, so network-based location alone still gives DISABLED.
        val status = if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) "ENABLED" else "DISABLED"
        setPermissionStatusPreference(permissionType, status)
        return status
    }
    override fun requestPermission(permissionRequestCallback: (permissionStatus: Any) -> Unit) {
        val status = getStatus()
        if (status == "DISABLED") {
            val settingsClient: SettingsClient = LocationServices.getSettingsClient(activity)
            // The settings check is measured against high accuracy with a 1000 ms interval; this
            // request is never used here to receive locations.
            val locationRequest: LocationRequest = LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 1000).build()
            val builder = LocationSettingsRequest.Builder()
                .addLocationRequest(locationRequest)
            val locationSettingsResponseTask = settingsClient.checkLocationSettings(builder.build())

            // Only failures are handled. A successful check does nothing, and a failure that
            // cannot be resolved or has another status code is dropped.
            locationSettingsResponseTask.addOnFailureListener { exception ->
                if (exception is ResolvableApiException) {
                    if (exception.statusCode == CommonStatusCodes.RESOLUTION_REQUIRED) {
                        try {
                            val intentSender = exception.resolution
                            launchIntentSenderPermission(IntentSenderRequest.Builder(intentSender).build())
                        } catch (e: IntentSender.SendIntentException) {
                            log(e.message.toString())
                        }
                    }
                }
            }
        }
    }
}
