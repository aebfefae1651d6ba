package com.quanonor.ggbluetoothsdk.internal;

/**
 * Enum for possible device work types for the a6 device.
 */
enum GGA6DeviceWorkType {
    GG_A6_DEVICE_WORK_NORMAL(0),
    GG_A6_DEVICE_WORK_BIND(1),
    GG_A6_DEVICE_WORK_UNBIND(2);

    public final int value;

    GGA6DeviceWorkType(int value)
    {
        this.value = value;
    }

    /**
     * Returns the corresponding device work type for an integer input.
     * @param value The value for the enum to return.
     * @return The enum corresponding to the input.
     */
    public static GGA6DeviceWorkType fromValue(int value)
    {
        for (GGA6DeviceWorkType t : values())
        {
            if (t.value == value)
                return t;
        }

        return GG_A6_DEVICE_WORK_NORMAL;
    }
}
