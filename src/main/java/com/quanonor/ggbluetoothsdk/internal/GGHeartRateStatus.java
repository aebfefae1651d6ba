/*
 * Maps heart-rate measurement status codes to constants; fromValue checks each constant in turn
 * and falls back to GG_HEART_RATE_UNSET, code 255, for any code with no match, such as 4.
 */
package com.quanonor.ggbluetoothsdk.internal;

/**
 * This enum contains the information of heart rate measure state.
 *
 * @hide
 */
enum GGHeartRateStatus
{
    GG_HEART_RATE_UNSET(255), GG_HEART_RATE_NOT_MEASURED(0), GG_HEART_RATE_MEASURING(1), GG_HEART_RATE_MEASURED(2), GG_HEART_RATE_MEASURE_FAILED(3);

    public final int value;

    GGHeartRateStatus(int value)
    {
        this.value = value;
    }

    public static GGHeartRateStatus fromValue(int value)
    {
        for (GGHeartRateStatus status : values())
        {
            if (status.value == value)
            {
                return status;
            }
        }
        return GG_HEART_RATE_UNSET;
    }
}
