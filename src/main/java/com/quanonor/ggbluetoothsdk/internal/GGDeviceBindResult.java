/*
 * Maps a device bind result code to a named result. fromValue needs an exact match, so codes 5 to
 * 0xfe fall back to RESERVED rather than OTHER.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGDeviceBindResult {
    GG_DEVICE_BIND_RESERVED(0x0),
    GG_DEVICE_BIND_SUCCESS(0x1),
    GG_DEVICE_BIND_ERROR(0x2),
    GG_DEVICE_BIND_UNREGISTERED(0x3),
    GG_DEVICE_ILLEGAL(0x4),
    GG_DEVICE_OTHER(0xff);

    public final int value;

    GGDeviceBindResult(int i) {
        value = i;
    }

    public static GGDeviceBindResult fromValue(int i) {
        for (GGDeviceBindResult value : values()) {
            if (value.value == i)
                return value;
        }
        return GG_DEVICE_BIND_RESERVED;
    }
}
