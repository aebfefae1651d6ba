/*
 * Reports firmware upgrade progress as an overall percentage together with a status value.
 */
package com.quanonor.ggbluetoothsdk.external.models;

import com.quanonor.ggbluetoothsdk.external.enums.GGFirmwareUpgradeStatus;

public interface GGIFirmwareUpgradeInfo {
    int getOverallProgressPercentage();
    GGFirmwareUpgradeStatus getStatus();
}
