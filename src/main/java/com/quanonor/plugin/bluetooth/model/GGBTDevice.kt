/*
 * Immutable device record in which only name and broadcastId must be given.
 */
package com.quanonor.plugin.bluetooth.model

data class GGBTDevice(
    val name: String,
    val password: String? = null,
    val broadcastId: String,
    val token: String? = null,
    val userNumber: Int? = 0,
    val preference: GGDevicePreference? = null,
    val syncAllData: Boolean? = null,
    val macAddress: String? = null
)
