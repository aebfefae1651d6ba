package com.quanonor.ggbluetoothsdk.external.models;

/**
 * Interface expose weight measurement result and basic device info.
 */
public interface GGIBodyMetricsInfo extends GGIWeightInfo {
    /**
     * Get BMI value.
     * @return BMI value
     */
    float getBMI();
    /**
     * Get metabolic rate value.
     * @return Metabolic rate value
     */
    float getBMR();
    /**
     * Get body fat percentage.
     * @return body fat percentage value
     */
    float getBodyFatPercent();
    /**
     * Get body water percentage.
     * @return body water percentage value
     */
    float getBodyWaterPercent();
    /**
     * Get bone mass.
     * @return bone mass value
     */
    float getBoneMass();
    /**
     * Get heart rate.
     * @return heart rate value
     */
    int getHeartRate();
    /**
     * Get muscle percentage.
     * @return muscle percentage value
     */
    float getMusclePercent();
    /**
     * Get impedance.
     * @return impedance value
     */
    float getImpedance();
    /**
     * Get protein.
     * @return protein value
     */
    float getProtein();
    /**
     * Get skeletal muscle.
     * @return skeletal muscle value
     */
    float getSkeletalMuscle();
    /**
     * Get subcutaneous fat.
     * @return subcutaneous fat value
     */
    float getSubcutaneousFat();
    /**
     * Get the metabolic age.
     * @return metabolic age value
     */
    int getMetabolicAge();
    /**
     * Get visceral fat.
     * @return visceral fat value
     */
    float getVisceralFat();
    /**
     * Device Matching Account Id.
     * @return device matching account id
     */
    byte[] getDeviceMatchingAccountID();
    
    /**
     * Returns a plain int rather than an enum. This interface gives no meaning to its values.
     */
    int getDeviceMatchingAccountIDStatus();
    
    /**
     * Also a plain int status. Both status getters sit alongside the inherited weight, unit,
     * measurement type and time stamp.
     */
    int getUserSelectionStatus();
}
