/*
 * Encodes the user's weight goal as a byte, with 0xFF as unset.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGGoalType {
    GG_GOAL_UNSET(0xFF),
    GG_GOAL_GAIN(0x00),
    GG_GOAL_LOSE(0x01),
    GG_GOAL_MAINTAIN(0x02);

    public final int value;

    GGGoalType(int value) {
        this.value = value;
    }

    /**
     * An unmatched value such as 0x03 returns GG_GOAL_UNSET rather than failing.
     */
    public static GGGoalType fromValue(int value) {
        for (GGGoalType item : GGGoalType.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_GOAL_UNSET;
    }
}
