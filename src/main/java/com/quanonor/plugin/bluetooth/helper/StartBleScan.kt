/*
 * Logs, then starts a BLE scan that reports results to the shared scanCallback.
 */
package com.quanonor.plugin.bluetooth.helper

internal suspend fun startBleScan() {
    GGBluetoothSDKHelper.log("Start scanning")
    GGBluetoothSDKHelper.bleHandler.startScan(GGBluetoothSDKHelper.scanCallback)
}
