/*
 * Maps blood glucose units to byte codes; fromValue falls back to BGM_UNKNOWN (0xFF) for any
 * unlisted code, so 0x03 reads as unknown.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum BgmUnit {
    BGM_UNKNOWN(0xFF),
    BGM_MMOL(0x01),
    BGM_MG(0x02);

    public final int value;

    BgmUnit(int value) {
        this.value = value;
    }

    public static BgmUnit fromValue(int value) {
        for (BgmUnit item : BgmUnit.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return BGM_UNKNOWN;
    }
}
