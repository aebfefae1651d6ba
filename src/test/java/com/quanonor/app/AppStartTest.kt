/*
 * Starts the whole app through AppRunner with one scripted call line. It then checks that both
 * plugins are registered on the bridge, that the call got its answer, and that the runner printed
 * that answer to the given stream.
 */
package com.quanonor.app

import com.quanonor.app.runner.AppRunner
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.io.ByteArrayOutputStream
import java.io.PrintStream

@RunWith(RobolectricTestRunner::class)
class AppStartTest {
    @Test
    fun runnerStartsTheAppAndPrintsTheAnswerToACall() {
        val out = ByteArrayOutputStream()
        val host = AppRunner().run(listOf("""{"pluginId":"GGBluetoothIonic","methodName":"isDarkMode"}"""), PrintStream(out, true))
        assertNotNull(host.bridge.getPlugin("GGBluetoothIonic"))
        assertNotNull(host.bridge.getPlugin("HealthConnect"))
        assertEquals(false, host.answersFor("1").single().getJSONObject("data").getBoolean("dark"))
        assertEquals(true, out.toString().lines().any { it.startsWith("answer 1 ") })
    }
}
