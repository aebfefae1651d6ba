/*
 * Runs each scale job of the bridge against a scripted R4 scale and checks both the answer and the
 * commands the scale received. connect() grants the Bluetooth permissions, powers the scripted
 * scale on and pairs it. It then runs a first scan, stops it and starts a second one, recording
 * the filters and callback ids of both; every test calls it first. Jobs are posted with the paired
 * device's JSON and read back through value. The scale's written lines are joined into one string,
 * so regexes can check their order.
 */
package com.quanonor.plugin.bluetooth

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.le.ScanFilter
import com.quanonor.app.runner.ScriptedDevice
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The device jobs on an R4 scale (service FFF0) through the bridge. The scale is scripted in devices/r4.json:
 * it answers the connection's account list and account creation, and each job's commands.
 */
class R4ScaleJobsTest : BridgeTest() {
    /**
     * Callback ids of the first and later scan, whose answers connect and the first test read.
     */
    private lateinit var firstScan: String
    private lateinit var scan: String
    private lateinit var firstFilters: List<ScanFilter>
    private lateinit var laterFilters: List<ScanFilter>
    /**
     * A getter, so each read looks the scale up again; getValue throws if no scripted device has
     * this address, which is DEVICE's broadcastId with colons.
     */
    private val scale get() = ScriptedDevice.devices.getValue("C4:7C:8D:6A:3E:21")
    /**
     * One written command per line, so the regexes below match consecutive writes across newlines.
     */
    private val written get() = scale.written.joinToString("\n")

    /**
     * Pairs the app with the scale and connects. The first scan after start looks for the RPM namespace's services
     * only (the licence keys are placeholders), which leave FFF0 out; a scan started after it, with the SDK's handler
     * made, sets the placeholder key again, which names no namespace, and scans for every device.
     */
    private fun connect(file: String = "r4", connected: String = "DEVICE_CONNECTED") {
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        ScriptedDevice.powerOn(File("src/test/resources/devices/$file.json"))
        post("syncDevices", """{"devices":[$DEVICE]}""")
        firstScan = post("scan", SCAN)
        waitUntil("the first scan") { scans().isNotEmpty() }
        firstFilters = scans()[0].scanFilters()
        host.waitMs(1200) // the scale advertises every 500 ms
        // Stopping the first scan lets the later scan's filters be read from scans()[0] once it
        // starts.
        post("stop")
        scan = post("scan", SCAN)
        waitUntil("the later scan") { scans().isNotEmpty() }
        laterFilters = scans()[0].scanFilters()
        // The refusing scale's test passes KNOWN_DEVICE here instead.
        waitUntil(connected) { host.answersFor(scan).any { type(it) == connected } }
    }

    private fun scans() = shadowOf(BluetoothAdapter.getDefaultAdapter().bluetoothLeScanner).activeScans

    /**
     * optString gives an empty string for answers without a type, so filtering the answer list by
     * type never throws on them.
     */
    private fun type(answer: JSONObject) = answer.getJSONObject("data").getJSONObject("value").optString("type")

    /**
     * options is appended raw inside the object after the device, so a non-empty value must begin
     * with a comma.
     */
    private fun job(method: String, options: String = "") = value(post(method, """{"device":$DEVICE$options}"""))

    @Test
    fun onlyALaterScanReachesTheR4ScaleWhichThenGetsTheAccount() {
        connect()
        assertTrue(firstFilters.isNotEmpty() && firstFilters.none { it.serviceUuid?.uuid == ScriptedDevice.uuid("fff0") })
        assertTrue(host.answersFor(firstScan).none { type(it) == "KNOWN_DEVICE" })
        assertTrue(laterFilters.isEmpty())
        val types = host.answersFor(scan).map { type(it) }
        // indexOf gives -1 for a missing type, so the check fails if either is missing: no
        // KNOWN_DEVICE gives -1, which is outside the range, and no DEVICE_CONNECTED gives the
        // empty range 0 until -1.
        assertTrue(types.indexOf("KNOWN_DEVICE") in 0 until types.indexOf("DEVICE_CONNECTED"))
        assertTrue(written.contains("0000$TOKEN".lowercase())) // the account's ID went to the scale
    }

    @Test
    fun getUsersListsTheScalesAccounts() {
        connect()
        val user = (job("getUsers") as JSONObject).getJSONArray("user").getJSONObject(0)
        assertEquals("Ann", user.getString("name"))
        assertEquals(TOKEN, user.getString("token"))
        assertEquals(1700000000L, user.getLong("lastActive"))
        assertEquals(true, user.getBoolean("isBodyMetricsEnabled"))
    }

    @Test
    fun deleteUserSendsTheTokenAndAnswersSuccess() {
        connect()
        assertEquals("SUCCESS", job("deleteUser", ""","disconnect":false"""))
        // The three writes must follow one another: each line after the first starts with a prefix
        // that .* skips before the space and the hex.
        assertTrue(written.contains("0503032000\n.* 0000${TOKEN.lowercase()}\n.* 050104".toRegex()))
    }

