/*
 * Encodes gender as a byte, with 0xFF meaning unset.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGGender {
    GG_GENDER_UNSET(0xFF),
    GG_GENDER_MALE(0x00),
    GG_GENDER_FEMALE(0x01),
    GG_GENDER_DONT_DISCLOSE(0x02);

    public final int value;

    GGGender(int value) {
        this.value = value;
    }

    /**
     * Unlike GGSex, 0x02 maps to DONT_DISCLOSE here; other unlisted values return UNSET.
     */
    public static GGGender fromValue(int value) {
        for (GGGender item : GGGender.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_GENDER_UNSET;
    }
}
