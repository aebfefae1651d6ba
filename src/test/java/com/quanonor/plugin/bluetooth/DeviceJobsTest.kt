/*
 * Runs GGBluetoothIonic's device jobs end to end over the bridge against scripted devices. Each
 * test powers on device files, posts scan with an app type and profile, and reads the scan's
 * stream of answers, each holding a value with a type and data. Other calls, such as syncDevices,
 * confirmPair or updateProfile, are posted alongside. Their effect shows on that stream or in what
 * the scripted device was written. A scan keeps answering across those calls, and tests post stop
 * before starting a second scan.
 */
package com.quanonor.plugin.bluetooth

import android.Manifest
import com.quanonor.app.runner.ScriptedDevice
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.util.TimeZone

/**
 * GGBluetoothIonic's device jobs through the bridge, with scripted devices (src/test/resources/devices): an A6 scale
 * and A6 blood-pressure cuffs, which the first scan finds (RPM's service list), and an R4 scale and an A3 cuff, which a
 * later one finds.
 */
class DeviceJobsTest : BridgeTest() {
    /**
     * broadcastId is the scale's MAC without colons; the scripted device is addressed as
     * A4:C1:38:5A:06:01.
     */
    private val scale = """{"name":"A6 Scale","broadcastId":"A4C1385A0601","token":"01"}"""
    /**
     * Height 170.0 is what the BMI check below divides by, as 1.70 m.
     */
    private val profile = """{"name":"Ann","age":30,"sex":"female","unit":"kg","height":170.0}"""

