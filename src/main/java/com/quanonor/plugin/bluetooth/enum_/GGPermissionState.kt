/*
 * String constants for permission states; each value repeats its name, so comparisons are plain
 * string equality.
 */
package com.quanonor.plugin.bluetooth.enum_

object GGPermissionState {
    const val DISABLED = "DISABLED"
    const val ENABLED = "ENABLED"
    const val NOT_DETERMINED = "NOT_DETERMINED"
    const val NOT_REQUESTED = "NOT_REQUESTED"
    const val PERMANENTLY_DENIED = "PERMANENTLY_DENIED"
    const val APPROX_LOCATION = "APPROX_LOCATION"
}
