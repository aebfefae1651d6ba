/*
 * Holds one weight-scale measurement: raw kilogram and pound readings, the display unit, and
 * body-composition figures, all filled in through plain setters. The unit-dispatching getters pick
 * kilograms or pounds according to unit and return 0 while it is WEIGHT_UNKNOWN. Each per-unit
 * getter converts its own reading through Utils, or the other unit's reading when its own is -1.
 * reset restores those sentinels. The Parcelable members carry only the protocol type, both raw
 * readings and a pounds flag across a parcel.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;

class GGWeightInfo extends GGMeasurementInfo implements Parcelable{

    /**
     * Written to the parcel as its value string and rebuilt with GGDeviceProtocolType.fromValue.
     */
    protected GGDeviceProtocolType protocolType;

    /**
     * Raw integer readings, handed to Utils for scaling; -1 (set by reset) marks a reading that
     * was not supplied, and the getters then convert from the other unit instead.
     */
    private int weightInKG;
    private int weightInLB;

    private WeightUnit unit;
    /**
     * Starts at 0, but the measurement-type constructor calls reset, which sets it to -1; only the
     * parcel constructor leaves it at 0.
     */
    private int index = 0;
    private double weightDifferenceValue;
    private int userId;
    private float basalMetabolism;
    private float bodyFatRatio;
    private float bodyWaterRatio;
    private float visceralFatLevel;
    private float muscleMassRatio;
    private float boneDensity;
    private float resistance;
    private float bmi;
    private int battery;

    /**
     * Passed only to the kilogram-to-kilogram conversions; reset leaves it unchanged.
     */
    private int precision = 2;

    private boolean appendMeasurement;
    @Deprecated
    private String accuracyStatus;
    @Deprecated
    private String weightStatus;
    @Deprecated
    private String impedanceStatus;

    /**
     * Reads in exactly the order writeToParcel writes: protocol string, kilogram int, pound int,
     * unit flag. It does this after the base constructor has read from the parcel. Fields not in
     * the parcel keep their Java defaults, so index is 0 and precision is 2.
     */
    public GGWeightInfo(Parcel parcel) {
        super(parcel);
        protocolType = GGDeviceProtocolType.fromValue(parcel.readString());
        this.weightInKG = parcel.readInt();
        this.weightInLB = parcel.readInt();
        int u = parcel.readInt();
        // Only the flag value 1 yields pounds; any other value, including the 0 written for
        // WEIGHT_UNKNOWN, yields kilograms.
        this.unit = u == 1 ? WeightUnit.WEIGHT_POUNDS : WeightUnit.WEIGHT_KILOGRAMS;
    }

    /**
     * Android looks up a static field with this exact name to rebuild instances from a parcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public GGWeightInfo createFromParcel(Parcel in) {
            return new GGWeightInfo(in);
        }

        @Override
        public GGWeightInfo[] newArray(int size) {
            return new GGWeightInfo[size];
        }
    };

    public GGWeightInfo(GGDeviceProtocolType protocolType, GGMeasurementType measurementType) {
        super(measurementType);
        this.protocolType = protocolType;
        // Puts the weights at their -1 sentinels and the unit at WEIGHT_UNKNOWN, so getWeight
        // returns 0 until a unit is set.
        this.reset();
    }

    public void setProtocolType(GGDeviceProtocolType protocolType) {
        this.protocolType = protocolType;
    }

    public GGDeviceProtocolType getProtocolType() {
        return protocolType;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }

    public void setWeightInKG(int weightInKG) {
        this.weightInKG = weightInKG;
    }

    public void setWeightInLB(int weightInLB) {
        this.weightInLB = weightInLB;
    }

    /**
     * Picks the reading by unit: with unit WEIGHT_POUNDS, weightInLB 1500 and weightInKG -1 it
     * returns convertLbIntToLbFloat(1500). An unknown unit returns 0 whatever the stored readings
     * are.
     */
    public float getWeight() {
        switch (unit){
            default:
            case WEIGHT_UNKNOWN:
                return 0;
            case WEIGHT_KILOGRAMS:
                return getWeightInKg();
            case WEIGHT_POUNDS:
                return getWeightInLbs();
        }
    }

    /**
     * Prefers the kilogram reading scaled with precision. When weightInKG is -1 it converts
     * weightInLB instead, without precision.
     */
    public float getWeightInKg() {
        if (weightInKG != -1) {
            return Utils.convertKgIntToKgFloat(weightInKG, precision);
        } else {
            return Utils.convertLbIntToKgFloat(weightInLB);
        }
    }

    /**
     * Mirror of getWeightInKg: uses weightInLB unless it is -1, then converts weightInKG.
     */
    public float getWeightInLbs() {
        if (weightInLB != -1) {
            return Utils.convertLbIntToLbFloat(weightInLB);
        } else {
            return Utils.convertKgIntToLbFloat(weightInKG);
        }
    }

    /**
     * Same dispatch as getWeight, routed to the float getters.
     */
    public float getWeightInFloat() {
        switch (unit){
            default:
            case WEIGHT_UNKNOWN:
                return 0;
            case WEIGHT_KILOGRAMS:
                return getWeightInKgInFloat();
            case WEIGHT_POUNDS:
                return getWeightInLbsInFloat();
        }
    }

    /**
     * Same dispatch as getWeight, returning the double conversions.
     */
    public double getWeightInDouble() {
        switch (unit){
            default:
            case WEIGHT_UNKNOWN:
                return 0;
            case WEIGHT_KILOGRAMS:
                return getWeightInKgInDouble();
            case WEIGHT_POUNDS:
                return getWeightInLbsInDouble();
        }
    }

    public float getWeightInKgInFloat() {
        if (weightInKG != -1) {
            return Utils.convertKgIntToKgFloat(weightInKG, precision);
        } else {
            return Utils.convertLbIntToKgFloat(weightInLB);
        }
    }

    /**
     * Double form of getWeightInKgInFloat with the same -1 fallback to the pound reading.
     */
    public double getWeightInKgInDouble() {
        if (weightInKG != -1) {
            return Utils.convertKgIntToKgDouble(weightInKG, precision);
        } else {
            return Utils.convertLbIntToKgDouble(weightInLB);
        }
    }

    public float getWeightInLbsInFloat() {
        if (weightInLB != -1) {
            return Utils.convertLbIntToLbFloat(weightInLB);
        } else {
            return Utils.convertKgIntToLbFloat(weightInKG);
        }
    }

    /**
     * Double form of getWeightInLbsInFloat with the same -1 fallback to the kilogram reading.
     */
    public double getWeightInLbsInDouble() {
        if (weightInLB != -1) {
            return Utils.convertLbIntToLbDouble(weightInLB);
        } else {
            return Utils.convertKgIntToLbDouble(weightInKG);
        }
    }

    public void setUnit(WeightUnit unit) {
        this.unit = unit;
    }

    public WeightUnit getUnit() {
        return unit;
    }

    /**
     * Read at each getter call, so a change affects every later kilogram result.
     */
    public void setPrecision(int precision) {
        this.precision = precision;
    }

    public int getPrecision() {
        return precision;
    }

    public double getWeightDifferenceValue() {
        return weightDifferenceValue;
    }

    public void setWeightDifferenceValue(double weightDifferenceValue) {
        this.weightDifferenceValue = weightDifferenceValue;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getWeightStatus() {
        return weightStatus;
    }

    public void setWeightStatus(String weightStatus) {
        this.weightStatus = weightStatus;
    }

    public String getImpedanceStatus() {
        return impedanceStatus;
    }

    public void setImpedanceStatus(String impedanceStatus) {
        this.impedanceStatus = impedanceStatus;
    }

    public boolean isAppendMeasurement() {
        return appendMeasurement;
    }

    public void setAppendMeasurement(boolean appendMeasurement) {
        this.appendMeasurement = appendMeasurement;
    }

    public String getAccuracyStatus() {
        return accuracyStatus;
    }

    public void setAccuracyStatus(String accuracyStatus) {
        this.accuracyStatus = accuracyStatus;
    }

    public float getBasalMetabolism() {
        return basalMetabolism;
    }

    public void setBasalMetabolism(float basalMetabolism) {
        this.basalMetabolism = basalMetabolism;
    }

    public float getBodyFatRatio() {
        return bodyFatRatio;
    }

    public void setBodyFatRatio(float bodyFatRatio) {
        this.bodyFatRatio = bodyFatRatio;
    }

    public float getBodyWaterRatio() {
        return bodyWaterRatio;
    }

    public void setBodyWaterRatio(float bodyWaterRatio) {
        this.bodyWaterRatio = bodyWaterRatio;
    }

    public float getVisceralFatLevel() {
        return visceralFatLevel;
    }

    public void setVisceralFatLevel(float visceralFatLevel) {
        this.visceralFatLevel = visceralFatLevel;
    }

    public float getMuscleMassRatio() {
        return muscleMassRatio;
    }

    public void setMuscleMassRatio(float muscleMassRatio) {
        this.muscleMassRatio = muscleMassRatio;
    }

    public float getBoneDensity() {
        return boneDensity;
    }

    public void setBoneDensity(float boneDensity) {
        this.boneDensity = boneDensity;
    }

    public float getResistance() {
        return resistance;
    }

    public void setResistance(float resistance) {
        this.resistance = resistance;
    }

    public float getBodyMassIndex() {
        return bmi;
    }

    public void setBodyMassIndex(float bmi) {
        this.bmi = bmi;
    }

    public int getBattery() {
        return battery;
    }

    public void setBattery(int battery) {
        this.battery = battery;
    }

    /**
     * Leaves protocolType and precision unchanged. Sets index and both weights to -1 and the unit
     * to WEIGHT_UNKNOWN, and clears the status strings, the flag and the listed composition
     * values.
     */
    public void reset() {
        index = -1;
        timeStamp = 0;
        weightInKG = -1;
        weightInLB = -1;
        unit = WeightUnit.WEIGHT_UNKNOWN;
        weightDifferenceValue = 0;
        userId = 0;
        weightStatus = null;
        impedanceStatus = null;
        appendMeasurement = false;
        accuracyStatus = null;
        basalMetabolism = 0;
        bodyFatRatio = 0;
        bodyWaterRatio = 0;
        visceralFatLevel = 0;
        muscleMassRatio = 0;
        boneDensity = 0;
        resistance = 0;
        battery = 0;
    }

    /**
     * Returns 0, declaring no file descriptors in the parcel; it also logs the raw kilogram int
     * and unit on every call.
     */
    public int describeContents() {
        Logger.i("GGWeightInfo", "Weight:" + weightInKG + ";Unit:" + unit.toString());
        return 0;
    }

    /**
     * protocolType must be non-null because its value is read directly. The write order must stay
     * in step with the parcel constructor.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.protocolType.value);
        dest.writeInt(this.weightInKG);
        dest.writeInt(this.weightInLB);
        dest.writeInt(this.unit == WeightUnit.WEIGHT_POUNDS ? 1 : 0);
    }
}
