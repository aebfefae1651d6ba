/*
 * Maps numeric command codes for the FFF1 characteristic to named commands, and fromValue returns
 * UNSET for any code it does not list.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGCharacteristicsCommand_FFF1 {
    GG_CHARACTERISTICS_COMMAND_FFF1_UNSET(0),
    GG_CHARACTERISTICS_COMMAND_FFF1_SET_TIME(4),
    GG_CHARACTERISTICS_COMMAND_FFF1_SET_UNIT(5),
    GG_CHARACTERISTICS_COMMAND_FFF1_HEART_RATE_MEASURE_SWITCH(6),
    GG_CHARACTERISTICS_COMMAND_FFF1_IMPEDANCE_MEASURE_SWITCH(7),
    GG_CHARACTERISTICS_COMMAND_FFF1_RESTORE_FACTORY_SETTINGS(9),
    GG_CHARACTERISTICS_COMMAND_FFF1_READ_BINDING_STATUS(14),
    GG_CHARACTERISTICS_COMMAND_FFF1_UPGRADE_FIRMWARE(15),
    GG_CHARACTERISTICS_COMMAND_FFF1_KEEP_CONNECTION_ALIVE(16),
    GG_CHARACTERISTICS_COMMAND_FFF1_SET_INDEXES_AND_DISPLAY_INFO(18),
    GG_CHARACTERISTICS_COMMAND_FFF1_DISPLAY_PAGE_SWITCH(19),
    GG_CHARACTERISTICS_COMMAND_FFF1_DEVICE_PAIRED_STATE(20);

    public final int value;

    GGCharacteristicsCommand_FFF1(int i) {
        value = i;
    }

    /**
     * Linear search over values(), so codes in the gaps of the numbering, such as 1 to 3 or 17,
     * fall through to UNSET, the same result as 0.
     */
    public static GGCharacteristicsCommand_FFF1 fromValue(int i) {
        for (GGCharacteristicsCommand_FFF1 value : values()) {
            if (value.value == i) {
                return value;
            }
        }
        return GG_CHARACTERISTICS_COMMAND_FFF1_UNSET;
    }
}
