/*
 * Three connection states: connected, disconnected, or still connecting.
 */
package com.quanonor.plugin.bluetooth.enum_

enum class ConnectionStatus {
    CONNECTED,
    DISCONNECTED,
    CONNECTING
}
