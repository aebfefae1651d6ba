/*
 * Wraps a list of DeviceLog entries as one value object.
 */
package com.quanonor.plugin.bluetooth.model

data class GGDeviceLogResponse(val logs:List<DeviceLog>)
