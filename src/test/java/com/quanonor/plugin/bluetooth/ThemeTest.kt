/*
 * Checks the bridge's dark-mode calls against Robolectric's configuration. A night qualifier
 * drives the one-off query, and a live configuration change drives the listener, which answers
 * once when set and again after the change.
 */
package com.quanonor.plugin.bluetooth

import android.content.res.Configuration
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.Config

class ThemeTest : BridgeTest() {
    @Test
    @Config(qualifiers = "night")
    fun isDarkModeAnswersTheAppsNightMode() {
        assertEquals(true, data(post("isDarkMode")).getBoolean("dark"))
    }

    @Test
    fun darkModeListenerAnswersNowAndOnEachConfigurationChange() {
        val id = post("setNativeDarkModeListener", """{"appearanceType":"system"}""")
        assertEquals("""{"type":"APPEARANCE_TYPE","data":"system_light"}""", value(id).toString())

        // A copy of the current configuration with only uiMode changed to night.
        controller.configurationChange(Configuration(activity.resources.configuration).apply {
            uiMode = Configuration.UI_MODE_NIGHT_YES or Configuration.UI_MODE_TYPE_NORMAL
        })
        // The second answer on the listener's id reports the change.
        val again = answers(id, 2)[1].getJSONObject("data").getJSONObject("value")
        assertEquals("system_dark", again.getString("data"))
    }
}
