/*
 * Reports the SSID and BSSID of the current Wi-Fi connection. It first reads the connection info
 * and drops the placeholder values the platform returns when details are withheld. It then checks
 * the active network and clears both fields when that network lacks Wi-Fi transport.
 */
package com.quanonor.plugin.bluetooth.helper

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager

object WifiInfoHandler {

    fun getCurrentWifiInfo(context: Context): WifiInfoResult {
        var ssid: String? = null
        var bssid: String? = null

        // Step 1: Get SSID and BSSID
        try {
            val wifiManager = context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager

            @Suppress("DEPRECATION")
            wifiManager.connectionInfo?.let { connectionInfo ->
                ssid = connectionInfo.ssid?.takeIf { it.isNotEmpty() && it != "<unknown ssid>" }
                    ?.replace("\"", "")
                bssid = try {
                    connectionInfo.bssid?.takeIf { it.isNotEmpty() && it != "02:00:00:00:00:00" }
                } catch (e: Exception) {
                    // A failing BSSID read returns the SSID found so far and skips the transport
                    // check.
                    return WifiInfoResult(ssid, null)
                }
            }
        } catch (e: Exception) {
            // If the Wi-Fi service or its connection info can't be read, both fields come back
            // null.
            return WifiInfoResult(null, null)
        }

        // Step 2: Check WiFi transport
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // With no active network, the step 1 values are returned unchecked.
            val activeNetwork = connectivityManager.activeNetwork ?: return WifiInfoResult(ssid, bssid)
            val capabilities = connectivityManager.getNetworkCapabilities(activeNetwork)
            
            if (capabilities?.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) != true) {
                return WifiInfoResult(null, null)
            }
        } catch (e: Exception) {
            // If the capability lookup fails, the step 1 values are kept.
            return WifiInfoResult(ssid, bssid)
        }

        return WifiInfoResult(ssid, bssid)
    }
}
