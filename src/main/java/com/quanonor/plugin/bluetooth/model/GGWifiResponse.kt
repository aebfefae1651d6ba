package com.quanonor.plugin.bluetooth.model

import com.quanonor.ggbluetoothsdk.external.models.GGWifiInfo

/**
 * Represents a response containing a list of Wi-Fi information.
 * @param wifi A list of GGWifiInfo objects, each representing a Wi-Fi network.
 */
internal data class GGWifiResponse(val wifi: List<GGWifiInfo>) {}
