package com.quanonor.ggbluetoothsdk.external.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.enums.PressureUnit;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;

public class GGUserPreference implements Parcelable
{
    private WeightUnit       weightUnit;
    private boolean          measureImpedance;
    private boolean          measureHeartRate;
    private PressureUnit     pressureUnit;
    private GGTimeData       timeData;


    /**
     * Returns the measurement unit set for weight.
     * @return Measurement unit set for weight.
     */
    public WeightUnit getWeightUnit() {
        return weightUnit;
    }

    public int getWeightUnitInt(int deviceId) {
        if (deviceId == 266){
            switch (weightUnit){
                case WEIGHT_KILOGRAMS: return 0;
                case WEIGHT_POUNDS: return 1;
            }
        }

        return -1;

    }

    /**
     * Returns the measurement unit set for pressure.
     * @return Measurement unit set for pressure.
     */
    public PressureUnit getPressureUnit() {
        return pressureUnit;
    }

    public int getPressureUnitInt(int deviceId) {
        if (deviceId == 266) {
            switch (pressureUnit) {
                case mmHg:
                    return 0;
                case kPa:
                    return 1;
            }
        }

        return -1;

    }

    /**
     * Returns the time data set.
     * @return Time data set.
     */
    public GGTimeData getTimeData() {
        return timeData;
    }

    /**
     * Returns a  flag if impedance measurement is turned on.
     * @return Flag for impedance measurement.
     */
    public boolean getMeasureImpedance() { return measureImpedance; };

    /**
     * Returns a  flag if heart rate measurement is turned on.
     * @return Flag for heart rate measurement.
     */
    public boolean getMeasureHeartRate() { return measureHeartRate; };

    private GGUserPreference(WeightUnit weightUnit, PressureUnit pressureUnit, GGTimeData timeData, boolean measureImpedance,
                             boolean measureHeartRate)
    {
        this.weightUnit = weightUnit;
        this.pressureUnit = pressureUnit;
        this.timeData = timeData;
        this.measureImpedance = measureImpedance;
        this.measureHeartRate = measureHeartRate;
    }

    /**
     * Creates a new user preference object from the metadata in the given parcel.
     * @param in Parcel containing the metadata for the user preference.
     */
    public GGUserPreference(Parcel in)
    {
        weightUnit = WeightUnit.valueOf(in.readString());
        measureImpedance = in.readByte() == 1;
        measureHeartRate = in.readByte() == 1;
        pressureUnit = PressureUnit.valueOf(in.readString());
        timeData = (GGTimeData) GGTimeData.CREATOR.createFromParcel(in);
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public GGUserPreference createFromParcel(Parcel in) {
            return new GGUserPreference(in);
        }

        @Override
        public GGUserPreference[] newArray(int size) {
            return new GGUserPreference[size];
        }
    };

    /**
     * Flattens the user preference object into a parcel.
     * @param dest Parcel in which the user preference object is written.
     * @param flags Additional flags about how the object should be written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(weightUnit.toString());
        dest.writeByte((byte)(measureImpedance ? 1 : 0));
        dest.writeByte((byte)(measureHeartRate ? 1 : 0));
        dest.writeString(pressureUnit.name());
        timeData.writeToParcel(dest, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The GGUserPreference Builder class.
     */
    final static public class Builder {
        private WeightUnit       mWeightUnit = WeightUnit.WEIGHT_KILOGRAMS;
        private PressureUnit     mPressureUnit = PressureUnit.Unknown;
        private GGTimeData mTimeData = new GGTimeData.Builder().build();
        private boolean          mMeasureImpedance = false;
        private boolean          mMeasureHeartRate = false;

        /**
         * Creates a new GGUserPreference Builder instance.
         */
        public Builder() { }

        /**
         * Sets the measurement unit for weight.
         * @param weightUnit Measurement unit set for weight.
         * @return The updated Builder for chaining.
         */
        public GGUserPreference.Builder setWeightUnit(WeightUnit weightUnit) {
            this.mWeightUnit = weightUnit;
            return this;
        }

        /**
         * Sets the measurement unit for pressure.
         * @param pressureUnit Measurement unit set for pressure.
         * @return The updated Builder for chaining.
         */
        public GGUserPreference.Builder setPressureUnit(PressureUnit pressureUnit) {
            this.mPressureUnit = pressureUnit;
            return this;
        }

        /**
         * Sets the time data.
         * @param timeData The time data set.
         * @return The updated Builder for chaining.
         */
        public GGUserPreference.Builder setTimeData(GGTimeData timeData) {
            this.mTimeData = timeData;
            return this;
        }

        /**
         *  Sets the flag if impedance should be measured.
         * @param measureImpedance The flag if impedance should be measured.
         * @return The updated Builder for chaining.
         */
        public GGUserPreference.Builder setMeasureImpedance(boolean measureImpedance) {
            this.mMeasureImpedance = measureImpedance;
            return this;
        }

        /**
         *  Sets the flag if heart should be measured.
         * @param measureHeartRate The flag if heart rate should be measured.
         * @return The updated Builder for chaining.
         */
        public GGUserPreference.Builder setMeasureHeartRate(boolean measureHeartRate) {
            this.mMeasureHeartRate = measureHeartRate;
            return this;
        }

        /**
         * Gets User Preferences for weight scale.
         * @return GGUserPreference.
         */
        public GGUserPreference build() {
            return new GGUserPreference(mWeightUnit, mPressureUnit, mTimeData, mMeasureImpedance, mMeasureHeartRate);
        }
    }
}
