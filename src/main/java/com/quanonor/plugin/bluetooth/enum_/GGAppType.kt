/*
 * String constants naming app kinds; NONE is a value of its own, not null.
 */
package com.quanonor.plugin.bluetooth.enum_

object GGAppType {
    const val SMART_BABY = "SMART_BABY"
    const val BALANCE_HEALTH = "BALANCE_HEALTH"
    const val WEIGHT_GURUS = "WEIGHT_GURUS"
    const val SMART_KITCHEN = "SMART_KITCHEN"
    const val NONE = "NONE"
}
