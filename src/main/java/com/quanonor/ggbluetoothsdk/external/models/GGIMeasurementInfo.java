package com.quanonor.ggbluetoothsdk.external.models;

import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType;

/**
 * Interface expose the basic info about a health measurement.
 */
public interface GGIMeasurementInfo {
    /**
     * @return Measurement type.
     */
    GGMeasurementType getMeasurementType();
    /**
     * @return Measurement time stamp
     */
    long getTimeStamp();
}
