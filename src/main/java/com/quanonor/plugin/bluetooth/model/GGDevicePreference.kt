/*
 * Holds device settings as a data class whose eight fields are all nullable, so any setting may be
 * left absent.
 */
package com.quanonor.plugin.bluetooth.model

data class GGDevicePreference(
    val tzOffset: Int?,
    val timeFormat: String?,
    val displayMetrics: List<String>?,
    val displayName: String?,
    val shouldMeasurePulse: Boolean?,
    val shouldMeasureImpedance: Boolean?,
    val shouldFactoryReset: Boolean?,
    val wifiFotaScheduleTime: Long?
)
