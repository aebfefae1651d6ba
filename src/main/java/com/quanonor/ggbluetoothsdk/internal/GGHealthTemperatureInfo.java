/*
 * Adds a temperature reading and its unit to the shared measurement data and tags the object as a
 * health thermometer measurement. Parcelling is layered: the superclass handles its own part
 * first, then this class appends the float value and the unit's int code.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType;
import com.quanonor.ggbluetoothsdk.external.enums.TemperatureUnit;
import com.quanonor.ggbluetoothsdk.external.models.GGIHealthTemperatureInfo;

/** @hide */
class GGHealthTemperatureInfo extends GGMeasurementInfo implements GGIHealthTemperatureInfo, Parcelable
{

    private float temperatureValue = 0;
    private TemperatureUnit temperatureUnit = TemperatureUnit.TEMPERATURE_UNKNOWN;

    public GGHealthTemperatureInfo()
    {
        // Passes the measurement type to the superclass, so every instance built this way reports
        // GG_HEALTH_THERMOMETER_MEASUREMENT.
        super(GGMeasurementType.GG_HEALTH_THERMOMETER_MEASUREMENT);

        this.temperatureValue = 0;
        this.temperatureUnit = TemperatureUnit.TEMPERATURE_UNKNOWN;
    }

    protected GGHealthTemperatureInfo(Parcel in)
    {
        // Must run before the two reads below, mirroring writeToParcel, which calls
        // super.writeToParcel before writing this class's values; an unknown unit code goes
        // through TemperatureUnit.fromValue.
        super(in);
        temperatureValue = in.readFloat();
        temperatureUnit = TemperatureUnit.fromValue(in.readInt());
    }

    public static final Creator<GGHealthTemperatureInfo> CREATOR = new Creator<GGHealthTemperatureInfo>()
    {
        @Override
        public GGHealthTemperatureInfo createFromParcel(Parcel in)
        {
            return new GGHealthTemperatureInfo(in);
        }

        @Override
        public GGHealthTemperatureInfo[] newArray(int size)
        {
            return new GGHealthTemperatureInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public float getTemperatureValue()
    {
        return temperatureValue;
    }

    @Override
    public TemperatureUnit getTemperatureUnit()
    {
        return temperatureUnit;
    }

    public void setTemperatureValue(float value)
    {
        temperatureValue = value;
    }

    public void setTemperatureUnit(TemperatureUnit unit)
    {
        temperatureUnit = unit;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i)
    {
        super.writeToParcel(parcel, i);
        parcel.writeFloat(temperatureValue);
        // The unit is written through .value, so after setTemperatureUnit(null), parcelling throws
        // NullPointerException.
        parcel.writeInt(temperatureUnit.value);
    }
}
