package com.quanonor.ggbluetoothsdk.external.models;

import com.quanonor.ggbluetoothsdk.external.enums.BgmUnit;
import com.quanonor.ggbluetoothsdk.external.enums.GGBGErrorCode;
import com.quanonor.ggbluetoothsdk.external.enums.GGMealMark;

/**
 * Interface expose the blood glucose measurement result and basic device info.
 */

public interface GGIBloodGlucoseInfo extends GGIMeasurementInfo {
    /**
     * As a GGIMeasurementInfo, this also supplies measurement type and time stamp.
     */
    double getValue();
    BgmUnit getBgmUnit();
    GGBGErrorCode getErrorCode();
    GGMealMark getMealMark();
}
