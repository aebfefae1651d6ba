// Stand-in for the web layer: runs the app with a file of plugin calls and host events, one JSON object a line.
//   {"pluginId":"GGBluetoothIonic","methodName":"isDarkMode","options":{}}   a plugin call
//   {"event":"wait","ms":2000}                                            let time pass
//   {"event":"configuration","night":true}                                a configuration change
//   {"event":"intent","action":"...","data":"..."}                         a new intent for MainActivity
//   {"event":"grant","permissions":["android.permission.BLUETOOTH_SCAN"]}  permissions the user granted before
//   {"event":"permissionAnswer","permissions":[...]}   the user's answer on the system permission dialog (others denied)
//   {"event":"wifi","ssid":"KitchenNet","bssid":"3c:84:6a:12:34:56"}  the phone joins this Wi-Fi network
//   {"event":"activityResult","resultCode":-1}          the result of the activity the app started last
//   {"event":"device","file":"examples/scale.json"}                       power a scripted BLE device on
//   {"event":"notify","address":"..","to":"fff3","value":"01.."}        the device notifies (when enabled)
//   {"event":"deviceOff","address":".."}                                  power it off
//   {"event":"healthGrant","permissions":["android.permission.health.WRITE_WEIGHT"]}  granted in Health Connect before
//   {"event":"healthAnswer","permissions":[...]}   the user's answer on the Health Connect permission screen
//   {"event":"privacyPolicy"}                      Health Connect opens the app's privacy policy
//   {"event":"appsync","extras":{"Zoom":"3","showManualEntryButton":"YES"}}  AppSync started by Intent
//   {"event":"frame","file":"src/test/resources/appsync/fs003-frame.png"}    a camera frame for it (PNG, 640x480)
//   {"event":"tap","view":"zoom_in"}               a tap on one of AppSync's views (close, zoom_in, zoom_out, manual)
//   AppSync's result code and extras are printed when it finishes: "appsync {...}".
// Any line may end with "after":<ms>, the time to let pass after it (200 by default).
// Each answer is printed as it comes: "answer <callbackId> <json>"; each activity the app starts: "started <intent>".
// Run: mvn -q test -Dtest=AppRunner -Dcalls=<file>
package com.quanonor.app.runner

import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.view.View
import com.beldalia.appsync.AppSyncHost
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.HealthConnectStandIn
import java.io.File
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class AppRunner {
    @Test
    fun run() {
        val file = System.getProperty("calls") ?: error("give the calls file with -Dcalls=<file>")
        run(File(file).readLines(), System.out)
    }

    private var appSync: AppSyncHost? = null
    private var lastStarted: Intent? = null

    fun run(lines: List<String>, out: PrintStream): AppHost {
        val host = AppHost(onAnswer = { out.println("answer ${it.optString("callbackId")} $it") }).start()
        for (line in lines.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
            val json = JSONObject(line)
            when (json.optString("event")) {
                "" -> {
                    out.println("call ${host.lastId + 1} ${json.getString("pluginId")}.${json.getString("methodName")}")
                    host.call(json.getString("pluginId"), json.getString("methodName"), json.optJSONObject("options") ?: JSONObject())
                }
                "wait" -> host.waitMs(json.getLong("ms"))
                "configuration" -> host.controller.configurationChange(Configuration(host.activity.resources.configuration).apply {
                    uiMode = (uiMode and Configuration.UI_MODE_NIGHT_MASK.inv()) or
                        (if (json.getBoolean("night")) Configuration.UI_MODE_NIGHT_YES else Configuration.UI_MODE_NIGHT_NO)
                })
                "intent" -> host.controller.newIntent(Intent(json.getString("action")).apply {
                    json.optString("data").takeIf { it.isNotEmpty() }?.let { data = Uri.parse(it) }
                })
                "grant" -> shadowOf(host.activity.application).grantPermissions(*json.strings("permissions"))
                "permissionAnswer" -> host.answerPermissions(*json.strings("permissions"))
                "wifi" -> host.joinWifi(json.getString("ssid"), json.getString("bssid"))
                "activityResult" -> shadowOf(host.activity).receiveResult(lastStarted, json.getInt("resultCode"), null)
                "device" -> out.println("device ${ScriptedDevice.powerOn(File(json.getString("file"))).address} on")
                "notify" -> ScriptedDevice.devices.getValue(json.getString("address").uppercase()).notify(json.getString("to"), json.getString("value"))
                "deviceOff" -> ScriptedDevice.powerOff(json.getString("address"))
                "healthGrant" -> HealthConnectStandIn.grant(*json.strings("permissions"))
                "healthAnswer" -> HealthConnectStandIn.answer(host.activity, *json.strings("permissions"))
                "privacyPolicy" -> HealthConnectStandIn.openPrivacyPolicy(host.activity)
                "appsync" -> appSync = AppSyncHost.start(json.getJSONObject("extras").let { e -> e.keys().asSequence().associateWith { e.getString(it) } })
                "frame" -> appSync!!.feedFrame(File(json.getString("file")))
                "tap" -> appSync!!.activity().findViewById<View>(appSync!!.activity().resources
                    .getIdentifier(json.getString("view"), "id", appSync!!.activity().packageName))!!.performClick()
                else -> error("unknown event: $line")
            }
            host.waitMs(json.optLong("after", 200))
            generateSequence { shadowOf(host.activity).nextStartedActivity }.forEach { lastStarted = it; out.println("started $it") }
            appSync?.takeIf { it.isFinished }?.let { out.println("appsync ${it.result()}"); appSync = null }
        }
        return host
    }

    private fun JSONObject.strings(key: String) = optJSONArray(key)?.let { a -> Array(a.length()) { a.getString(it) } } ?: emptyArray()
}
