/*
 * Waits one second, then reports success to the live-data callback and clears it, so a repeat call
 * invokes nothing.
 */
package com.quanonor.plugin.bluetooth.helper

import kotlinx.coroutines.delay

internal suspend fun notifyLiveDataSuccess() {
    delay(1000)
    GGBluetoothSDKHelper.liveDataCallback?.invoke("Success")
    GGBluetoothSDKHelper.liveDataCallback = null
}
