/*
 * Names four Health Connect availability states, from unavailable to installed.
 */
package com.beldalia.healthconnectplugin.enums

enum class HealthConnectStatus {
  UNAVAILABLE,
  UPDATE_REQUIRED,
  INSTALL_REQUIRED,
  INSTALLED
}
