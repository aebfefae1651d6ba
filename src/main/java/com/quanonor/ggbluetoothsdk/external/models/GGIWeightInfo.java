package com.quanonor.ggbluetoothsdk.external.models;

import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;

/**
 * Interface expose weight info.
 */
public interface GGIWeightInfo extends GGIMeasurementInfo {
    /**
     * The only method here that changes state. It takes no arguments and returns nothing, so the
     * implementation decides what it clears.
     */
    void reset();

    /**
     * Get weight unit such as kg , lbs etc.
     * @return weight unit.
     */
    WeightUnit getUnit();

    /**
     * Get weight value. Can be kg or lbs value accord to {@link GGIWeightInfo#getUnit()}
     * @return the weight value
     */
    float getWeight();

    /**
     * Get weight value in lbs, no matter the value of {@link GGIWeightInfo#getUnit()}
     * @return the weight value in lbs
     */
    float getWeightInLbs();

    /**
     * Get weight value in kg, no matter the value of {@link GGIWeightInfo#getUnit()}
     * @return the weight value in kg
     */
    float getWeightInKg();

    /**
     * Get the weight value in double format.
     * @return the weight value in double format
     */
    double getWeightInDouble();
}
