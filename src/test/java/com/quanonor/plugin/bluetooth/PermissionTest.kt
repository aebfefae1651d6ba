package com.quanonor.plugin.bluetooth

import android.Manifest
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.wifi.WifiManager
import android.provider.Settings
import org.junit.Assert.assertTrue
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.shadows.ShadowWifiInfo

class PermissionTest : BridgeTest() {
    @Test
    fun requestPermissionAsksTheSystemAndAnswersItsResult() {
        val id = post("requestPermission", """{"permission":"CAMERA"}""")
        waitUntil("the permission dialog") { shadowOf(activity).lastRequestedPermission != null }
        val request = shadowOf(activity).lastRequestedPermission
        assertArrayEquals(arrayOf(Manifest.permission.CAMERA), request.requestedPermissions)

        shadowOf(activity.application).grantPermissions(Manifest.permission.CAMERA)
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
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
        val info = ShadowWifiInfo.newInstance()
        shadowOf(info).setSSID("\"Home\"")
        shadowOf(info).setBSSID("0a:1b:2c:3d:4e:5f")
        shadowOf(activity.getSystemService(WifiManager::class.java)).setConnectionInfo(info)
        val connectivity = activity.getSystemService(ConnectivityManager::class.java)!!
        val wifi = ShadowNetworkCapabilities.newInstance()
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, wifi)

        assertEquals("""{"ssid":"Home","bssid":"0a:1b:2c:3d:4e:5f"}""", value(post("getCurrentWifiInfo")).toString())
    }
}
