/*
 * Immutable profile record: a required name, with every other field optional and metrics
 * defaulting to an empty list.
 */
package com.quanonor.plugin.bluetooth.model

data class GGBTUserProfile(
    val name: String,
    val age: Int? = null,
    val sex: String? = null,
    val unit: String? = null,
    val height: Double? = null,
    val weight: Double? = null,
    val goalWeight: Double? = null,
    val isAthlete: Boolean? = null,
    val goalType: String? = null,
    val metrics: List<GGBTMetricConfig> = ArrayList()
)
