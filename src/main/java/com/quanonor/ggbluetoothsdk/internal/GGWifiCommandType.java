/*
 * Declares an enum with no constants, so it has no values.
 */
package com.quanonor.ggbluetoothsdk.internal;

public enum GGWifiCommandType {
    ;
}
