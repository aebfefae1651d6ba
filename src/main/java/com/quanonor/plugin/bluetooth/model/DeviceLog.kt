/*
 * Immutable pairing of a nullable MAC address with nullable log text.
 */
package com.quanonor.plugin.bluetooth.model

data class DeviceLog(val macAddress: String?, val log: String?) {
}
