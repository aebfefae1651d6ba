// Stand-in for the web layer and the Android host: not part of the app. It starts MainActivity under
// Robolectric, posts plugin calls the way Capacitor's JavaScript does (window.androidBridge.postMessage)
// and records every answer the bridge sends back (window.Capacitor.fromNative(...)) as it comes.
package com.quanonor.app.runner

import android.bluetooth.BluetoothAdapter
import android.content.pm.PackageInfo
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.getcapacitor.MessageHandler
import com.quanonor.app.MainActivity
import com.quanonor.ggbluetoothsdk.internal.BluetoothHandler
import com.quanonor.plugin.bluetooth.helper.GGBluetoothSDKHelper
import org.json.JSONObject
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowWebView
import org.robolectric.shadows.ShadowWifiInfo
import standin.HealthConnectStandIn
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

class AppHost(private val healthConnect: Boolean = true, private val onAnswer: (JSONObject) -> Unit = {}) {
    val answers = CopyOnWriteArrayList<JSONObject>()
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    val bridge get() = activity.bridge
    var lastId = 0
        private set

    fun start(): AppHost {
        current = this
        // Capacitor checks the system WebView's version before it loads
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"; versionName = "120.0.6099.230"
        })
        ScriptedDevice.reset()
        freshProcessState()
        if (healthConnect) HealthConnectStandIn.install() else ShadowServiceManager.setServiceAvailability("healthconnect", false)
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true) // the phone's Bluetooth is on
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        settle()
        return this
    }

    /**
     * Static state outlives a test in one JVM; starts it as a new process would: no SDK handler (it
     * holds the last application), and the plugin helper with no devices, skips, flags or pending
     * callbacks.
     */
    private fun freshProcessState() {
        BluetoothHandler::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        GGBluetoothSDKHelper.run {
            stopScan(forceStop = true)
            resumeScan(clearOnlyPairing = false)
            isScanInitialized = false; isContinuousScanningStarted = false; isScanIntervalInitialised = false
            devices.clear(); pairedDevices = mutableListOf(); deviceLogs.clear()
        }
        GGBluetoothSDKHelper::class.java.declaredFields.filter { it.type == Function1::class.java }
            .forEach { it.isAccessible = true; it.set(null, null) }
    }

    /** Posts one plugin call as native-bridge.js does and returns its callbackId. */
    fun call(pluginId: String, methodName: String, options: JSONObject = JSONObject()): String {
        val id = (++lastId).toString()
        val message = JSONObject().put("callbackId", id).put("pluginId", pluginId)
            .put("methodName", methodName).put("options", options).put("type", "message")
        (shadowOf(bridge.webView).getJavascriptInterface("androidBridge") as MessageHandler).postMessage(message.toString())
        settle()
        return id
    }

    fun answersFor(callbackId: String) = answers.filter { it.optString("callbackId") == callbackId }

    /** Lets time pass until [count] answers to call [callbackId] have come (at most [timeoutMs]), and returns them. */
    fun awaitAnswers(callbackId: String, count: Int = 1, timeoutMs: Long = 10_000): List<JSONObject> {
        var left = timeoutMs
        while (answersFor(callbackId).size < count) {
            check(left > 0) { "no $count answer(s) to call $callbackId" }
            waitMs(50)
            left -= 50
        }
        return answersFor(callbackId).take(count)
    }

    /** Runs what is queued on the plugin thread and the main thread, without letting time pass. */
    fun settle() {
        repeat(2) {
            val done = CountDownLatch(1)
            bridge.execute { done.countDown() }
            done.await(10, TimeUnit.SECONDS)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Lets time pass, in real time (timers, coroutines) and on the looper clocks alike. */
    fun waitMs(ms: Long) {
        var left = ms
        while (left > 0) {
            val step = minOf(left, 50L)
            Thread.sleep(step)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(step))
            settle()
            left -= step
        }
    }

    /** The user's answer on the system permission dialog: grants [granted], denies the rest of the pending request. */
    fun answerPermissions(vararg granted: String) {
        shadowOf(activity.application).grantPermissions(*granted)
        HealthConnectStandIn.deliverPermissionResult(activity, shadowOf(activity).lastRequestedPermission, granted.toSet())
    }

    /** The phone joins a Wi-Fi network: WifiManager's connection info, and a Wi-Fi active network. */
    fun joinWifi(ssid: String, bssid: String) {
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("\"$ssid\"")
        shadowOf(info).setBSSID(bssid)
        shadowOf(activity.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, ShadowNetworkCapabilities.newInstance()
            .also { shadowOf(it).addTransportType(NetworkCapabilities.TRANSPORT_WIFI) })
    }

    internal fun onScript(script: String) {
        val prefix = "window.Capacitor.fromNative("
        if (!script.startsWith(prefix)) return
        val answer = JSONObject(script.removePrefix(prefix).removeSuffix(")"))
        answers += answer
        onAnswer(answer)
    }

    companion object {
        @Volatile var current: AppHost? = null
    }
}

/** Records each script the bridge evaluates in the WebView (Robolectric keeps only the last one). */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    @RealObject lateinit var real: WebView

    @Implementation
    override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
        super.evaluateJavascript(script, callback)
        AppHost.current?.takeIf { it.bridge.webView === real }?.onScript(script) // not an earlier app's late answer
    }
}
