/*
 * Holds one device's descriptive and state values as an immutable value object that is compared,
 * hashed and copied field by field through the data class methods.
 */
package com.quanonor.plugin.bluetooth.model

/**
 * Only deviceName, macAddress and identifier must be non-null; every other field accepts null.
 */
data class GGDeviceDetail(
    val systemID: String?,
    val manufacturerName: String?,
    val modelNumber: String?,
    val serialNumber: String?,
    val softwareRevision: String?,
    val hardwareRevision: String?,
    val firmwareRevision: String?,
    val deviceName: String,
    val broadcastId: String?,
    val broadcastIdString: String?,
    val password: String?,
    val macAddress: String,
    val wifiMacAddress: String?,

    val identifier: String,
    val protocolType: String?,

    val isWifiConfigured: Boolean?,
    val sessionImpedanceSwitchState: Boolean?,
    val impedanceSwitchState: Boolean?,
    val startAnimationState: Boolean?,
    val endAnimationState: Boolean?,

    val batteryLevel: Int?
)
