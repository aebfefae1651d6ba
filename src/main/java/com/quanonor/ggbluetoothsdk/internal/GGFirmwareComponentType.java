/*
 * Maps firmware component codes to constants and back; fromValue scans every constant and returns
 * GG_FIRMWARE_COMPONENT_UNSET for a code with no match, so fromValue(7) gives UNSET, as does
 * fromValue(255).
 */
package com.quanonor.ggbluetoothsdk.internal;

/**
 * This enum contains the firmware component types.
 *
 * @hide
 */
enum GGFirmwareComponentType
{
    GG_FIRMWARE_COMPONENT_UNSET(255), GG_FIRMWARE_COMPONENT_BLE(0), GG_FIRMWARE_COMPONENT_MCU(1), GG_FIRMWARE_COMPONENT_WIFI(2), GG_FIRMWARE_COMPONENT_RES(3);

    public final int value;

    GGFirmwareComponentType(int value)
    {
        this.value = value;
    }

    public static GGFirmwareComponentType fromValue(int value)
    {
        for (GGFirmwareComponentType type : values())
        {
            if (type.value == value)
            {
                return type;
            }
        }
        return GG_FIRMWARE_COMPONENT_UNSET;
    }
}
