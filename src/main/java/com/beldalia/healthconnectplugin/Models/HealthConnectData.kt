/*
 * Pairs a record type with a timestamp string; value and bloodPressure are declared in the body,
 * so equals, hashCode, copy and toString ignore them.
 */
package com.beldalia.healthconnectplugin.Models

data class HealthConnectData(
  val type: String,
  val timeStamp: String
) {
  var value: Double = 0.0
    private set
  val bloodPressure: BloodPressureData = BloodPressureData()
}
