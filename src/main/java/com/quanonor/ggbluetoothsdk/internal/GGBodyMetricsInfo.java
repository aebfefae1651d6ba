/*
 * Holds one body-composition reading from a scale and turns it into body metrics according to the
 * protocolType inherited from the parent weight record. Callers supply the weight through the
 * parent, plus a user profile, an encrypted or plain impedance and heart rate, through the
 * setters. For R4 the getters lazily run computeMetrics, which feeds the profile and encrypted
 * impedance into a BhTwoLegs140 calculator and, when a decoded impedance comes back, an
 * LFPeopleGeneral calculator, then caches the results behind isComputed. A3 mostly returns values
 * inherited from the parent, while A6 applies fixed formulas to BMI, age and the plain impedance.
 * Changing the profile or the encrypted impedance clears the cache, and only a few fields are
 * written to a Parcel.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.besthealth.bhBodyComposition.BhPeopleType;
import com.besthealth.bhBodyComposition.BhSex;
import com.besthealth.bhBodyComposition.BhTwoLegs140;
import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType;
import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSex;
import com.quanonor.ggbluetoothsdk.external.models.GGIBodyMetricsInfo;
import com.quanonor.ggbluetoothsdk.external.models.GGUserInfo;
import com.dornenex.scalelibdemo.LFPeopleGeneral;

class GGBodyMetricsInfo extends GGWeightInfo implements GGIBodyMetricsInfo {

    /**
     * Rebuilds instances through the Parcel constructor, so that constructor's read order must
     * match writeToParcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public GGBodyMetricsInfo createFromParcel(Parcel in) {
            return new GGBodyMetricsInfo(in);
        }

        @Override
        public GGBodyMetricsInfo[] newArray(int i) {
            return new GGBodyMetricsInfo[i];
        }
    };

    /**
     * Reads the parent's fields first, then these five in the order writeToParcel writes them.
     * Field initializers run after super(in) and before these reads, so userInfo stays null and
     * bodyComposition is a fresh, empty calculator; computed metrics are not carried across the
     * parcel.
     */
    public GGBodyMetricsInfo(Parcel in) {
        super(in);

        this.isComputed = in.readByte() == 1;
        this.isStable = in.readByte() == 1;
        this.heartRateStatus = GGHeartRateStatus.fromValue(in.readInt());
        this.heartRate = in.readInt();
        this.impedance = in.readFloat();
    }

    /**
     * Cache flag that is true once computeMetrics has filled the calculators for the current
     * inputs; setUserInfo, setEncryptedImpedance and reset clear it.
     */
    private boolean isComputed = false;
    private boolean isStable = false;
    /**
     * Profile that every computed metric needs; while it is null computeMetrics fails, and the A6
     * formulas and the A3 BMI return 0.
     */
    private transient GGUserInfo userInfo = null;
    private int userSelectionStatus = 0xFF;
    private int deviceMatchingAccountIDStatus = 0xFF;
    private byte[] deviceMatchingAccountID = null;
    private GGHeartRateStatus heartRateStatus;
    private int heartRate;
    /**
     * Plain impedance read directly by the A6 formulas; computeMetrics overwrites it with the
     * decoded impedance.
     */
    private float impedance;
    /**
     * Raw impedance code used by the R4 path; 0 means none was received, and the R4 getters then
     * return 0 without computing.
     */
    private int encryptedImpedance;
    /**
     * Transient calculator whose bh fields hold both inputs and outputs; it is reused across
     * computations and its outputs are zeroed by clearBodyComposition.
     */
    private transient BhTwoLegs140 bodyComposition = new BhTwoLegs140();
    /**
     * Built only when decoding yields a positive impedance; when it is null the R4 getters fall
     * back to inherited values.
     */
    private transient LFPeopleGeneral peopleGeneral;

    /**
     * Starts with no profile and all measurement fields cleared.
     */
    public GGBodyMetricsInfo(GGDeviceProtocolType protocol)
    {
        super(protocol, GGMeasurementType.GG_BODY_METRICS_MEASUREMENT);

        userInfo = null;
        reset();
    }

    public void setIsStable(boolean _isStable) {
        isStable = _isStable;
    }

    public boolean getIsStable()
    {
        return isStable;
    }

    /**
     * A new profile invalidates the cached metrics and the stability flag, so the next getter
     * recomputes for this user.
     */
    public void setUserInfo(GGUserInfo _userInfo) {
        isComputed = false;
        isStable = false;
        userInfo = _userInfo;
    }

    public void setUserSelectionStatus(int _userSelectionStatus) {
        userSelectionStatus = _userSelectionStatus;
    }

    public int getUserSelectionStatus() {
        return userSelectionStatus;
    }

    public void setDeviceMatchingAccountIDStatus(int _deviceMatchingAccountIDStatus) {
        deviceMatchingAccountIDStatus = _deviceMatchingAccountIDStatus;
    }

    public int getDeviceMatchingAccountIDStatus() {
        return deviceMatchingAccountIDStatus;
    }

    public void setDeviceMatchingAccountID(byte[] _deviceMatchingAccountID) {
        deviceMatchingAccountID = _deviceMatchingAccountID;
    }

    public byte[] getDeviceMatchingAccountID() {
        return deviceMatchingAccountID;
    }

    public void setHeartRateStatus(GGHeartRateStatus _heartRateStatus) {
        heartRateStatus = _heartRateStatus;
    }

    public GGHeartRateStatus getHeartRateStatus() {
        return heartRateStatus;
    }

    public void setHeartRate(int _heartRate) {
        heartRate = _heartRate;
    }

    public int getHeartRate() {
        return heartRate;
    }

    /**
     * Changing the raw code invalidates the cache; setImpedance does not, because the A6 formulas
     * read impedance afresh on every call.
     */
    public void setEncryptedImpedance(int _encryptedImpedance)
    {
        encryptedImpedance = _encryptedImpedance;
        isComputed = false;
    }

    public int getEncryptedImpedance()
    {
        return encryptedImpedance;
    }

    public void setImpedance(float _impedance) {
        impedance = _impedance;
    }

    public float getImpedance() {
        return impedance;
    }

    /**
     * Returns GG_FAIL without setting isComputed when no profile is set, so every later getter
     * call tries again. Otherwise it loads the profile and weight into bodyComposition, runs it,
     * and rebuilds peopleGeneral from the decoded impedance.
     */
    public GGResultType computeMetrics()
    {
        if (userInfo == null)
            return GGResultType.GG_FAIL;

        bodyComposition.bhAge = userInfo.getAge();
        bodyComposition.bhHeightCm = userInfo.getHeight();
        bodyComposition.bhWeightKg = getWeightInKg();
        // The calculator takes the ordinal, not the enum, and any sex other than male is sent as
        // female.
        bodyComposition.bhSex = userInfo.getSex() == GGSex.GG_SEX_MALE ? BhSex.MALE.ordinal() : BhSex.FEMALE.ordinal();
        bodyComposition.bhPeopleType = userInfo.isAthlete() ? BhPeopleType.ATHLETE.ordinal() : BhPeopleType.NORMAL.ordinal();

        // Zeroes the previous outputs and impedance fields; it must run before the encrypted code
        // is set below, or that input would be wiped.
        clearBodyComposition();

        // With no encrypted impedance the code stays 0 from the clear above, and the calculator
        // runs with that zero code.
        if (encryptedImpedance > 0)
            bodyComposition.bhZTwoLegsEnCode = encryptedImpedance;

        bodyComposition.secret = "XmFPZkpqgdakT+s9TYpHyAFp0PaHHY0beZMQS5zdO1ZKO55rXg49dVIkVWetf301";
        // Fills the bh output fields, including bhZTwoLegsDeCode, from the inputs set above.
        bodyComposition.getBodyComposition();
        // The previous object is zeroed and dropped. If no new one is built below, the getters
        // use their fallback.
        clearPeopleGeneral();
        peopleGeneral = null;

        if (bodyComposition.bhZTwoLegsDeCode > 0.0 && userInfo != null) {
            // Any exception from the constructor is ignored. peopleGeneral then stays null.
            try {
                // Arguments are weight, height cast to int, age, sex as 1 for male or 0, athlete
                // as 1 or 0, and the decoded impedance cast to int.
                peopleGeneral = new LFPeopleGeneral(getWeightInKg(), (int) userInfo.getHeight(), userInfo.getAge(), userInfo.getSex() == GGSex.GG_SEX_MALE ? 1 : 0, userInfo.isAthlete() ? 1 : 0, (int)bodyComposition.bhZTwoLegsDeCode);
            } catch (Exception e) { }
        }
        // Replaces the plain impedance with the decoded one and drops the fraction, e.g. 512.7
        // becomes 512.0.
        this.impedance = (int)bodyComposition.bhZTwoLegsDeCode;

        // Set even when peopleGeneral is null, so later getters use their fallback without
        // recomputing.
        isComputed = true;
        return GGResultType.GG_OK;
    }

    /// Returns the body mass index.
    public float getBMI() {
        // R4 reads BMI from the calculator, while A3 and A6 divide weight in kg by height in
        // metres squared, e.g. 70 kg at 175 cm gives 70 / 3.0625 = 22.857, rounded to 22.9. Any
        // other protocol gives 0.
        switch (protocolType) {
            case GG_DEVICE_PROTOCOL_R4: {
                if (!isComputed)
                    computeMetrics();
                return Utils.round(bodyComposition.bhBMI, 1);
            }

            case GG_DEVICE_PROTOCOL_A3: {
                if (userInfo == null)
                    return 0.0F;

                float userHeight =  userInfo.getHeight() ;
                float userWeight = getWeightInKg();

                if (userHeight > 0 && userWeight > 0)
                    return Utils.round((float) (userWeight / (Math.pow((userHeight * 0.01), 2))), 1);
                else
                    return 0.0F;
            }

            case GG_DEVICE_PROTOCOL_A6: {
                if (userInfo == null)
                    return 0.0F;

                float userHeight =  userInfo.getHeight() ;
                if (userHeight <= 0 || getWeight() <= 0)
                    return 0.0F;
                return Utils.round((float)(getWeightInKg() / (Math.pow((userHeight * 0.01), 2))), 1);
            }
        }

        return 0.0F;
    }

    /// Returns the body fat percent.
    public float getBodyFatPercent() {
        switch (protocolType) {
            case GG_DEVICE_PROTOCOL_R4: {
                // Without an encrypted impedance there is nothing to decode, so 0 is returned even
                // when a profile is set.
                if (encryptedImpedance == 0)
                    return 0.0F;
                if (!isComputed)
                    computeMetrics();
                // peopleGeneral is null when decoding gave 0 or its constructor threw, and the
                // inherited ratio is used instead.
                if (peopleGeneral != null)
                    return (Utils.round((float) peopleGeneral.htBodyfatPercentage, 1));
                return getBodyFatRatio();
            }

            case GG_DEVICE_PROTOCOL_A3: {
                return getBodyFatRatio();
            }

            // Height, weight and age must all be above 0; otherwise 0 is returned instead of the
            // clamped minimum of 5.
            case GG_DEVICE_PROTOCOL_A6: {
                if (userInfo == null)
                    return 0.0f;

                float userHeight =  userInfo.getHeight();
                int userAge = userInfo.getAge();
                if (userHeight <= 0 || getWeight() <= 0 || userAge <= 0)
                    return 0.0F;

                // Uses the A6 BMI path and the plain impedance. Example: a male with BMI 22.9,
                // impedance 500 and age 30 gets (1.479 + 0.22) * 22.9 + 3 - 21.764 = 20.1; an
                // athlete subtracts 500 / 500 + 4 = 5, giving 15.1.
                float bmi = getBMI();
                float bodyFat = 0.0F;
                if (userInfo.getSex() == GGSex.GG_SEX_MALE)
                    bodyFat = (float)((1.479 + 0.00044 * impedance) * bmi + userAge * 0.1 - 21.764);
                else
                    bodyFat = (float)((1.506 + 0.0003908 * impedance) * bmi + userAge * 0.1 - 12.834);
                if (userInfo.isAthlete())
                    bodyFat -= impedance / 500 + 4;

                // range: 5~60
                bodyFat = Math.max(bodyFat, 5);
                bodyFat = Math.min(bodyFat, 60);
                return Utils.round(bodyFat, 1);
            }
        }
        return 0.0F;
    }

    /// Returns the muscle percent.
    public float getMusclePercent() {
        switch (protocolType) {
            case GG_DEVICE_PROTOCOL_R4: {
                if (encryptedImpedance == 0)
                    return 0.0F;
                if (!isComputed)
                    computeMetrics();
                if (peopleGeneral != null)
                    return Utils.round((float) peopleGeneral.htMusclePercentage, 1);
                return getMuscleMassRatio();
            }

            case GG_DEVICE_PROTOCOL_A3: {
                return getMuscleMassRatio();
            }

            case GG_DEVICE_PROTOCOL_A6: {
                if (userInfo == null)
                    return 0.0f;

                float userHeight =  userInfo.getHeight();
                int userAge = userInfo.getAge();
                if (userHeight <= 0 || getWeight() <= 0 || userAge <= 0)
                    return 0.0F;

                // Example for a non-athlete male with BMI 22.9, impedance 500 and age 30: 74.627 -
                // 18.572 - 2.825 - 11.01 = 42.2, which lies inside the clamp.
                float bmi = getBMI();
                float muscle = 0.0F;
                if (userInfo.isAthlete()) {
                    if (userInfo.getSex() == GGSex.GG_SEX_MALE)
                        muscle = (float)(77.389 - 0.819 * bmi - 0.00486 * impedance - 0.382 * userAge);
                    else
                        muscle = (float)(59.225 - 0.685 * bmi - 0.00283 * impedance - 0.274 * userAge);
                }
                else {
                    if (userInfo.getSex() == GGSex.GG_SEX_MALE)
                        muscle = (float)(74.627 - 0.811 * bmi - 0.00565 * impedance - 0.367 * userAge);
                    else
                        muscle = (float)(57 - 0.694 * bmi - 0.00344 * impedance - 0.255 * userAge);
                }
                // range: 25~75
                muscle = Math.max(muscle, 25);
                muscle = Math.min(muscle, 75);
                return Utils.round(muscle, 1);
            }
        }
        return 0.0F;
    }

    /// Returns the body water percent.
    public float getBodyWaterPercent() {
        switch (protocolType) {
            case GG_DEVICE_PROTOCOL_R4: {
                if (encryptedImpedance == 0)
                    return 0.0F;
                if (!isComputed)
                    computeMetrics();
                if (peopleGeneral != null)
                    return Utils.round((float) peopleGeneral.htWaterPercentage, 1);
                return getBodyWaterRatio();
            }

            case GG_DEVICE_PROTOCOL_A3: {
                return getBodyWaterRatio();
            }

            case GG_DEVICE_PROTOCOL_A6: {
                if (userInfo == null)
                    return 0.0f;

                float userHeight =  userInfo.getHeight();
                int userAge = userInfo.getAge();
                if (userHeight <= 0 || getWeight() <= 0 || userAge <= 0)
                    return 0.0F;

                // Example for a non-athlete male with BMI 22.9, impedance 500 and age 30: 87.51 -
                // 26.610 - 4.065 + 2.278 = 59.1; an athlete adds 510 * 1.35 / 1500 + 3 = 3.459,
                // giving 62.6.
                float bmi = getBMI();
                float water = 0.0F;
                if (userInfo.getSex() == GGSex.GG_SEX_MALE)
                    water = (float)(87.51 - 1.162 * bmi - 0.00813 * impedance + 0.07594 * userAge);
                else
                    water = (float)(77.721 - 1.148 * bmi - 0.00573 * impedance + 0.06448 * userAge);
                if (userInfo.isAthlete())
                    water += (impedance + 10) * 1.35 / 1500 + 3;

                // range: 43~73
                water = Math.max(water, 43);
                water = Math.min(water, 73);
                return Utils.round(water, 1);
            }
        }
        return 0.0F;
    }

    /// Returns the bone mass.
    public float getBoneMass() {
        // Only R4 and A3 report this value, so A6 and any other protocol give 0.
        switch (protocolType) {
            case GG_DEVICE_PROTOCOL_R4: {
                if (encryptedImpedance == 0)
                    return 0.0F;
                if (!isComputed)
                    computeMetrics();
                if (peopleGeneral != null)
                    return Utils.round((float) peopleGeneral.htBonePercentage, 1);
                return getBoneDensity();
            }

            case GG_DEVICE_PROTOCOL_A3: {
                return getBoneDensity();
            }
        }
        return 0.0F;
    }

    /// Returns the visceral fat.
    public float getVisceralFat() {
        switch (protocolType) {
            case GG_DEVICE_PROTOCOL_R4: {
                if (encryptedImpedance == 0)
                    return 0.0F;
                if (!isComputed)
                    computeMetrics();
                // Read straight from bodyComposition, with no peopleGeneral fallback.
                return Utils.round(bodyComposition.bhVFAL, 1);
            }

            case GG_DEVICE_PROTOCOL_A3: {
                return getVisceralFatLevel();
            }
        }
        return 0.0F;
    }

    /// Returns the subcutaneous fat rate.
    public float getSubcutaneousFat() {
        // Unlike the getters above, this one and the next two ignore protocolType, so any protocol
        // with an encrypted impedance runs computeMetrics.
        if (encryptedImpedance == 0)
            return 0.0F;
        if (!isComputed)
            computeMetrics();
        return Utils.round(bodyComposition.bhBodyFatSubCutRate, 1);
    }

    /// Returns the protein rate.
    public float getProtein() {
        if (encryptedImpedance == 0)
            return 0.0F;
        if (!isComputed)
            computeMetrics();
        return Utils.round(bodyComposition.bhProteinRate, 1);
    }

    /// Returns the skeletal muscle rate.
    public float getSkeletalMuscle() {
        if (encryptedImpedance == 0)
            return 0.0F;
        if (!isComputed)
            computeMetrics();
        // Converts kilograms to a percentage of body weight, e.g. 28 kg of 70 kg gives 40.0; a
        // zero or negative value is returned unchanged.
        if (bodyComposition.bhSkeletalMuscleKg > 0)
            return Utils.round(bodyComposition.bhSkeletalMuscleKg * 100f / getWeightInKg(), 1);
        else
            return bodyComposition.bhSkeletalMuscleKg;
    }

    /// Returns the basal metabolic rate.
    public float getBMR() { if (!isComputed)
        computeMetrics();
        // Divided by ten, e.g. 15230 gives 1523.0; there is no encrypted-impedance check, and 0 is
        // returned when peopleGeneral was not built.
        if (peopleGeneral != null)
            return (float)(peopleGeneral.htBMR) / 10;
        return 0.0F;
    }

    /// Returns the metabolic age.
    public int getMetabolicAge() {
        if (!isComputed)
            computeMetrics();
        // Returned without rounding, and it is 0 after a clear.
        return bodyComposition.bhBodyAge;
    }

    /// Reset all measurement information.
    public void reset() {
        // Clears measurement state after the parent's; the profile, selection status and account
        // ID are kept.
        super.reset();

        isComputed = false;
        isStable = false;
        heartRate = 0;
        heartRateStatus = GGHeartRateStatus.GG_HEART_RATE_UNSET;
        impedance = 0.0F;
        encryptedImpedance = 0;

        clearBodyComposition();
        // peopleGeneral is zeroed but not nulled; computeMetrics drops it on its next successful
        // run.
        clearPeopleGeneral();
    }

    /**
     * Zeroes only outputs and impedance fields, since computeMetrics rewrites the profile inputs
     * each time.
     */
    private void clearBodyComposition()
    {
        if (bodyComposition != null) {
            bodyComposition.bhZTwoLegsDeCode = 0f;
            bodyComposition.bhZTwoLegsEnCode = 0;
            bodyComposition.bhBMI = 0.0f;
            bodyComposition.bhVFAL = 0;
            bodyComposition.bhBodyFatSubCutRate = 0.0f;
            bodyComposition.bhProteinRate = 0.0f;
            bodyComposition.bhSkeletalMuscleKg = 0.0f;
            bodyComposition.bhBodyAge = 0;
        }
    }

    private void clearPeopleGeneral()
    {
        if (peopleGeneral != null) {
            peopleGeneral.htBodyfatPercentage = 0.0;
            peopleGeneral.htMusclePercentage = 0.0;
            peopleGeneral.htWaterPercentage = 0.0;
            peopleGeneral.htBonePercentage = 0.0;
            peopleGeneral.htBMR = 0;
        }
    }

    /**
     * Appends to the parent's data in the order the Parcel constructor reads; the profile, account
     * fields, encrypted impedance and calculators are not written.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);

        dest.writeByte(this.isComputed ? (byte) 1 : (byte) 0);
        dest.writeByte(this.isStable ? (byte) 1 : (byte) 0);
        // Written as the value, which the Parcel constructor reads back with fromValue.
        dest.writeInt(this.heartRateStatus.value);
        dest.writeInt(this.heartRate);
        dest.writeFloat(this.impedance);
    }

    @Override
    public int describeContents() {
        // Logs the parent's description with heart rate and impedance, and the returned flags are
        // 0 in every case.
        Logger.i("GGBodyMetricsInfo", super.describeContents() + ";HeartRate:" + String.valueOf(heartRate) + ";Impedance:" + String.valueOf(impedance));

        return 0;
    }
}
