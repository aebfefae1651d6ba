/*
 * Responds to each scan-permission value. A grant sets the BLE handler on the main thread and
 * starts continuous scanning, but only when scanning is initialized and neither continuous
 * scanning nor the scan interval is set up yet. A denial stops scanning and resets both flags so
 * that a later grant can start it again.
 */
package com.quanonor.plugin.bluetooth.helper

import android.app.Activity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.withContext

class ScanPermissionCollector(private val activity: Activity): FlowCollector<Boolean> {

    override suspend fun emit(value: Boolean) {
        if (GGBluetoothSDKHelper.isScanInitialized && value && !GGBluetoothSDKHelper.isContinuousScanningStarted && !GGBluetoothSDKHelper.isScanIntervalInitialised) {
            withContext(Dispatchers.Main) {
                GGBluetoothSDKHelper.setBleHandler(activity)
            }
            GGBluetoothSDKHelper.startContinuousScan()
            GGBluetoothSDKHelper.log("Scan permission granted")
        } else if (!value){
            GGBluetoothSDKHelper.stopScan(true)
            GGBluetoothSDKHelper.isContinuousScanningStarted = false
            GGBluetoothSDKHelper.isScanIntervalInitialised = false
            GGBluetoothSDKHelper.log("Scan permission not granted")
        }
    }
}
