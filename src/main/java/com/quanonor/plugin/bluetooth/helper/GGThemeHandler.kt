package com.quanonor.plugin.bluetooth.helper

import android.content.res.Configuration
import android.content.res.Resources
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDelegate
import com.getcapacitor.PluginCall
import com.quanonor.plugin.bluetooth.model.GGThemeResponse
import com.quanonor.plugin.bluetooth.model.ThemeResponseType

/**
 * Applies the appearance type the web layer asks for and answers it as
 * GGThemeResponse(APPEARANCE_TYPE, appearance type in force).
 */
class GGThemeHandler(private val activity: AppCompatActivity) {

    /**
     * "light" and "dark" force that mode and answer it. "system", "system_light" and "system_dark"
     * follow the system and answer its current theme. Any other type changes nothing and gives
     * null.
     */
    internal fun setTheme(appearanceType: String): GGThemeResponse? {
        val (nightMode, themeInfo) = when (appearanceType) {
            "light" -> AppCompatDelegate.MODE_NIGHT_NO to GGThemeResponse(ThemeResponseType.APPEARANCE_TYPE, "light")
            "dark" -> AppCompatDelegate.MODE_NIGHT_YES to GGThemeResponse(ThemeResponseType.APPEARANCE_TYPE, "dark")
            "system", "system_light", "system_dark" -> AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM to
                    getSystemTheme(Resources.getSystem().configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK)
            else -> return null
        }
        activity.runOnUiThread { AppCompatDelegate.setDefaultNightMode(nightMode) }
        return themeInfo
    }

    /**
     * Whether the app is shown dark now.
     */
    fun isDarkMode(): Boolean {
        return (activity.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
    }

    /**
     * nightModeFlags is a uiMode masked with UI_MODE_NIGHT_MASK.
     */
    internal fun getSystemTheme(nightModeFlags: Int): GGThemeResponse {
        val appearance = if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) "system_dark" else "system_light"
        return GGThemeResponse(ThemeResponseType.APPEARANCE_TYPE, appearance)
    }

    internal fun respondThemeCallback(call: PluginCall?, themeInfo: GGThemeResponse) {
        call?.resolve(CommonHelper.convertToOutput(themeInfo))
    }
}
