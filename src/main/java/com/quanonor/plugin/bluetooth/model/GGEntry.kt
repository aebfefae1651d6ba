/*
 * Carries one reading as an immutable data class of body-composition values, its timestamp and the
 * sending device's identity.
 */
package com.quanonor.plugin.bluetooth.model

/**
 * Only protocolType and operationType have defaults, so callers must pass every other field; bmi
 * is typed Number, so it accepts an Int or a Double alike.
 */
data class GGEntry(
    val bmi: Number,
    val bmr: Int,
    val bodyFat: Float,
    val water: Float,
    val boneMass: Float,
    val metabolicAge: Int,
    val muscleMass: Float,
    val proteinPercent: Float,
    val skeletalMusclePercent: Float,
    val subcutaneousFatPercent: Float,
    val unit: String,
    val visceralFatLevel: Int,
    val weight: Float,
    val weightInKg: Float,
    val date: Long,
    val impedance: Float,
    val pulse: Int,
    val broadcastId: String,
    val broadcastIdString: String,
    val protocolType: String = "btWifiR4",
    val operationType: String? = null,
    val deviceName: String
)
