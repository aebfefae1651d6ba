/*
 * Names four outcomes a Health Connect request can report.
 */
package com.beldalia.healthconnectplugin.enums

enum class HealthConnectRequestStatus {
  CONNECTED,
  CANCELLED,
  PRIVACY_POLICY,
  PARTIAL
}
