package com.quanonor.plugin.bluetooth.model

/**
 * Represents a response related to theming within the plugin.
 * @param type The type of the theme response.
 * @param data The associated data for the theme response.
 */
internal data class GGThemeResponse(val type: ThemeResponseType, val data: Any) {
}
