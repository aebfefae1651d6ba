/*
 * Registers the health-data and Bluetooth plugins with the Capacitor bridge activity before
 * super.onCreate, so the bridge set up there already has both.
 */
package com.quanonor.app

import android.os.Bundle
import com.beldalia.healthconnectplugin.HealthConnectPlugin
import com.getcapacitor.BridgeActivity
import com.quanonor.plugin.bluetooth.GGBluetoothIonicPlugin

class MainActivity : BridgeActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        registerPlugin(HealthConnectPlugin::class.java)
        registerPlugin(GGBluetoothIonicPlugin::class.java)
        super.onCreate(savedInstanceState)
    }
}
