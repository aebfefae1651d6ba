/*
 * Hour clock formats, stored as the strings 24 and 12 rather than numbers.
 */
package com.quanonor.plugin.bluetooth.enum_

object TimeFormat {
    const val TWENTY_FOUR = "24"
    const val TWELVE = "12"
}
