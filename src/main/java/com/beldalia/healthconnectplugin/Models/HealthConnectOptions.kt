/*
 * Lists the record classes to be written, as a set of Kotlin class references.
 */
package com.beldalia.healthconnectplugin.Models

import androidx.health.connect.client.records.Record
import kotlin.reflect.KClass

data class HealthConnectOptions(
  val writeTypes: Set<KClass<out Record>>
)
