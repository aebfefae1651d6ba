/*
 * Names the kinds of stored data that can be cleared, from everything down to settings.
 */
package com.quanonor.plugin.bluetooth.enum_

enum class ClearDataType {
    ALL,
    ACCOUNT,
    HISTORY,
    WIFI,
    SETTINGS
}
