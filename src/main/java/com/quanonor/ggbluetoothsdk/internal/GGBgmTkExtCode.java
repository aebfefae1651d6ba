/*
 * Maps the one-byte extension code of a device frame to a constant; fromValue scans every constant
 * and returns GG_BGM_TK_EXT_CODE_UNSET for any unmatched byte, so callers never receive null.
 */
package com.quanonor.ggbluetoothsdk.internal;

public enum GGBgmTkExtCode
{
    GG_BGM_TK_EXT_CODE_UNSET(0xFF),// Default value
    GG_BGM_TK_EXT_CODE_READ(0x55),
    GG_BGM_TK_EXT_CODE_WRITE(0x66),
    GG_BGM_TK_EXT_CODE_READ_ANSWER(0xAA),
    GG_BGM_TK_EXT_CODE_WRITE_ANSWER(0x99);

    public final int value;

    GGBgmTkExtCode(int value) {
        this.value = value;
    }

    public static GGBgmTkExtCode fromValue(int value) {
        for (GGBgmTkExtCode extCode : GGBgmTkExtCode.values()) {
            if (extCode.value == value) {
                return extCode;
            }
        }
        return GG_BGM_TK_EXT_CODE_UNSET;
    }
}
