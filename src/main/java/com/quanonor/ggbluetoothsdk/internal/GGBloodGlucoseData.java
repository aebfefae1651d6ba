/*
 * Holds one blood glucose reading (value, unit, meal mark and error code) as a measurement tagged
 * with the blood glucose meter type. Getters serve GGIBloodGlucoseInfo, and setters let the code
 * that builds the reading fill it in. The Parcelable CREATOR rebuilds instances through the Parcel
 * constructor, which hands the parcel to the GGMeasurementInfo constructor.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.enums.BgmUnit;
import com.quanonor.ggbluetoothsdk.external.enums.GGBGErrorCode;
import com.quanonor.ggbluetoothsdk.external.enums.GGMealMark;
import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType;
import com.quanonor.ggbluetoothsdk.external.models.GGIBloodGlucoseInfo;

import java.util.Date;

class GGBloodGlucoseData extends GGMeasurementInfo implements GGIBloodGlucoseInfo, Parcelable {
    /**
     * Lets Android recreate instances from a Parcel; newArray only allocates an array of the
     * requested size, with every slot null.
     */
    public static final Creator<GGBloodGlucoseData> CREATOR = new Creator<GGBloodGlucoseData>() {
        @Override
        public GGBloodGlucoseData createFromParcel(Parcel in) {
            return new GGBloodGlucoseData(in);
        }

        @Override
        public GGBloodGlucoseData[] newArray(int size) {
            return new GGBloodGlucoseData[size];
        }
    };
    /**
     * These defaults stand until a setter runs: value 0, unit BGM_UNKNOWN, meal mark
     * MEAL_MARK_UNKNOWN and error code E0.
     */
    private Date date = null;
    private double value = 0;
    private BgmUnit unit = BgmUnit.BGM_UNKNOWN;
    private  GGMealMark mealMark = GGMealMark.MEAL_MARK_UNKNOWN;
    private GGBGErrorCode errorCode = GGBGErrorCode.E0;
    private int sampleType = 0;

    @Override
    public double getValue() {
        return this.value;
    }
    public void setValue(double value){
        this.value=value;
    }
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {

    }

    protected GGBloodGlucoseData(Parcel in) {
        super(in);
    }
    /**
     * Passes GG_BLOOD_GLUCOSE_METER_MEASUREMENT to the base class, which fixes the measurement
     * type of every instance built this way.
     */
    public GGBloodGlucoseData() {
        super(GGMeasurementType.GG_BLOOD_GLUCOSE_METER_MEASUREMENT);
    }

    @Override
    public BgmUnit getBgmUnit() {
        return this.unit;
    }

    public void setBgmUnit(BgmUnit unit){
        this.unit = unit;
    }

    @Override
    public GGMealMark getMealMark() {
        return this.mealMark;
    }

    public void setMealMark(GGMealMark mealMarkKey) {
        this.mealMark = mealMarkKey;
    }

    @Override
    public GGBGErrorCode getErrorCode() {
        return this.errorCode;
    }

    public void setErrorCode(GGBGErrorCode errorCode) {
        this.errorCode = errorCode;
    }
}
