/*
 * Describes a switch as off, on, unset, or NOT_SET, which asks that the value be left unchanged.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGSwitchState {
    GG_SWITCH_STATE_UNSET(0xFF),
    GG_SWITCH_STATE_OFF(0x00),
    GG_SWITCH_STATE_ON(0x01),
    GG_SWITCH_STATE_NOT_SET(0x02);  // indicates don't set the value!!

    public final int value;

    GGSwitchState(int value) {
        this.value = value;
    }

    /**
     * An unmatched byte such as 0x03 returns UNSET (0xFF), never NOT_SET, so it cannot
     * accidentally mean "leave unchanged".
     */
    public static GGSwitchState fromValue(int value) {
        for (GGSwitchState item : GGSwitchState.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_SWITCH_STATE_UNSET;
    }
}
