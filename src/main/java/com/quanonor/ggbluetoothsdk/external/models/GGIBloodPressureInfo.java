package com.quanonor.ggbluetoothsdk.external.models;

/**
 * Interface expose blood pressure measurement result and basic device info
 */
public interface GGIBloodPressureInfo extends GGIMeasurementInfo
{
    /**
     * Get Systolic value.
     * @return systolic value
     */
    int getSystolicValue();
    /**
     * Get Diastolic Value.
     * @return diastolic value
     */
    int getDiastolicValue();
    /**
     * Get pressure.
     * @return mean pressure
     */
    int getMeanPressureValue();
    /**
     * Get pulse rate (PR).
     * @return pulse rate value
     */
    int getPulseRate();
    /**
     * Get user who used this device to measure blood pressure
     */
    int getUser();
    /**
     * Get the measurement time stamp
     * @return measurement time stamp
     */
    @Override
    long getTimeStamp();
}
