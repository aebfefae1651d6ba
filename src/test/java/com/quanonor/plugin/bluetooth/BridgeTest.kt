package com.quanonor.plugin.bluetooth

import android.content.pm.PackageInfo
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebView
import com.getcapacitor.MessageHandler
import com.quanonor.app.MainActivity
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView
import java.time.Duration

/**
 * Starts MainActivity under Robolectric and calls GGBluetoothIonic the way Capacitor's JavaScript
 * does: a message to the androidBridge interface; answers are the window.Capacitor.fromNative(...)
 * scripts the bridge evaluates.
 */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [BridgeTest.RecordingWebView::class])
abstract class BridgeTest {
    /** Keeps every script evaluated, where ShadowWebView keeps the last one only. */
    @Implements(WebView::class)
    class RecordingWebView : ShadowWebView() {
        val scripts = mutableListOf<String>()

        @Implementation
        override fun evaluateJavascript(script: String, callback: ValueCallback<String>?) {
            scripts.add(script)
            super.evaluateJavascript(script, callback)
        }
    }

    protected lateinit var controller: ActivityController<MainActivity>
    protected val activity: MainActivity get() = controller.get()
    private var lastCallbackId = 0

    @Before
    fun startApp() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"; versionName = "120.0.6099.230"
        })
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
    }

    /** Posts a call and returns its callback id. */
    protected fun post(method: String, options: String = "{}"): String {
        val id = "${++lastCallbackId}"
        val bridge = shadowOf(activity.bridge.webView).getJavascriptInterface("androidBridge") as MessageHandler
        bridge.postMessage("""{"callbackId":"$id","pluginId":"GGBluetoothIonic","methodName":"$method","options":$options,"type":"message"}""")
        return id
    }

    /** The first [count] answers to the call [id], waited for. */
    protected fun answers(id: String, count: Int = 1): List<JSONObject> {
        val webView = Shadow.extract<RecordingWebView>(activity.bridge.webView)
        var found = listOf<JSONObject>()
        waitUntil("$count answer(s) to call $id") {
            found = webView.scripts.filter { it.startsWith("window.Capacitor.fromNative(") }
                .map { JSONObject(it.removePrefix("window.Capacitor.fromNative(").removeSuffix(")")) }
                .filter { it.getString("callbackId") == id }
            found.size >= count
        }
        return found.take(count)
    }

    protected fun data(id: String): JSONObject = answers(id)[0].getJSONObject("data")

    protected fun value(id: String): Any = data(id).get("value")

    protected fun error(id: String): String = answers(id)[0].getJSONObject("error").getString("message")

    /** Lets the plugin's threads run and the main looper's time pass until [done]. */
    protected fun waitUntil(what: String, done: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!done()) {
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < deadline)
            Thread.sleep(5)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }
}
