/*
 * Exposes three readings: a float pulse amplitude index and two ints, getSPO2 and getPR.
 */
package com.quanonor.ggbluetoothsdk.external.models;

public interface GGIPulseOximeterInfo {
        float getPulseAmplitudeIndex();
        int getSPO2();
        int getPR();
}
