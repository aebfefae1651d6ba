/*
 * Holds one blood pressure reading as systolic and diastolic values, both defaulting to zero.
 */
package com.beldalia.healthconnectplugin.Models

data class BloodPressureData(
  val systolic: Double = 0.0,
  val diastolic: Double = 0.0
)
