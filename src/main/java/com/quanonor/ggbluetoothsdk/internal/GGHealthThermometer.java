/*
 * Declares an empty public class with no fields or methods.
 */
package com.quanonor.ggbluetoothsdk.internal;

public class GGHealthThermometer
{
}
