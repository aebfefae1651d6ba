/*
 * Numbers user slots 1–8 on the device, with 0 reserved for the guest user.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGUserType {
    GG_USER_GUEST(0),
    GG_USER_1(1),
    GG_USER_2(2),
    GG_USER_3(3),
    GG_USER_4(4),
    GG_USER_5(5),
    GG_USER_6(6),
    GG_USER_7(7),
    GG_USER_8(8);

    public final int value;
    GGUserType(int value) {
        this.value = value;
    }

    /**
     * An out-of-range slot such as 9 or -1 returns GG_USER_GUEST, not an error, so callers cannot
     * tell an invalid slot from a guest user.
     */
    public static GGUserType fromValue(int value) {
        for (GGUserType item : GGUserType.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_USER_GUEST;
    }
}
