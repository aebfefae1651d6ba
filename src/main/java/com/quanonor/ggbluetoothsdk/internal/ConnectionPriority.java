package com.quanonor.ggbluetoothsdk.internal;

/**
 * The Connection Priority used with connection parameter updates.
 */
enum ConnectionPriority {
    BALANCED (0),

    HIGH (1),

    LOW_POWER (2);


    /**
     * The value represents the numeric value for this priority on the Android platform.
     */
    public final int value;

    /**
     * Creates a new connection priority.
     * @param value For internal SDK use - Value representing the priority in Android.
     */
    ConnectionPriority(int value) {
        this.value = value;
    }
}
