/*
 * Holds an SSID and BSSID pair, where either may be null.
 */
package com.quanonor.plugin.bluetooth.helper

data class WifiInfoResult(
    val ssid: String?,
    val bssid: String?
)
