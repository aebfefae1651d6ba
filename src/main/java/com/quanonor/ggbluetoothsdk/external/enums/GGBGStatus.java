/*
 * Names glucose meter status bytes. fromValue matches exactly and returns GGBG_STATUS_UNKNOWN for
 * anything unlisted.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGBGStatus {
    GGBG_STATUS_UNKNOWN(0xFF),
    GGBG_STATUS_TEST_RESULT(0x10),
    GGBG_STATUS_INSERT_STRIP(0x11),
    GGBG_STATUS_COLLECTING(0x22),
    GGBG_STATUS_COLLECTED(0x33),
    GGBG_STATUS_RESULT(0x44),
    GGBG_STATUS_ALARM(0x55),
    GGBG_STATUS_POWER_OFF(0xDD);

    public final int value;

    GGBGStatus(int value) {
        this.value = value;
    }

    /**
     * An explicit 0xFF and an unlisted byte such as 0x12 both yield GGBG_STATUS_UNKNOWN, so the
     * two cases are indistinguishable.
     */
    public static GGBGStatus fromValue(int value) {
        for (GGBGStatus item : GGBGStatus.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GGBG_STATUS_UNKNOWN;
    }
}
