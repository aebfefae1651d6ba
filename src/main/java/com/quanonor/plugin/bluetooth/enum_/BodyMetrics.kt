/*
 * Maps camelCase metric keys to the SDK's weighing scale display details, so a metric chosen by
 * name can be turned into the matching display enum value.
 */
package com.quanonor.plugin.bluetooth.enum_

import com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail

/**
 * This is a read-only top-level map built once; get with an unknown key returns null, so callers
 * must handle missing keys, and iteration keeps the order written here. Keys don't always echo the
 * enum name: metabolicAge maps to BODY_AGE, goalProgress to TARGET and bonePercent to BONE_MASS. A
 * repeated key would silently replace the earlier entry. For example, BodyMetrics["bmi"] gives
 * GG_WEIGHING_SCALE_DISPLAY_BMI, while BodyMetrics["weight"] gives null.
 */
val BodyMetrics = mapOf(
    "bmi" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BMI,
    "bodyFatPercent" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BODY_FAT,
    "musclePercent" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_MUSCLE,
    "bodyWaterPercent" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BODY_WATER,
    "bonePercent" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BONE_MASS,
    "heartRate" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_HEART_RATE,
    "visceralFatLevel" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_VISCERAL_FAT,
    "subcutaneousFatPercent" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_SUBCUTANEOUS_FAT,
    "proteinPercent" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_PROTEIN,
    "skeletalMusclePercent" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_SKELETAL_MUSCLE,
    "bmr" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BMR,
    "metabolicAge" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_BODY_AGE,
    "goalProgress" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_TARGET,
    "dailyAverage" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_DAILY_AVERAGE,
    "weeklyAverage" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_WEEKLY_AVERAGE,
    "monthlyAverage" to GGWeighingScaleDisplayDetail.GG_WEIGHING_SCALE_DISPLAY_MONTHLY_AVERAGE
)
