/*
 * Labels the kinds of events a scan can report, from device discovery and connection changes to
 * permission status.
 */
package com.quanonor.plugin.bluetooth.enum_

enum class ScanResponseType {
    KNOWN_DEVICE,
    NEW_DEVICE,
    DEVICE_CONNECTED,
    DEVICE_CONNECTION_FAILED,
    DEVICE_DISCONNECTED,
    SINGLE_ENTRY,
    MULTI_ENTRIES,
    WIFI_STATUS_UPDATE,
    DEVICE_WAKE_UP,
    DEVICE_INFO_UPDATE,
    DEVICE_MEMORY_FULL,
    DEVICE_DUPLICATE_USER,
    PERMISSION_STATUS
}
