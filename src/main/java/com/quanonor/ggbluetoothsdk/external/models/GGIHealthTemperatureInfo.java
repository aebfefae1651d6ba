package com.quanonor.ggbluetoothsdk.external.models;

import com.quanonor.ggbluetoothsdk.external.enums.TemperatureUnit;

/**
 * Interface expose the health temperature measurement result and basic device info.
 */

public interface GGIHealthTemperatureInfo extends GGIMeasurementInfo {
    /**
     * Get temperature value.
     * @return temperature value
     */
    float getTemperatureValue();

    /**
     * Get temperature unit such as degree Celsius, degree Fahrenheit etc.
     * @return Temperature unit
     */
    TemperatureUnit getTemperatureUnit();
}
