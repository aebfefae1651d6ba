/*
 * Encodes sex as a byte, with 0xFF as unset. It has no third option, unlike GGGender.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGSex {
    GG_SEX_UNSET(0xFF),
    GG_SEX_MALE(0x00),
    GG_SEX_FEMALE(0x01);

    public final int value;

    GGSex(int value) {
        this.value = value;
    }

    /**
     * Because there is no 0x02 constant, fromValue(0x02) returns GG_SEX_UNSET here, while GGGender
     * maps 0x02 to DONT_DISCLOSE.
     */
    public static GGSex fromValue(int value) {
        for (GGSex item : GGSex.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_SEX_UNSET;
    }
}
