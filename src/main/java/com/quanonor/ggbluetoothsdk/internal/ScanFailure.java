/*
 * Names the codes a failed BLE scan reports, with UNKNOWN for any code not listed.
 */
package com.quanonor.ggbluetoothsdk.internal;

/**
 * Reason a scan failed, with Android's ScanCallback.SCAN_FAILED_* codes.
 */
enum ScanFailure {
    ALREADY_STARTED(1),
    APPLICATION_REGISTRATION_FAILED(2),
    INTERNAL_ERROR(3),
    FEATURE_UNSUPPORTED(4),
    OUT_OF_HARDWARE_RESOURCES(5),
    SCANNING_TOO_FREQUENTLY(6),
    UNKNOWN(-1);

    public final int value;

    ScanFailure(int value) {
        this.value = value;
    }

    /**
     * Any code outside 1 to 6, for example 0, falls through the loop and gives UNKNOWN, never
     * null.
     */
    static ScanFailure fromValue(int value) {
        for (ScanFailure failure : values()) {
            if (failure.value == value) return failure;
        }
        return UNKNOWN;
    }
}
