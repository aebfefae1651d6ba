package com.quanonor.plugin.bluetooth

import android.Manifest
import android.provider.Settings
import org.junit.Assert.assertTrue
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PermissionTest : BridgeTest() {
    @Test
    fun requestPermissionAsksTheSystemAndAnswersItsResult() {
        val id = post("requestPermission", """{"permission":"CAMERA"}""")
        waitUntil("the permission dialog") { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)

        host.answerPermissions(Manifest.permission.CAMERA)
        assertEquals("ENABLED", value(id))
        // a name the permission classes don't know is answered at once, with null
        assertTrue(data(post("requestPermission", """{"permission":"ALL"}""")).isNull("value"))
    }

    @Test
    fun navigateToSettingsOpensTheSettingsScreen() {
        assertEquals(true, value(post("navigateToSettings", """{"permission":"WIFI_SWITCH"}""")))
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun getCurrentWifiInfoAnswersTheWifiNetwork() {
        host.joinWifi("Home", "0a:1b:2c:3d:4e:5f")
        assertEquals("""{"ssid":"Home","bssid":"0a:1b:2c:3d:4e:5f"}""", value(post("getCurrentWifiInfo")).toString())
    }
}
