/*
 * Maps the raw registration byte to a named status. fromValue returns the constant with that
 * value; any unknown value, for example 0x03, falls back to GG_REGISTRATION_UNSET, the same result
 * as an explicit 0xFF.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGRegistrationStatus {
    GG_REGISTRATION_UNREGISTERED(0x00),
    GG_REGISTRATION_REGISTERED(0x01),
    GG_REGISTRATION_ILLEGAL(0x02),
    GG_REGISTRATION_UNSET(0xFF);

    public final int value;
    private GGRegistrationStatus(int value) { this.value = value; }

    public static GGRegistrationStatus fromValue(final int v) {
        for (GGRegistrationStatus s : values()) {
            if (s.value == v) {
                return s;
            }
        }
        return GG_REGISTRATION_UNSET;
    }
}
