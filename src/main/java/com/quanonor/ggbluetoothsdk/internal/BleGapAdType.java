/*
 * Maps the names of advertisement data types to their integer codes and converts codes back to
 * names. The codes are not contiguous (there are gaps at 0x0B, 0x13 and 0x22 through 0x3C, and the
 * last one is 0xFF), so a lookup scans every constant instead of indexing by ordinal.
 */
package com.quanonor.ggbluetoothsdk.internal;

/**
 * Enum of possible data types defined in Bluetooth specification for advertisement data types.
 */
enum BleGapAdType {
    /**
     * This is also the fallback result of fromValue, so an UNSET result can mean a real 0x00 code
     * or a code missing from this list.
     */
    BLE_GAP_AD_TYPE_UNSET(0x00),
    BLE_GAP_AD_TYPE_FLAGS(0x01),
    BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_MORE_AVAILABLE(0x02),
    BLE_GAP_AD_TYPE_16BIT_SERVICE_UUID_COMPLETE(0x03),
    BLE_GAP_AD_TYPE_32BIT_SERVICE_UUID_MORE_AVAILABLE(0x04),
    BLE_GAP_AD_TYPE_32BIT_SERVICE_UUID_COMPLETE(0x05),
    BLE_GAP_AD_TYPE_128BIT_SERVICE_UUID_MORE_AVAILABLE(0x06),
    BLE_GAP_AD_TYPE_128BIT_SERVICE_UUID_COMPLETE(0x07),
    BLE_GAP_AD_TYPE_SHORT_LOCAL_NAME(0x08),
    BLE_GAP_AD_TYPE_COMPLETE_LOCAL_NAME(0x09),
    BLE_GAP_AD_TYPE_TX_POWER_LEVEL(0x0A),
    BLE_GAP_AD_TYPE_CLASS_OF_DEVICE(0x0D),
    BLE_GAP_AD_TYPE_SIMPLE_PAIRING_HASH_C(0x0E),
    BLE_GAP_AD_TYPE_SIMPLE_PAIRING_RANDOMIZER_R(0x0F),
    BLE_GAP_AD_TYPE_SECURITY_MANAGER_TK_VALUE(0x10),
    BLE_GAP_AD_TYPE_SECURITY_MANAGER_OOB_FLAGS(0x11),
    BLE_GAP_AD_TYPE_SLAVE_CONNECTION_INTERVAL_RANGE(0x12),
    BLE_GAP_AD_TYPE_SOLICITED_SERVICE_UUIDS_16BIT(0x14),
    BLE_GAP_AD_TYPE_SOLICITED_SERVICE_UUIDS_128BIT(0x15),
    BLE_GAP_AD_TYPE_SERVICE_DATA(0x16),
    BLE_GAP_AD_TYPE_PUBLIC_TARGET_ADDRESS(0x17),
    BLE_GAP_AD_TYPE_RANDOM_TARGET_ADDRESS(0x18),
    BLE_GAP_AD_TYPE_APPEARANCE(0x19),
    BLE_GAP_AD_TYPE_ADVERTISING_INTERVAL(0x1A),
    BLE_GAP_AD_TYPE_LE_BLUETOOTH_DEVICE_ADDRESS(0x1B),
    BLE_GAP_AD_TYPE_LE_ROLE(0x1C),
    BLE_GAP_AD_TYPE_SIMPLE_PAIRING_HASH_C256(0x1D),
    BLE_GAP_AD_TYPE_SIMPLE_PAIRING_RANDOMIZER_R256(0x1E),
    BLE_GAP_AD_TYPE_SERVICE_DATA_32BIT_UUID(0x20),
    BLE_GAP_AD_TYPE_SERVICE_DATA_128BIT_UUID(0x21),
    BLE_GAP_AD_TYPE_3D_INFORMATION_DATA(0x3D),
    BLE_GAP_AD_TYPE_MANUFACTURER_SPECIFIC_DATA(0xFF);

    private final int value;

    /**
     * Each constant passes its code here, and the field is final, so a code never changes after
     * the enum is initialised.
     */
    BleGapAdType(int i) {
        this.value = i;
    }

    /**
     * Get the integer value representing the enum.
     *
     * @return Value of the enum.
     */
    public int getValue() {
        return this.value;
    }

    /**
     * Get the enum from the number.
     *
     * @param i The number representation for the enum.
     * @return The enum value.
     */
    public static BleGapAdType fromValue(int i) {
        // A linear scan over all constants. Each code appears only once, so the order of the scan
        // does not change the result. An unlisted code such as 0x13 falls through to UNSET.
        for (BleGapAdType t : values()) {
            if (t.value == i)
                return t;
        }

        return BleGapAdType.BLE_GAP_AD_TYPE_UNSET;
    }
}
