/*
 * Immutable pair of Wi-Fi network name and password, both required and non-null.
 */
package com.quanonor.plugin.bluetooth.model

data class GGBTWifiConfig(
    val ssid: String,
    val password: String
)
