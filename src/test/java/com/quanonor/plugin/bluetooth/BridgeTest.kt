package com.quanonor.plugin.bluetooth

import com.quanonor.app.runner.AppHost
import org.json.JSONObject
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Starts the app (AppHost) and calls GGBluetoothIonic the way Capacitor's JavaScript does. */
@RunWith(RobolectricTestRunner::class)
abstract class BridgeTest {
    protected lateinit var host: AppHost
    protected val controller get() = host.controller
    protected val activity get() = host.activity

    @Before
    fun startApp() {
        host = AppHost().start()
    }

    /** Posts a call and returns its callback id. */
    protected fun post(method: String, options: String = "{}") = host.call("GGBluetoothIonic", method, JSONObject(options))

    /** The first [count] answers to the call [id], waited for. */
    protected fun answers(id: String, count: Int = 1) = host.awaitAnswers(id, count)

    protected fun data(id: String): JSONObject = answers(id)[0].getJSONObject("data")

    protected fun value(id: String): Any = data(id).get("value")

    protected fun error(id: String): String = answers(id)[0].getJSONObject("error").getString("message")

    /** Lets time pass until [done]. */
    protected fun waitUntil(what: String, done: () -> Boolean) {
        var left = 15_000L
        while (!done()) {
            assertTrue("timed out waiting for $what", left > 0)
            host.waitMs(50)
            left -= 50
        }
    }
}