    @Test
    fun clearDataClearsTheNamedData() {
        connect()
        // The expected text is Success, not SUCCESS as deleteUser answers.
        assertEquals("Success", job("clearData", ""","dataType":"WIFI""""))
        assertTrue(written.contains(" 160103"))
    }

    @Test
    fun updateSettingSendsEachSettingAfterThePreviousOnesAnswer() {
        connect()
        assertEquals(true, job("updateSetting", ""","settings":[{"key":"HEART_RATE","value":false},""" +
            """{"key":"INITIAL_LOGO_ANIM","value":true},{"key":"FINAL_LOGO_ANIM","value":true}]"""))
        // the scale reports its start animation on after the first change, so the second keeps it on
        waitUntil("the second animation change") { written.contains(" 1303010101") }
        // (.*\n)* lets other writes fall between, so only the order of the three is checked.
        assertTrue(written.contains("06020101\n(.*\n)*.* 1303010100\n(.*\n)*.* 1303010101".toRegex()))
    }

    @Test
    fun updateSettingSendsASettingWithoutAFlag() {
        connect()
        assertEquals(true, job("updateSetting", ""","settings":[{"key":"RESTORE_FACTORY"}]"""))
        // The job answers before the write is seen, so the test polls the written lines.
        waitUntil("the factory reset") { scale.written.any { it.endsWith(" 0900") } }
    }

    @Test
    fun startFirmwareUpdateSendsTheTime() {
        connect()
        assertEquals(true, job("startFirmwareUpdate", ""","timestamp":1700000000"""))
        // Waits for any upgrade write, then checks the whole command.
        waitUntil("the upgrade command") { written.contains(" 0f0") }
        assertTrue(written.contains(" 0f0400f15365"))
    }

    @Test
    fun getDeviceLogsReadsTheLog() {
        connect()
        val log = (job("getDeviceLogs") as JSONObject).getJSONArray("logs").getJSONObject(0)
        assertEquals("boot ok", log.getString("log"))
        assertEquals("C4:7C:8D:6A:3E:21", log.getString("macAddress"))
        assertTrue(written.contains(" 010103")) // acknowledged
    }

    @Test
    fun getWifiListListsTheNetworksTheScaleSees() {
        connect()
        val wifi = (job("getWifiList") as JSONObject).getJSONArray("wifi").getJSONObject(0)
        assertEquals("HomeWifi", wifi.getString("ssid"))
        assertEquals("AA:BB:CC:DD:EE:FF", wifi.getString("macAddress"))
    }

    @Test
    fun setupWifiSendsTheNetworkAndAnswersTheScalesState() {
        connect()
        val state = job("setupWifi", ""","wifiConfig":{"ssid":"HomeWifi","password":"secret"}""") as JSONObject
        assertEquals("GG_WIFI_STATE_CONNECTED", state.getString("wifiState"))
        assertEquals("E0000", state.getString("errorCode"))
        // The SSID and password go as the hex of their bytes, in that order, with other writes
        // allowed between them.
        assertTrue(written.contains(" 030402000900\n.* 0000${"HomeWifi".hex()}00\n(.*\n)*.* 0000${"secret".hex()}00".toRegex()))
    }

    @Test
    fun cancelWifiAnswersTrueWhenTheScaleCancels() {
        connect()
        // The scale is asked for its Wi-Fi list before the cancel is sent.
        job("getWifiList")
        assertEquals(true, job("cancelWifi"))
    }

    @Test
    fun getConnectedWifiSSIDReadsTheSSID() {
        connect()
        assertEquals("HomeWifi", job("getConnectedWifiSSID"))
    }

    @Test
    fun getWifiMacAddressReadsTheMac() {
        connect()
        assertEquals("A1:B2:C3:D4:E5:F6", job("getWifiMacAddress"))
    }

    /** devices/r4-refusing.json: a scale that answers the account list on connection, then refuses. */
    @Test
    fun refusalsReachTheCaller() {
        connect("r4-refusing", "KNOWN_DEVICE")
        // The same job that answers SUCCESS on the r4 script answers FAIL here.
        assertEquals("FAIL", job("deleteUser", ""","disconnect":false"""))
        // the register reply's error fields, second then first, name the display code
        val state = job("setupWifi", ""","wifiConfig":{"ssid":"HomeWifi","password":"secret"}""") as JSONObject
        assertEquals("GG_WIFI_STATE_NOT_CONNECTED", state.getString("wifiState"))
        assertEquals("E1001", state.getString("errorCode"))
    }

    /**
     * Two lowercase hex digits per byte, e.g. "Hi" gives 4869.
     */
    private fun String.hex() = toByteArray().joinToString("") { "%02x".format(it) }

    private companion object {
        /**
         * 64 hex digits, that is 32 bytes; the written checks match it lowercased.
         */
        const val TOKEN = "0102030405060708090A0B0C0D0E0F101112131415161718191A1B1C1D1E1F20"
        /**
         * broadcastId is the scale's address from the scale getter, without colons.
         */
        const val DEVICE = """{"name":"Scale R4","broadcastId":"C47C8D6A3E21","token":"$TOKEN","userNumber":1}"""
        const val SCAN = """{"appType":"WEIGHT_GURUS","profile":{"name":"Ann","age":30,"sex":"female","unit":"kg","height":170.0}}"""
    }
}
