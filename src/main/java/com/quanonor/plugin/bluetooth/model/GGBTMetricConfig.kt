/*
 * Immutable setting that marks whether the named metric is enabled.
 */
package com.quanonor.plugin.bluetooth.model

data class GGBTMetricConfig(
    val metric: String,
    val enabled: Boolean
)
