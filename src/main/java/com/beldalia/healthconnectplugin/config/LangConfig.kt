/*
 * Holds the provider package name as a compile-time constant that is inlined at each use.
 */
package com.beldalia.healthconnectplugin.config

object LangConfig {
  const val providerPackageName = "com.google.android.apps.healthdata"
}
