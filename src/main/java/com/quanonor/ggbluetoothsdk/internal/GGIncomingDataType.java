/*
 * Maps incoming data type codes 0 to 7 to constants; fromValue scans every constant and returns
 * GG_INCOMING_DATA_UNSET for a code with no match. Because UNSET itself is 0, fromValue(0) and
 * fromValue(9) both give UNSET.
 */
package com.quanonor.ggbluetoothsdk.internal;

/**
 * This enum contains all incoming data type of current device.
 *
 * @hide
 */
enum GGIncomingDataType
{
    GG_INCOMING_DATA_UNSET(0),
    GG_INCOMING_DATA_ACCOUNT_INFO(1),
    GG_INCOMING_DATA_MEASURE_INFO(2),
    GG_INCOMING_DATA_WIFI_INFO(3),
    GG_INCOMING_DATA_WIFI_SSID(4),
    GG_INCOMING_DATA_MATCHING_ACCOUNT_ID(5),
    GG_INCOMING_DATA_LOG_INFO(6),
    GG_INCOMING_DATA_ACCOUNT_ID_IMPEDANCE(7);

    public final int value;

    GGIncomingDataType(int value)
    {
        this.value = value;
    }

    public static GGIncomingDataType fromValue(int value)
    {
        for (GGIncomingDataType type : values())
        {
            if (type.value == value)
            {
                return type;
            }
        }
        return GG_INCOMING_DATA_UNSET;
    }
}
