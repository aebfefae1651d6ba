package com.quanonor.plugin.bluetooth.model

/**
 * Enumerates the different types of theme responses within the plugin.
 */
enum class ThemeResponseType {
    /**
     * The only theme response type; GGThemeResponse pairs it with untyped data.
     */
    APPEARANCE_TYPE
}
