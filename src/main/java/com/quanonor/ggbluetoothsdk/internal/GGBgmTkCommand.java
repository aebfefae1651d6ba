/*
 * Lists command and answer codes as constants, each carrying its integer value; fromValue maps a
 * received code back to a constant.
 */
package com.quanonor.ggbluetoothsdk.internal;

public enum GGBgmTkCommand {
    GG_BGM_TK_COMMAND_UNSET(0xFF),
    GG_BGM_TK_COMMAND_TEST(0x12),
    GG_BGM_TK_COMMAND_RECORD_READ(0x13),
    GG_BGM_TK_COMMAND_HISTORY_DONE(0xD1),
    GG_BGM_TK_COMMAND_BLE_OFF(0xD2),
    GG_BGM_TK_COMMAND_TIME(0x44),
    GG_BGM_TK_COMMAND_DELETE_RECORD(0x55),
    GG_BGM_TK_COMMAND_DELETE_ONE_RECORD(0x56),
    GG_BGM_TK_COMMAND_SW_REVISION(0x66),
    GG_BGM_TK_COMMAND_SERIAL_NUMBER(0x77),
    GG_BGM_TK_COMMAND_HYPO(0x88),
    GG_BGM_TK_COMMAND_USER_MODE(0x99),
    GG_BGM_TK_COMMAND_UNIT(0xAA),
    GG_BGM_TK_COMMAND_RECORD_READ_BY_CUSTOMER(0xDD),
    GG_BGM_TK_COMMAND_FACTORY_DEFAULT(0xEE),
    GG_BGM_TK_CODE_READ_ANSWER(0xAA),
    GG_BGM_TK_CODE_WRITE_ANSWER(0x99);

    public final int value;

    GGBgmTkCommand(int value) {
        this.value = value;
    }

    /**
     * Searches linearly in declaration order, so a shared code resolves to the first constant:
     * 0xAA gives UNIT and 0x99 gives USER_MODE. A code with no match gives UNSET.
     */
    public static GGBgmTkCommand fromValue(int value) {
        for (GGBgmTkCommand type : GGBgmTkCommand.values()) {
            if (type.value == value) {
                return type;
            }
        }
        return GG_BGM_TK_COMMAND_UNSET;
    }
}
