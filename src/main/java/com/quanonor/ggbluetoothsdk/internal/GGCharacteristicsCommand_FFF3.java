/*
 * Maps FFF3 characteristic command codes to commands such as measured data or encrypted and
 * plaintext impedance; fromValue returns UNSET for any code it does not list.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGCharacteristicsCommand_FFF3 {
    GG_CHARACTERISTICS_COMMAND_FFF3_UNSET(0),
    GG_CHARACTERISTICS_COMMAND_FFF3_MEASURED_DATA(1),
    GG_CHARACTERISTICS_COMMAND_FFF3_ENCRYPTED_IMPEDANCE(2),
    GG_CHARACTERISTICS_COMMAND_FFF3_PLAINTEXT_IMPEDANCE(3);

    public final int value;

    GGCharacteristicsCommand_FFF3(int i) {
        value = i;
    }

    public static GGCharacteristicsCommand_FFF3 fromValue(int i) {
        for (GGCharacteristicsCommand_FFF3 value : values()) {
            if (value.value == i) {
                return value;
            }
        }
        return GG_CHARACTERISTICS_COMMAND_FFF3_UNSET;
    }
}