    @Before
    fun grantBluetooth() {
        shadowOf(activity.application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /**
     * Returns the scripted device, so tests can send notifications from it and read what was
     * written to it.
     */
    private fun power(file: String) = ScriptedDevice.powerOn(File("src/test/resources/devices/$file.json"))
    private fun scan(appType: String) = post("scan", """{"appType":"$appType","profile":$profile}""")

    /** The data of the first answer to [id] that [accept] takes, waited for. */
    private fun await(id: String, accept: (JSONObject) -> Boolean = { true }): JSONObject {
        // Wall-clock deadline of 15 s; host.waitMs(100) between polls lets the app's scripted time
        // move on.
        val deadline = System.currentTimeMillis() + 15_000
        while (true) {
            // Takes the earliest answer whose data passes accept, so answers of other kinds on the
            // same call are skipped.
            host.answersFor(id).map { it.getJSONObject("data") }.firstOrNull(accept)?.let { return it }
            assertTrue("no such answer to call $id: ${host.answersFor(id)}", System.currentTimeMillis() < deadline)
            host.waitMs(100)
        }
    }

    /**
     * Finds the scan answer whose value has this type and returns its data: a JSONObject or a
     * JSONArray, depending on the type.
     */
    private fun entry(scan: String, type: String): Any =
        await(scan) { it.optJSONObject("value")?.optString("type") == type }.getJSONObject("value").get("data")

    /** The A6 scale, synced as paired, found and connected with its account sent; returns the scan's id. */
    private fun connectedScale(): String {
        // Syncing the scale as paired before the scan lets the scan connect to it without
        // confirmPair.
        power("a6scale")
        post("syncDevices", """{"devices":[$scale]}""")
        return scan("WEIGHT_GURUS").also { entry(it, "DEVICE_CONNECTED") }
    }

    @Test
    fun scanReportsANewScaleThenAKnownOneOnceSynced() {
        power("a6scale")
        val scan = scan("WEIGHT_GURUS")
        // The same scan first reports the scale as new, then again as known once syncDevices has
        // run.
        assertEquals("A6 Scale", (entry(scan, "NEW_DEVICE") as JSONObject).getString("deviceName"))
        post("syncDevices", """{"devices":[$scale]}""")
        assertEquals("A4C1385A0601", (entry(scan, "KNOWN_DEVICE") as JSONObject).getString("broadcastId"))
    }

    @Test
    fun confirmPairAddsTheAccountAndTheWeighingComesOnTheScan() {
        val device = power("a6scale")
        val scan = scan("WEIGHT_GURUS")
        entry(scan, "NEW_DEVICE")
        // confirmPair answers with the outcome only; the connection itself is reported on the
        // scan's stream.
        assertEquals("CREATION_COMPLETED", value(post("confirmPair", """{"device":$scale,"canReplaceUser":false,"pairedSkuMonitors":[]}""")))
        entry(scan, "DEVICE_CONNECTED")

        device.notify("a621", "101048020000000000001C526553F100C350") // 72.50 kg, 500 ohm
        val weighing = entry(scan, "SINGLE_ENTRY") as JSONObject
        assertEquals(72.5, weighing.getDouble("weightInKg"), 0.001)
        // 72.5 / 1.70² = 25.09, which the plugin gives as 25.1 to within 0.001.
        assertEquals(25.1, weighing.getDouble("bmi"), 0.001)
        assertEquals("kg", weighing.getString("unit"))
    }

    @Test
    fun confirmPairFailsWhenTheScaleDoesNotAnswer() {
        power("a6scale")
        val scan = scan("WEIGHT_GURUS")
        entry(scan, "NEW_DEVICE")
        // Powering the scale off before confirmPair leaves it unreachable, so pairing fails and
        // the scan reports the failed connection.
        ScriptedDevice.powerOff("A4:C1:38:5A:06:01")
        assertEquals("CREATION_FAILED", value(post("confirmPair", """{"device":$scale,"pairedSkuMonitors":[]}""")))
        entry(scan, "DEVICE_CONNECTION_FAILED")
    }

    @Test
    fun aTruncatedWeighingIsDroppedAndTheNextOneCounts() {
        val scan = connectedScale()
        val device = ScriptedDevice.devices.getValue("A4:C1:38:5A:06:01")
        // A frame shorter than a full weighing; the full one sent 300 ms later must be the first
        // SINGLE_ENTRY.
        device.notify("a621", "10104802000000000000")
        device.notify("a621", "101048020000000000001D4C6553F100C350", 300) // 75.00 kg
        assertEquals(75.0, (entry(scan, "SINGLE_ENTRY") as JSONObject).getDouble("weightInKg"), 0.001)
    }

    @Test
    fun updateAccountSendsTheAccountAgain() {
        connectedScale()
        val device = ScriptedDevice.devices.getValue("A4:C1:38:5A:06:01")
        // Counts the written entries that end with this payload; updateAccount must add exactly
        // one more.
        val unitWrites = { device.written.count { it.endsWith(" 1003100400") } }
        val before = unitWrites()
        assertEquals("CREATION_COMPLETED", value(post("updateAccount", """{"device":$scale}""")))
        assertEquals(before + 1, unitWrites())
    }

    @Test
    fun updateProfileAnswersFalseWithoutDevicesThenOneResultPerConnectedDevice() {
        // No device is connected yet, so there is nothing to update and the answer is false.
        assertEquals(false, value(post("updateProfile", """{"profile":$profile}""")))
        connectedScale()
        // the plugin puts the list of results as it is, which the bridge writes as its string form
        assertEquals("[true]", value(post("updateProfile", """{"profile":{"name":"Bea","unit":"lb"}}""")))
        // After the switch to lb, the last write containing 1003 ends in 01, where the kg
        // profile's write ended in 00.
        assertTrue(ScriptedDevice.devices.getValue("A4:C1:38:5A:06:01").written.last { " 1003" in it }.endsWith(" 1003100401"))
    }

    @Test
    fun getDeviceInfoAnswersForTheConnectedScaleAndNullForAnUnknownOne() {
        connectedScale()
        val info = value(post("getDeviceInfo", """{"device":$scale}""")) as JSONObject
        // These strings come from the a6scale device file, over the connected link.
        assertEquals(listOf("SC-6", "1.0", "Acme", "A6"), listOf("modelNumber", "firmwareRevision", "manufacturerName", "protocolType").map { info.getString(it) })
        // A broadcastId with no known device gives a JSON null value, not an error.
        assertTrue(data(post("getDeviceInfo", """{"device":{"name":"Other","broadcastId":"0A0B0C0D0E0F"}}""")).isNull("value"))
    }

    @Test
    fun disconnectDeviceDropsTheLink() {
        val scan = connectedScale()
        // disconnectDevice takes the bare broadcastId string, not a device object.
        assertEquals(true, value(post("disconnectDevice", """{"device":"A4C1385A0601"}""")))
        assertEquals("A4C1385A0601", (entry(scan, "DEVICE_DISCONNECTED") as JSONObject).getString("broadcastId"))
    }

    @Test
    fun skipDeviceDisconnectsAndTheScanLeavesTheScaleAloneForAWhile() {
        val scan = connectedScale()
        assertEquals(true, value(post("skipDevice", """{"device":"A4C1385A0601"}""")))
        entry(scan, "DEVICE_DISCONNECTED")
        // Answers so far. Two seconds of re-advertising must add none, so the skipped scale is
        // neither reported nor reconnected.
        val answered = host.answersFor(scan).size
        host.waitMs(2000) // it advertises again every 500 ms
        assertEquals(answered, host.answersFor(scan).size)
    }

    @Test
    fun aScanReportOfTheConnectedPairedScaleLeavesItsLinkAlone() {
        val scan = connectedScale()
        // Feeds the connected scale straight into the helper's scan callback, as if the scan had
        // seen it again.
        GGBluetoothSDKHelper.scanCallback.onDeviceFound(GGBluetoothSDKHelper.devices.getValue("A4C1385A0601").ggDevice)
        host.waitMs(500)
        assertTrue(host.answersFor(scan).none { it.toString().contains("NEW_DEVICE") })
        // getDeviceInfo still answering with the model number shows the link survived that report.
        assertEquals("SC-6", (value(post("getDeviceInfo", """{"device":$scale}""")) as JSONObject).getString("modelNumber"))
    }

    @Test
    fun aPairedCuffConnectsAndItsReadingComesOnTheScan() {
        power("a6cuff")
        // The cuff is synced as paired for user 1, so the scan connects to it and the reading
        // carries userNumber 1.
        post("syncDevices", """{"devices":[{"name":"A6 Cuff","broadcastId":"A4C1385A0610","token":"01","userNumber":1}]}""")
        val scan = scan("BALANCE_HEALTH")
        entry(scan, "KNOWN_DEVICE")
        // The reading arrives as a list; its first entry carries the values from the a6cuff
        // script.
        val reading = (entry(scan, "MULTI_ENTRIES") as JSONArray).getJSONObject(0)
        assertEquals(listOf(120, 80, 93, 70, 1), listOf("systolic", "diastolic", "meanPressure", "pulse", "userNumber").map { reading.getInt(it) })
    }

    @Test
    fun confirmPairAddsTheAccountToACuffThatAsksToBeInitialisedAndSetsItsClock() {
        val cuff = power("a6cuff-new")
        val scan = scan("BALANCE_HEALTH")
        entry(scan, "NEW_DEVICE")
        val device = """{"name":"A6 Cuff","broadcastId":"A4C1385A0611","token":"01","userNumber":1}"""
        assertEquals("CREATION_COMPLETED", value(post("confirmPair", """{"device":$device,"pairedSkuMonitors":[]}""")))
        // the clock goes as local seconds since 2010-01-01
        val sent = cuff.written.single { " 1007110201" in it }.takeLast(8).toLong(16)
        // sent is the last 8 hex digits of the single write containing 1007110201. UTC seconds
        // plus the zone's offset give local seconds, and the constant moves the count's start. The
        // 60 s margin covers the time between the write and this line.
        val expected = System.currentTimeMillis() / 1000 + TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000 - 1262304000L
        assertTrue("$sent", Math.abs(sent - expected) < 60)
    }

    @Test
    fun aNotificationAnEncryptedCuffSendsThatDoesNotDecryptIsDropped() {
        power("a6cuff-encrypted")
        post("syncDevices", """{"devices":[{"name":"A6 Cuff","broadcastId":"A4C1385A0612","token":"01","userNumber":1}]}""")
        entry(scan("BALANCE_HEALTH"), "KNOWN_DEVICE")
        // No assertion follows; the test passes if the 1.5 s in which that notification arrives
        // raise no exception.
        host.waitMs(1500) // it sends its login request as soon as notifications are on
    }

    @Test
    fun anA3CuffGetsANonAsciiNameInItsEighteenBytes() {
        val cuff = power("a3cuff")
        scan("BALANCE_HEALTH") // an A3 cuff is off RPM's list: only a later scan finds it
        host.waitMs(1000)
        // Stops the first scan so the next one starts over and can find the A3 cuff.
        post("stop")
        val scan = post("scan", """{"appType":"BALANCE_HEALTH","profile":{"name":"Zoë Ångström","age":30,"sex":"female","height":170.0}}""")
        val found = entry(scan, "NEW_DEVICE") as JSONObject
        // Builds the device from the broadcastId the second scan found.
        val device = """{"name":"A3 Cuff","broadcastId":"${found.getString("broadcastId")}","userNumber":1}"""
        assertEquals("CREATION_COMPLETED", value(post("confirmPair", """{"device":$device,"pairedSkuMonitors":[]}""")))
        // Zoë Ångström is 12 characters but 15 UTF-8 bytes, since ë, Å and ö take two bytes each.
        // Each byte becomes two lower-case hex digits.
        val name = "Zoë Ångström".toByteArray().joinToString("") { "%02x".format(it) }
        // Three 0x20 spaces pad the 15 name bytes to 18. The part after the first space of the
        // single 0301 write is compared.
        assertEquals("0301${name}202020", cuff.written.single { " 0301" in it }.substringAfter(" "))
    }

    @Test
    fun onlyALaterScanFindsAScaleOffRpmsListAndNoScanReportsAnUnknownDevice() {
        power("livescale")
        // A device the plugin does not know, at 11:22:33:44:55:66; neither scan may report it.
        power("unknown")
        val first = scan("WEIGHT_GURUS")
        host.waitMs(1500)
        // 1.5 s of the first scan bring no NEW_DEVICE, since the R4 scale is off that scan's list.
        assertTrue(host.answersFor(first).none { it.toString().contains("NEW_DEVICE") })
        // the first handler takes RPM's service list; a later scan leaves the namespace unset and scans for all
        post("stop")
        val later = scan("WEIGHT_GURUS")
        assertEquals("A4C1385A0401", (entry(later, "NEW_DEVICE") as JSONObject).getString("broadcastId"))
        host.waitMs(1000)
        assertTrue(host.answersFor(later).none { it.toString().contains("11:22:33:44:55:66") })
    }

    @Test
    fun getMeasurementLiveDataAnswersAfterALiveWeighing() {
        val device = power("livescale")
        // Synced as paired, so once a later scan finds it, that scan connects to it.
        post("syncDevices", """{"devices":[{"name":"R4 Scale","broadcastId":"A4C1385A0401","token":"0102"}]}""")
        scan("WEIGHT_GURUS")
        host.waitMs(1000)
        // The first scan cannot see the R4 scale; stopping it lets the next scan find and connect
        // to it.
        post("stop")
        val scan = scan("WEIGHT_GURUS")
        entry(scan, "DEVICE_CONNECTED")
        // Posted before the scale sends its live reading; it is answered once the notification
        // below arrives.
        val live = post("getMeasurementLiveData", """{"device":{"name":"R4 Scale","broadcastId":"A4C1385A0401"}}""")
        device.notify("fff3", "010d0000521c00000000000000703e") // 72.50 kg, still settling
        assertEquals("Success", value(live))
    }
}
