/*
 * Gives each device operation or operation result a 32-bit code. Many of these hex literals exceed
 * 0x7FFFFFFF and are stored as negative ints; for example, 0xFFF10001 equals -983039.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGOperationType {
    GG_OPERATION_UNSET(0),    // 未設置 / 未知
    GG_OPERATION_REGISTRATION(0xA6210002),  // registration completed
    GG_OPERATION_BIND_DEVICE(0xA6210004),   // device bound
    GG_OPERATION_UNBIND_DEVICE(0xA6210006),   // device unbound
    /**
     * For the time, unit, heart rate, impedance, session impedance, display order and animation
     * pairs, each GET code equals its SET code plus 0x100, e.g. 0xFFF10001 and 0xFFF10101.
     */
    GG_OPERATION_SET_TIME(0xFFF10001),
    GG_OPERATION_GET_TIME(0xFFF10101),
    GG_OPERATION_SET_UNIT(0xFFF10002),
    GG_OPERATION_GET_UNIT(0xFFF10102),
    GG_OPERATION_SET_HEART_RATE_SWITCH(0xFFF10006),
    GG_OPERATION_GET_HEART_RATE_SWITCH(0xFFF10106),
    GG_OPERATION_SET_IMPEDANCE_SWITCH(0xFFF10007),
    GG_OPERATION_GET_IMPEDANCE_SWITCH(0xFFF10107),
    GG_OPERATION_SET_SESSION_IMPEDANCE_SWITCH(0xFFF1002B),
    GG_OPERATION_GET_SESSION_IMPEDANCE_SWITCH(0xFFF1012B),
    GG_OPERATION_GET_WIFI_STATUS(0xFFF1010E),
    GG_OPERATION_SET_BM_DISPLAY_ORDER(0xFFF10112),
    GG_OPERATION_GET_BM_DISPLAY_ORDER(0xFFF10212),
    GG_OPERATION_SET_ANIMATION_DISPLAY_SWITCH(0xFFF10113),
    GG_OPERATION_GET_ANIMATION_DISPLAY_SWITCH(0xFFF10213),
    GG_OPERATION_SET_BT_PAIR_MODE_ENTER(0xFFF11120),   // enter pairing mode
    GG_OPERATION_SET_BT_PAIR_MODE_COMPLETE(0xFFF12120),   // exit pairing mode
    /**
     * Clear operations share the 0xFFF116xx prefix, and the low byte selects the target, from 00
     * for all data up to 04 for settings.
     */
    GG_OPERATION_CLEAR_ALL_DATA(0xFFF11600),
    GG_OPERATION_CLEAR_USER_ACCOUNT_DATA(0xFFF11601),   // delete user account
    GG_OPERATION_CLEAR_HISTORY_DATA(0xFFF11602),   // clear history measurement data
    GG_OPERATION_CLEAR_WIFI_NETWORK_DATA(0xFFF11603),   // clear Wifi network data
    GG_OPERATION_CLEAR_SETTINGS_DATA(0xFFF11604),
    GG_OPERATION_GET_BT_PAIR_MODE(0xFFF10220),
    GG_OPERATION_FIRMWARE_RESET(0xFFF12D00),
    /**
     * Result pairs end in 0 for success and 1 for failure, as do the impedance distribution and
     * OTA pairs below.
     */
    GG_OPERATION_ACCOUNT_ID_DISTRIBUTION_START_SUCCESS(0xFFF20210),
    GG_OPERATION_ACCOUNT_ID_DISTRIBUTION_START_FAILED(0xFFF20211),
    GG_OPERATION_ACCOUNT_ID_DISTRIBUTION_FINISH_SUCCESS(0xFFF20220),
    GG_OPERATION_ACCOUNT_ID_DISTRIBUTION_FINISH_FAILED(0xFFF20221),
    GG_OPERATION_ACCOUNT_CREATION(0xFFF20610),   // account creation complete
    GG_OPERATION_ACCOUNT_CREATE_DIFFERENT_ACCOUNT(0xFFF20612),
    GG_OPERATION_ACCOUNT_IMPEDANCE_DISTRIBUTION_FINISH_SUCCESS(0xFFF20900),    // 阻抗下發結果 (通过)
    GG_OPERATION_ACCOUNT_IMPEDANCE_DISTRIBUTION_FINISH_FAILED(0xFFF20901),    // 阻抗下發結果 (未通过)
    GG_OPERATION_SET_ACCOUNT_IMPEDANCE(0x00FFF20A),
    GG_OPERATION_GET_BATTERY_LEVEL(0x2A190000),
    GG_OPERATION_SET_OTA_DISABLED(0xFFF21D00), // Set OTA disabled result
    GG_OPERATION_SET_OTA_ENABLED(0xFFF21D01), // Set OTA enabled result
    GG_OPERATION_SET_WIFI(0xFFF20201),
    GG_OPERATION_ALREADY_IN_PROGRESS(0xFFF20613);

    public final int value;

    GGOperationType(int value) {
        this.value = value;
    }

    /**
     * Callers must pass the raw 32-bit pattern as an int. A value widened to an unsigned long and
     * cast back still matches, but any unknown code returns GG_OPERATION_UNSET.
     */
    public static GGOperationType fromValue(int value) {
        for (GGOperationType item : GGOperationType.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_OPERATION_UNSET;
    }
}
