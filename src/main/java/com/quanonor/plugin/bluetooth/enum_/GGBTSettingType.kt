/*
 * String keys for device settings, each spelled the same as its constant name; because they are
 * const val, each literal is inlined wherever it's used.
 */
package com.quanonor.plugin.bluetooth.enum_

object GGBTSettingType {
    const val HEART_RATE = "HEART_RATE"
    const val IMPEDANCE = "IMPEDANCE"
    const val SESSION_IMPEDANCE = "SESSION_IMPEDANCE"
    const val TIME_FORMAT = "TIME_FORMAT"
    const val RESET_FIRMWARE = "RESET_FIRMWARE"
    const val UNIT = "UNIT"
    const val RESTORE_FACTORY = "RESTORE_FACTORY"
    const val INITIAL_LOGO_ANIM = "INITIAL_LOGO_ANIM"
    const val FINAL_LOGO_ANIM = "FINAL_LOGO_ANIM"
}
