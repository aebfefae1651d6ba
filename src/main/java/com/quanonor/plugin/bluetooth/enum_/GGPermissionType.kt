/*
 * String constants naming permissions and system switches; ALL is an ordinary value alongside the
 * others, and each is spelled the same as its name.
 */
package com.quanonor.plugin.bluetooth.enum_

object GGPermissionType {
    const val BLUETOOTH = "BLUETOOTH"
    const val LOCATION = "LOCATION"
    const val NOTIFICATION = "NOTIFICATION"
    const val CAMERA = "CAMERA"
    const val BLUETOOTH_SWITCH = "BLUETOOTH_SWITCH"
    const val LOCATION_SWITCH = "LOCATION_SWITCH"
    const val NEARBY_DEVICE = "NEARBY_DEVICE"
    const val WIFI_SWITCH = "WIFI_SWITCH"
    const val ALL = "ALL"
}
