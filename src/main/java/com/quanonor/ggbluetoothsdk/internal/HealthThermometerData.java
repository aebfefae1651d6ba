/*
 * Empty class with no fields or methods declared here.
 */
package com.quanonor.ggbluetoothsdk.internal;

public class HealthThermometerData {
}
