/*
 * Treats Wi-Fi as switched on when the active network carries Wi-Fi transport, records that status
 * through the base class preference helper on every check, and sends the user to the system Wi-Fi
 * settings screen when it is off.
 */
package com.quanonor.plugin.bluetooth.permission

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity

class WiFiSwitchPermission(activity: AppCompatActivity) :
    Permission(activity) {
    private val connectivityManager =
        activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    private val wifiManager = activity.getSystemService(Context.WIFI_SERVICE) as WifiManager
    override var permissionType: String = "WIFI_SWITCH"
    override var isSwitchAvailable: Boolean = true

    init {
        getPermissionStatusPreference()
    }

    override fun getStatus(
    ): String {
        // Being connected, not merely having the radio on, decides the status, so Wi-Fi turned on
        // with no network joined reports "DISABLED".
        val status = when (isWifiConnected()) {
            true -> "ENABLED"
            false -> "DISABLED"
        }
        setPermissionStatusPreference(permissionType, status)
        return status
    }

    /**
     * With no active network the capabilities are null, and comparing with true turns that into
     * false.
     */
    private fun isWifiConnected(): Boolean {
        val networkCapabilities = connectivityManager.getNetworkCapabilities(
            connectivityManager.activeNetwork
        )
        return networkCapabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) == true
    }

    /**
     * The callback receives the current status before the settings screen opens; when Wi-Fi is
     * already connected, neither happens.
     */
    override fun requestPermission(permissionRequestCallback: (Any) -> Unit) {
        val status = getStatus()
        if (status == "ENABLED") {
            return
        }
        permissionRequestCallback(status)
        goToWifiSettings()
    }

    private fun goToWifiSettings() {
        activity.startActivity(
            Intent().apply {
                action = Settings.ACTION_WIFI_SETTINGS
            }
        )
    }

    override fun navigateToSettings() {
        goToWifiSettings()
    }
}
