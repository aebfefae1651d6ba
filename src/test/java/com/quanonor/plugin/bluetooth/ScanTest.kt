/*
 * Exercises the scan and device-list calls through the bridge under Robolectric. Each test checks
 * the answers, the shadow LE scanner's registered callbacks and the state kept in
 * GGBluetoothSDKHelper. startScan grants the scan permissions, turns the adapter on and waits
 * until a scan callback is registered; tests that scan stop it through the bridge. Several tests
 * read or reset the helper's static state directly.
 */
package com.quanonor.plugin.bluetooth

import android.Manifest
import android.bluetooth.BluetoothManager
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothLeScanner

class ScanTest : BridgeTest() {
    /**
     * A JSON member without braces, spliced into each scan's options.
     */
    private val profile = """"profile":{"name":"Ann","age":30,"sex":"female","unit":"kg","height":170.0}"""

    /**
     * A getter, so each use reads the adapter of the activity current at that moment; !! fails the
     * test if there is no BluetoothManager.
     */
    private val adapter get() = activity.getSystemService(BluetoothManager::class.java)!!.adapter

    private fun scanner(): ShadowBluetoothLeScanner = shadowOf(adapter.bluetoothLeScanner)

    /** Starts a scan with Bluetooth on and the scan permissions granted; returns its callback id. */
    private fun startScan(): String {
        shadowOf(activity.application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
        val id = post("scan", """{"appType":"WEIGHT_GURUS",$profile}""")
        // The scan starts asynchronously after the call, so the test polls the scanner.
        waitUntil("the BLE scan") { scanner().scanCallbacks.isNotEmpty() }
        return id
    }

    @Test
    fun missingParametersAreRejected() {
        assertEquals("Missing 'appType' parameter", error(post("scan", "{$profile}")))
        // An appType of NONE is rejected with the same message as a missing one.
        assertEquals("Missing 'appType' parameter", error(post("scan", """{"appType":"NONE",$profile}""")))
        // The device is checked before dataType: this call has a dataType and is still rejected
        // for the device.
        assertEquals("Missing 'device' parameter", error(post("clearData", """{"dataType":"ALL"}""")))
        assertEquals("Missing 'dataType' parameter", error(post("clearData", """{"device":{"name":"Scale","broadcastId":"0A0B"}}""")))
    }

    @Test
    fun stopBeforeAnyScanAnswersTrue() {
        // as in a new process, where no scan has handed the helper its permission handler
        GGBluetoothSDKHelper::class.java.getDeclaredField("permissionHandler").apply { isAccessible = true }.set(null, null)
        assertEquals(true, value(post("stop")))
    }

    @Test
    fun scanAnswersPermissionStatusAndScansUntilStop() {
        val id = startScan()
        // The first answer on the scan's id is the permission status, read before any device
        // answers.
        val status = answers(id)[0].getJSONObject("data").getJSONObject("value")
        assertEquals("PERMISSION_STATUS", status.getString("type"))
        assertEquals("ENABLED", status.getJSONObject("data").getString("NEARBY_DEVICE"))
        assertEquals("ENABLED", status.getJSONObject("data").getString("BLUETOOTH_SWITCH"))

        assertEquals(true, value(post("stop")))
        // stop removes the registered scan callback.
        assertTrue(scanner().scanCallbacks.isEmpty())
    }

    @Test
    fun scanForPairingForgetsPairedAndSkippedDevicesAndScansOn() {
        startScan()
        value(post("syncDevices", """{"devices":[{"name":"Scale","broadcastId":"0A0B"}]}"""))
        value(post("skipDevice", """{"device":"0C0D"}"""))

        // Clears both lists set up just before.
        assertEquals(true, value(post("scanForPairing")))
        assertTrue(GGBluetoothSDKHelper.pairedDevices.isEmpty())
        assertFalse(GGBluetoothSDKHelper.isDeviceSkipped("0C0D"))
        waitUntil("the BLE scan again") { scanner().scanCallbacks.isNotEmpty() }
        // Stops the restarted scan so none is left running.
        value(post("stop"))
    }

    @Test
    fun deviceListJobsKeepTheListsAndAnswerTrue() {
        assertEquals(true, value(post("syncDevices", """{"devices":[{"name":"Scale","broadcastId":"0A0B"},{"name":"Cuff","broadcastId":"0E0F"}]}""")))
        // The list keeps the order the devices were sent in.
        assertEquals(listOf("0A0B", "0E0F"), GGBluetoothSDKHelper.pairedDevices.map { it.broadcastId })
        assertEquals(true, value(post("clearDevices")))
        assertTrue(GGBluetoothSDKHelper.pairedDevices.isEmpty())

        assertEquals(true, value(post("skipDevice", """{"device":"1A1B"}""")))
        assertTrue(GGBluetoothSDKHelper.isDeviceSkipped("1A1B"))
        assertEquals(true, value(post("disconnectDevice", """{"device":"1A1B"}""")))
        assertEquals(true, value(post("pauseScan")))
        assertEquals(true, value(post("resumeScan", """{"clearOnlyPairing":false}""")))
    }
}
