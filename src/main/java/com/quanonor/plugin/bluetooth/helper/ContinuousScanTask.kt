/*
 * Timer task that stops the running scan and schedules a new scan after delayBetweenScan on a
 * one-shot timer, but only while pairing has not started and a scan pause is not allowed.
 */
package com.quanonor.plugin.bluetooth.helper

import java.util.Timer
import java.util.TimerTask

internal class ContinuousScanTask: TimerTask() {

    override fun run() {
        if(!GGBluetoothSDKHelper.isPairingStarted && !GGBluetoothSDKHelper.canPauseContinuousScan){
            GGBluetoothSDKHelper.stopScan(true)
            val timer = Timer()
            timer.schedule(object : TimerTask(){
                override fun run() {
                    // One delay only, so its timer thread ends after this run.
                    timer.cancel()
                    // Checked again because pairing or a pause may begin during the delay.
                    if (!GGBluetoothSDKHelper.isPairingStarted && !GGBluetoothSDKHelper.canPauseContinuousScan) {
                        GGBluetoothSDKHelper.scanDevices()
                    }
                }
            }, GGBluetoothSDKHelper.delayBetweenScan)
        }
    }
}
