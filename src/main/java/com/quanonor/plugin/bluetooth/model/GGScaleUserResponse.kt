package com.quanonor.plugin.bluetooth.model

/**
 * Represents the response containing a list of Bluetooth scale users.
 * @param user A list of users associated with the scale.
 */
internal data class GGScaleUserResponse(val user: List<GGBTUser>) {}
