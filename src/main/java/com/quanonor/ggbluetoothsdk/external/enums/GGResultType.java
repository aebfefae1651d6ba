package com.quanonor.ggbluetoothsdk.external.enums;

/**
 * Failure codes count down from 0xFF, while 0, 1 and 2 are unset, OK and enabled. Test for GG_OK
 * explicitly rather than for non-zero, since every failure is non-zero too.
 */
public enum GGResultType {
    GG_FAIL(0xFF),  // operation failed
    GG_CALLBACK_NOT_REGISTERED(0xFE),  // no callback is registered
    GG_EXCEPTION_ENCOUNTERED(0xFD),    // exception in the code logic
    GG_UNSUPPORTED(0xFC),  // operation unsupported
    GG_RANGE_ERROR(0xFB),  // operation range error
    GG_HAS_PREVIOUS_VALUE(0xFA),  // already has previous value
    GG_NOT_FOUND_ERROR(0xF9),  // record not found error
    GG_NOT_IN_PAIRING_MODE(0xF8),  // not in pairing mode error
    GG_DISABLED(0xF7),  // disabled
    GG_WIFI_CONNECTION_ERROR(0xF6),  // wifi connection error
    GG_MEMORY_FULL_ERROR(0xF5),    // memory full
    GG_INPUT_DATA_ERROR(0xF4),    // input data error
    GG_USER_SELECTION_IN_PROGRESS(0xF3),    // user selection in progress
    GG_DUPLICATE_USER_ERROR(0xF2),    // duplicate user
    GG_DIFFERENT_USER(0xF1),    // different user
    GG_CANCELLED(0xF0),    // cancelled
    GG_PASSWORD_ERROR(0xEF),    // password error
    GG_IN_PAIRING_MODE(0xEE),    // already in pairing mode
    GG_MEASUREMENT_ERROR(0xED),    // measurement error occurred
    GG_RESULT_UNSET(0),
    GG_OK(1),
    GG_ENABLED(2);

    public final int value;

    GGResultType(int value) {
        this.value = value;
    }

    /**
     * Unknown codes map to GG_RESULT_UNSET, not GG_FAIL.
     */
    public static GGResultType fromValue(int value) {
        for (GGResultType item : GGResultType.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_RESULT_UNSET;
    }
}
