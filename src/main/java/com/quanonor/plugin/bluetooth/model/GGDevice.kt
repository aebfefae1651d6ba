/*
 * Pairs SDK device info with an optional BLE handle, token and user number. Five of its seven
 * fields are var, so these can change in place; connection status starts as disconnected.
 */
package com.quanonor.plugin.bluetooth.model

import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo
import com.quanonor.plugin.bluetooth.enum_.ConnectionStatus

data class GGDevice(
    var ggDevice: GGIDeviceInfo,
    var bleDevice: GGIBLEDevice? = null,
    var token: String? = null,
    val existingDevice: Boolean = false,
    var userNumber: Int? = null,
    var connectionStatus: ConnectionStatus = ConnectionStatus.DISCONNECTED,
    val syncAllData: Boolean? = null,
)
