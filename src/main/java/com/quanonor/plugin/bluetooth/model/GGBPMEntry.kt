/*
 * Immutable blood-pressure reading, where only operationType is optional and defaults to null.
 */
package com.quanonor.plugin.bluetooth.model

data class GGBPMEntry(
    val operationType: String? = null,
    val systolic: Number,
    val diastolic: Number,
    val pulse: Number,
    val date: Long,
    val broadcastId: String,
    val broadcastIdString: String,
    val protocolType: String,
    val userNumber: Number,
    val meanPressure: Number
)
