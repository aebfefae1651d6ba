/*
 * Maps FFF2 characteristic command codes to named commands. An unknown code falls back to
 * UNPACKING_DATA, the constant for 0, so callers cannot tell an unrecognised code from 0.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGCharacteristicsCommand_FFF2 {
    GG_CHARACTERISTICS_COMMAND_FFF2_UNPACKING_DATA(0),
    GG_CHARACTERISTICS_COMMAND_FFF2_SYNC_HISTORY(2),
    GG_CHARACTERISTICS_COMMAND_FFF2_NETWORK_CONFIGURATION(3),
    GG_CHARACTERISTICS_COMMAND_FFF2_SYNC_ACCOUNT_INFO(5);

    public final int value;

    GGCharacteristicsCommand_FFF2(int i) {
        value = i;
    }

    public static GGCharacteristicsCommand_FFF2 fromValue(int i) {
        for (GGCharacteristicsCommand_FFF2 value : values()) {
            if (value.value == i) {
                return value;
            }
        }

        return GG_CHARACTERISTICS_COMMAND_FFF2_UNPACKING_DATA;
    }
}
