package com.beldalia.healthconnectplugin

import android.content.pm.PackageInfo
import android.os.Looper
import com.getcapacitor.MessageHandler
import com.quanonor.app.MainActivity
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.shadows.ShadowWebView
import standin.HealthConnectStandIn

/** Starts MainActivity (with the Health Connect stand-in unless [withService] is false) and calls plugins the way the web layer does. */
@RunWith(RobolectricTestRunner::class)
abstract class BridgeTestBase(private val withService: Boolean = true) {
    lateinit var activity: MainActivity
    private lateinit var web: ShadowWebView
    private var lastId = 0

    @Before
    fun startApp() {
        ShadowWebView.setCurrentWebViewPackage(PackageInfo().apply {
            packageName = "com.google.android.webview"; versionName = "120.0.6099.230" })
        if (withService) HealthConnectStandIn.install() else ShadowServiceManager.setServiceAvailability("healthconnect", false)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        web = shadowOf(activity.bridge.webView)
    }

    /** Posts a call through window.androidBridge and returns its callbackId. */
    fun post(method: String, options: String = "{}", plugin: String = "HealthConnect"): String {
        val id = "${++lastId}"
        (web.getJavascriptInterface("androidBridge") as MessageHandler).postMessage(
            """{"callbackId":"$id","pluginId":"$plugin","methodName":"$method","options":$options,"type":"message"}""")
        return id
    }

    /** The answer (window.Capacitor.fromNative's argument) to call [id]: idles the main looper until it comes. */
    fun answer(id: String, waitMs: Long = 5000): JSONObject {
        val end = System.currentTimeMillis() + waitMs
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle()
            val js = web.lastEvaluatedJavascript ?: ""
            if ("\"callbackId\":\"$id\"" in js) return JSONObject(js.substringAfter('(').substringBeforeLast(')'))
            Thread.sleep(10)
        }
        throw AssertionError("no answer to call $id")
    }

    fun call(method: String, options: String = "{}") = answer(post(method, options))

    /** The resolved value of call [method], failing if it was rejected. */
    fun value(method: String, options: String = "{}"): Any =
        call(method, options).also { check(it.getBoolean("success")) { it.toString() } }.getJSONObject("data").get("value")
}
