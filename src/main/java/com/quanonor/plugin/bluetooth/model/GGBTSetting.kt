package com.quanonor.plugin.bluetooth.model

/**
 * One entry of updateSetting's "settings" array. key names a GGBTSettingType; value is the
 * on/off flag for it (for TIME_FORMAT, true means 12-hour); unit ("kg", "lb" or "lb_oz") is read
 * for UNIT only. Every field has a default, so Gson keeps "" for an absent key or unit.
 */
data class GGBTSetting(
    val key: String = "",
    val value: Any? = null,
    val unit: String = ""
)
