/*
 * Maps raw GATT status codes onto named constants; a code that has no constant of its own folds
 * into UNKNOWN_STATUS_CODE.
 */
package com.quanonor.ggbluetoothsdk.internal;

/**
 * Status of a GATT operation, with Android's BluetoothGatt.GATT_* codes.
 */
enum GattStatus {
    SUCCESS(0x00),
    READ_NOT_PERMITTED(0x02),
    WRITE_NOT_PERMITTED(0x03),
    INSUFFICIENT_AUTHENTICATION(0x05),
    REQUEST_NOT_SUPPORTED(0x06),
    INVALID_OFFSET(0x07),
    INVALID_ATTRIBUTE_VALUE_LENGTH(0x0D),
    INSUFFICIENT_ENCRYPTION(0x0F),
    ERROR(0x85),
    CONNECTION_CONGESTED(0x8F),
    FAILURE(0x101),
    UNKNOWN_STATUS_CODE(0xFFFF);

    public final int value;

    GattStatus(int value) {
        this.value = value;
    }

    /**
     * Walks every constant in declaration order. An unlisted code, for example 0x01, gives
     * UNKNOWN_STATUS_CODE rather than null, and so does 0xFFFF itself.
     */
    static GattStatus fromValue(int value) {
        for (GattStatus status : values()) {
            if (status.value == value) return status;
        }
        return UNKNOWN_STATUS_CODE;
    }
}
