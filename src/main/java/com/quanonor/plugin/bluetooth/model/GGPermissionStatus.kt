/*
 * Maps each app key to the list of permission names it uses, held in one top-level map.
 */
package com.quanonor.plugin.bluetooth.model

/**
 * The map is mutable, so entries can be added or replaced at runtime, but each list is read-only;
 * every list ends with ALL, CAMERA appears only for WEIGHT_GURUS and SMART_KITCHEN, and only
 * BALANCE_HEALTH lacks NOTIFICATION.
 */
val AppPermissions = mutableMapOf(
    "WEIGHT_GURUS" to listOf(
        "NOTIFICATION",
        "NEARBY_DEVICE",
        "BLUETOOTH_SWITCH",
        "LOCATION_SWITCH",
        "LOCATION",
        "CAMERA",
        "WIFI_SWITCH",
        "ALL"
    ),
    "BALANCE_HEALTH" to listOf(
        "NEARBY_DEVICE",
        "BLUETOOTH_SWITCH",
        "LOCATION_SWITCH",
        "LOCATION",
        "WIFI_SWITCH",
        "ALL"
    ),
    "SMART_BABY" to listOf(
        "NOTIFICATION",
        "NEARBY_DEVICE",
        "BLUETOOTH_SWITCH",
        "LOCATION",
        "LOCATION_SWITCH",
        "WIFI_SWITCH",
        "ALL"
    ),
    "SMART_KITCHEN" to listOf(
        "NOTIFICATION",
        "NEARBY_DEVICE",
        "BLUETOOTH_SWITCH",
        "LOCATION_SWITCH",
        "LOCATION",
        "CAMERA",
        "WIFI_SWITCH",
        "ALL"
    )
)
