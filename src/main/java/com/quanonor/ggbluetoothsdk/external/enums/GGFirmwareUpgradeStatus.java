/*
 * Lists firmware upgrade outcomes and schedule results, numbered 0–8.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGFirmwareUpgradeStatus {
    GG_FIRMWARE_UPGRADE_UNSET(0),
    GG_FIRMWARE_UPGRADE_START_SUCCESS(1),
    GG_FIRMWARE_UPGRADE_FAILED_TO_START(2),
    GG_FIRMWARE_UPGRADE_IN_PROGRESS(3),
    GG_FIRMWARE_UPGRADE_FINISHED(4),
    GG_FIRMWARE_UPGRADE_FAILED(5),
    GG_FIRMWARE_UPGRADE_SCHEDULE_TIME_SET_SUCCESS(6),
    GG_FIRMWARE_UPGRADE_SCHEDULE_TIME_SET_FAILED(7),
    GG_FIRMWARE_UPGRADE_WIFI_NOT_CONFIGURED(8);

    public final int value;

    GGFirmwareUpgradeStatus(int value) {
        this.value = value;
    }

    /**
     * Any value outside 0–8 returns GG_FIRMWARE_UPGRADE_UNSET, which is value 0.
     */
    public static GGFirmwareUpgradeStatus fromValue(int value) {
        for (GGFirmwareUpgradeStatus item : GGFirmwareUpgradeStatus.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_FIRMWARE_UPGRADE_UNSET;
    }
}
