/*
 * Immutable user record in which every field, including the body-metrics flag, is required.
 */
package com.quanonor.plugin.bluetooth.model

data class GGBTUser(
    val name: String,
    val token: String,
    val lastActive: Long,
    val isBodyMetricsEnabled: Boolean
)
