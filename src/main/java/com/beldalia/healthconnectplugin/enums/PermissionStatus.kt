/*
 * Grades a permission result as all, partial or none granted.
 */
package com.beldalia.healthconnectplugin.enums

enum class PermissionStatus {
  ALL,
  PARTIAL,
  NONE
}
