/*
 * Checks how the Health Connect plugin behaves with no Health Connect service on the device. It
 * reports itself unavailable, refuses data calls with code UNAVAILABLE, and sends
 * openHealthConnect to the Play Store listing. A lowered SDK level instead gives "available" with
 * an install required.
 */
package com.beldalia.healthconnectplugin

import android.os.Build
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

/** No Health Connect service on the device. */
class HealthConnectUnavailableTest : BridgeTestBase(withService = false) {
    /**
     * Gives the error object of a call's answer; getJSONObject throws if the answer carries none.
     */
    private fun error(method: String, options: String = "{}") = call(method, options).getJSONObject("error")

    @Test fun withoutTheServiceDataCallsAreUnavailable() {
        assertEquals(false, value("available"))
        assertEquals("UNAVAILABLE", value("getStatus"))
        val refused = error("saveData", """{"data":[]}""")
        assertEquals("UNAVAILABLE", refused.getString("code"))
        assertEquals("Health Connect not available", refused.getString("message"))
        call("openHealthConnect")
        val store = shadowOf(activity).nextStartedActivity
        assertEquals("com.android.vending", store.`package`)
        assertEquals("market://details?id=com.google.android.apps.healthdata&url=healthconnect%3A%2F%2Fonboarding", store.dataString)
    }

    @Test fun belowAndroid14WithoutTheProviderAppInstallIsRequired() {
        ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 33)
        try {
            assertEquals(true, value("available"))
            assertEquals("INSTALL_REQUIRED", value("getStatus"))
            assertEquals("APP_NOT_INSTALLED", error("requestAuthorization", """{"writeTypes":["Weight"]}""").getString("message"))
        } finally {
            // Runs even when an assertion fails, so the lowered static SDK level does not carry
            // into later tests in the same process.
            ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", 35)
        }
    }
}
