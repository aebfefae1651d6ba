/*
 * Holds one blood pressure reading: systolic, diastolic and mean pressure, pulse rate, status
 * bits, timestamp and user index. Each is stored as a plain field with its own getter and setter,
 * and every field starts at zero until a setter is called. The no-argument constructor tags the
 * object with the blood pressure measurement type through its parent class. The Parcelable CREATOR
 * rebuilds instances through the Parcel constructor, which hands the parcel to the parent.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType;
import com.quanonor.ggbluetoothsdk.external.models.GGIBloodPressureInfo;

class BloodPressureData extends GGMeasurementInfo implements GGIBloodPressureInfo, Parcelable {
    /**
     * Android calls this creator to rebuild objects from a Parcel. newArray only allocates an
     * array of nulls of the requested size.
     */
    public static final Parcelable.Creator<BloodPressureData> CREATOR = new Parcelable.Creator<BloodPressureData>() {
        @Override
        public BloodPressureData createFromParcel(Parcel source) {
            return new BloodPressureData(source);
        }

        @Override
        public BloodPressureData[] newArray(int size) {
            return new BloodPressureData[size];
        }
    };

    /**
     * Systolic value.
     */
    private int systolicValue = 0;
    /**
     * Diastolic value.
     */
    private int diastolicValue = 0;
    /**
     * Mean arterial pressure value.
     */
    private int meanPressureValue = 0;
    /**
     * Status bits.
     */
    private int bloodPressureStatus = 0;
    /**
     * Pulse rate value.
     */
    private int pulseRate = 0;
    /**
     * Time stamp of measurement.
     */
    private long timeStamp = 0;
    /**
     * User Index.
     */
    private int user = 0;

    /**
     * Parcel reading is left to the parent constructor. This class reads nothing itself, so the
     * blood pressure fields keep their declared zero values.
     */
    protected BloodPressureData(Parcel in) {
        super(in);
    }

    @Override

    public int getSystolicValue() {
        return systolicValue;
    }

    public void setSystolicValue(int systolicValue) {
        this.systolicValue = systolicValue;
    }

    @Override

    public int getDiastolicValue() {
        return diastolicValue;
    }

    public void setDiastolicValue(int diastolicValue) {
        this.diastolicValue = diastolicValue;
    }

    @Override

    public int getMeanPressureValue() {
        return meanPressureValue;
    }

    public void setMeanPressureValue(int meanPressureValue) {
        this.meanPressureValue = meanPressureValue;
    }

    public int getBloodPressureStatus() {
        return bloodPressureStatus;
    }

    public void setBloodPressureStatus(int bloodPressureStatus) {
        this.bloodPressureStatus = bloodPressureStatus;
    }
    @Override
    public int getPulseRate() {
        return pulseRate;
    }

    public void setPulseRate(int pulseRate) {
        this.pulseRate = pulseRate;
    }
    @Override
    public long getTimeStamp() {
        return timeStamp;
    }

    @Override
    public void setTimeStamp(long timeStamp) { this.timeStamp = timeStamp; }

    @Override
    public int getUser() {
        return user;
    }

    public void setUser(int user) {
        this.user = user;
    }

    /**
     * Passes the blood pressure measurement type up, so the parent records which kind of
     * measurement this object is.
     */
    public BloodPressureData() {
        super(GGMeasurementType.GG_BLOOD_PRESSURE_MEASUREMENT);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {

    }


}
