package com.beldalia.healthconnectplugin

import com.quanonor.app.runner.AppHost
import org.json.JSONObject
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app (AppHost, with the Health Connect stand-in unless [withService] is false) and calls plugins the way the web layer does. */
@RunWith(RobolectricTestRunner::class)
abstract class BridgeTestBase(private val withService: Boolean = true) {
    lateinit var host: AppHost
    val activity get() = host.activity

    @Before
    fun startApp() {
        host = AppHost(healthConnect = withService).start()
    }

    /** Posts a call through window.androidBridge and returns its callbackId. */
    fun post(method: String, options: String = "{}", plugin: String = "HealthConnect") = host.call(plugin, method, JSONObject(options))

    /** The answer (window.Capacitor.fromNative's argument) to call [id], waited for. */
    fun answer(id: String): JSONObject = host.awaitAnswers(id)[0]

    fun call(method: String, options: String = "{}") = answer(post(method, options))

    /** The resolved value of call [method], failing if it was rejected. */
    fun value(method: String, options: String = "{}"): Any =
        call(method, options).also { check(it.getBoolean("success")) { it.toString() } }.getJSONObject("data").get("value")
}
