/*
 * Drives the plugin's permission, settings and Wi-Fi calls through the bridge under Robolectric,
 * and checks both the answers and what the activity was asked to request or start. Each test posts
 * a call with JSON options, keeps the returned id and reads that call's answer. The recreation
 * test reaches PermissionLocator's camera permission object by reflection, so it can compare the
 * instance from before an activity recreation with the one after it.
 */
package com.quanonor.plugin.bluetooth

import android.Manifest
import android.provider.Settings
import com.quanonor.plugin.bluetooth.permission.Permission
import com.quanonor.plugin.bluetooth.permission.PermissionLocator
import org.junit.Assert.assertTrue
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class PermissionTest : BridgeTest() {
    @Test
    fun requestPermissionAsksTheSystemAndAnswersItsResult() {
        val id = post("requestPermission", """{"permission":"CAMERA"}""")
        // The request reaches the activity asynchronously, so the test polls before reading it.
        waitUntil("the permission dialog") { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)

        // Granting CAMERA to the pending request is what lets the first call answer.
        host.answerPermissions(Manifest.permission.CAMERA)
        assertEquals("ENABLED", value(id))
        // a name the permission classes don't know is answered at once, with null
        assertTrue(data(post("requestPermission", """{"permission":"ALL"}""")).isNull("value"))
    }

    @Test
    fun aRecreatedActivityStillReadsStoredStatusesAndTheDestroyedOneStops() {
        // A lambda, so each call reads the field anew and returns the instance current at that
        // moment, which changes once the activity is recreated.
        val camera = { PermissionLocator::class.java.getDeclaredField("cameraPermission").apply { isAccessible = true }.get(PermissionLocator) as Permission }
        val old = camera()
        waitUntil("a stored camera status other than ENABLED") { PermissionLocator.getStatus("CAMERA") == "DISABLED" && old.permissionMap["CAMERA"] != "ENABLED" }
        // a new Bridge compares the app's version name with the one it stored (none under Robolectric)
        shadowOf(activity.packageManager).getInternalMutablePackageInfo(activity.packageName).versionName = "1.0"
        controller.recreate()
        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        assertEquals("ENABLED", value(post("requestPermission", """{"permission":"CAMERA"}""")))
        waitUntil("the stored status read back") { camera().permissionMap["CAMERA"] == "ENABLED" }
        host.waitMs(300)
        // After the pause, the instance from before the recreation must still hold its old status,
        // which shows it stopped reading stored values.
        assertNotEquals("ENABLED", old.permissionMap["CAMERA"])
        camera().setPermissionStatusPreference("CAMERA") // stored as a new install has it, for the tests after this one
        waitUntil("the stored status reset") { camera().permissionMap["CAMERA"] == "NOT_REQUESTED" }
    }

    @Test
    fun navigateToSettingsOpensTheSettingsScreen() {
        assertEquals(true, value(post("navigateToSettings", """{"permission":"WIFI_SWITCH"}""")))
        // WIFI_SWITCH opens the Wi-Fi settings screen.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun getCurrentWifiInfoAnswersTheWifiNetwork() {
        host.joinWifi("Home", "0a:1b:2c:3d:4e:5f")
        assertEquals("""{"ssid":"Home","bssid":"0a:1b:2c:3d:4e:5f"}""", value(post("getCurrentWifiInfo")).toString())
    }
}
