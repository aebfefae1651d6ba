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
        val host = AppRunner().run(listOf("""{"pluginId":"WebView","methodName":"getServerBasePath"}"""), PrintStream(out, true))
        assertNotNull(host.bridge.getPlugin("WebView"))
        val answer = host.answersFor("1").single()
        assertEquals(true, answer.getBoolean("success"))
        assertEquals(true, out.toString().lines().any { it.startsWith("answer 1 ") })
    }
}
