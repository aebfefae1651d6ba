package com.quanonor.plugin.bluetooth.model

/**
 * Represents a response related to Wi-Fi setup, including connection status and error information.
 * @param wifiState The current state of the Wi-Fi connection.
 * @param errorCode An optional error code associated with the Wi-Fi setup.
 */
internal data class GGWifiSetupResponse(val wifiState: String, val errorCode: String?) {}
