/*
 * Decodes a 16-bit status word into sixteen boolean flags, one per bit, and carries them across
 * Android process boundaries as a Parcelable. The int constructor clears every flag and then calls
 * parse, which sets all sixteen from the bits of the value, so parse can also be called again
 * later to refresh the same object. The Parcel constructor and writeToParcel work as a pair: each
 * flag travels as its own int, 1 for true and 0 for false, in a fixed order that both sides must
 * share.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

class GGPulseOximeterMeasurementStatus implements Parcelable {
    static String TAG = "GGPulseOximeterMeasurementStatus";
    /**
     * Flags are in bit order: the first field listed maps to bit 0 (0x0001) and the last to bit 15
     * (0x8000), and the five rfu fields cover bits 0 to 4.
     */
    boolean rfu0, rfu1, rfu2, rfu3, rfu4, isMeasurementOngoingSupport, isEarlyEstimateSupported, isValidateDataSupported, isFullyQualifiedSupported, isDataFromMeaStorageSupported, isDataForDemoSupported, isDataForTestingSupported, isCalibrationOngoingSupported, isMeasurementUnavailableSupported, isQueAbleMeasureDetectSupported, isInValidDataSupported;

    /**
     * Only the low 16 bits of value are read, and any higher bits are ignored.
     */
    GGPulseOximeterMeasurementStatus(int value) {
        rfu0 = false;
        rfu1 = false;
        rfu2 = false;
        rfu3 = false;
        rfu4 = false;
        isMeasurementOngoingSupport = false;
        isEarlyEstimateSupported = false;
        isValidateDataSupported = false;
        isFullyQualifiedSupported = false;
        isDataFromMeaStorageSupported = false;
        isDataForDemoSupported = false;
        isDataForTestingSupported = false;
        isCalibrationOngoingSupported = false;
        isMeasurementUnavailableSupported = false;
        isQueAbleMeasureDetectSupported = false;
        isInValidDataSupported = false;
        parse(value);
    }
    /**
     * Each flag is assigned on every call, so a bit that is clear now resets a flag that an
     * earlier call set. For example, value 0x00A0 sets only bits 5 and 7, which makes
     * isMeasurementOngoingSupport and isValidateDataSupported true and the other fourteen flags
     * false.
     */
    public void parse(int value){
        rfu0 = (value & 0x0001) != 0;
        rfu1 = (value & 0x0002) != 0;
        rfu2 = (value & 0x0004) != 0;
        rfu3 = (value & 0x0008) != 0;
        rfu4 = (value & 0x0010) != 0;
        isMeasurementOngoingSupport = (value & 0x0020) != 0;
        isEarlyEstimateSupported = (value & 0x0040) != 0;
        isValidateDataSupported = (value & 0x0080) != 0;
        isFullyQualifiedSupported = (value & 0x0100) != 0;
        isDataFromMeaStorageSupported = (value & 0x0200) != 0;
        isDataForDemoSupported = (value & 0x0400) != 0;
        isDataForTestingSupported = (value & 0x0800) != 0;
        isCalibrationOngoingSupported = (value & 0x1000) != 0;
        isMeasurementUnavailableSupported = (value & 0x2000) != 0;
        isQueAbleMeasureDetectSupported = (value & 0x4000) != 0;
        isInValidDataSupported = (value & 0x8000) != 0;
    }


    public GGPulseOximeterMeasurementStatus(Parcel in) {
        rfu0 = false;
        rfu1 = false;
        rfu2 = false;
        rfu3 = false;
        rfu4 = false;
        isMeasurementOngoingSupport = false;
        isEarlyEstimateSupported = false;
        isValidateDataSupported = false;
        isFullyQualifiedSupported = false;
        isDataFromMeaStorageSupported = false;
        isDataForDemoSupported = false;
        isDataForTestingSupported = false;
        isCalibrationOngoingSupported = false;
        isMeasurementUnavailableSupported = false;
        isQueAbleMeasureDetectSupported = false;
        isInValidDataSupported = false;
        // Reads must follow exactly the order writeToParcel uses; reordering or adding a field on
        // one side but not the other shifts every later flag. Only an int equal to 1 yields true.
        rfu0 = in.readInt() == 1;
        rfu1 = in.readInt() == 1;
        rfu2 = in.readInt() == 1;
        rfu3 = in.readInt() == 1;
        rfu4 = in.readInt() == 1;
        isMeasurementOngoingSupport = in.readInt() == 1;
        isEarlyEstimateSupported = in.readInt() == 1;
        isValidateDataSupported = in.readInt() == 1;
        isFullyQualifiedSupported = in.readInt() == 1;
        isDataFromMeaStorageSupported = in.readInt() == 1;
        isDataForDemoSupported = in.readInt() == 1;
        isDataForTestingSupported = in.readInt() == 1;
        isCalibrationOngoingSupported = in.readInt() == 1;
        isMeasurementUnavailableSupported = in.readInt() == 1;
        isQueAbleMeasureDetectSupported = in.readInt() == 1;
        isInValidDataSupported = in.readInt() == 1;
    }

    /**
     * Lets Android rebuild instances from a Parcel by handing the parcel to the Parcel
     * constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public GGPulseOximeterMeasurementStatus createFromParcel(Parcel in) {
            return new GGPulseOximeterMeasurementStatus(in);
        }

        @Override
        public GGPulseOximeterMeasurementStatus[] newArray(int size) {
            return new GGPulseOximeterMeasurementStatus[size];
        }
    };

    @Override
    public int describeContents() {
        // Zero signals that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        // Writes sixteen ints, one per flag, from bit 0 to bit 15, matching the reads in the
        // Parcel constructor.
        parcel.writeInt(rfu0 ? 1 : 0);
        parcel.writeInt(rfu1 ? 1 : 0);
        parcel.writeInt(rfu2 ? 1 : 0);
        parcel.writeInt(rfu3 ? 1 : 0);
        parcel.writeInt(rfu4 ? 1 : 0);
        parcel.writeInt(isMeasurementOngoingSupport ? 1 : 0);
        parcel.writeInt(isEarlyEstimateSupported ? 1 : 0);
        parcel.writeInt(isValidateDataSupported ? 1 : 0);
        parcel.writeInt(isFullyQualifiedSupported ? 1 : 0);
        parcel.writeInt(isDataFromMeaStorageSupported ? 1 : 0);
        parcel.writeInt(isDataForDemoSupported ? 1 : 0);
        parcel.writeInt(isDataForTestingSupported ? 1 : 0);
        parcel.writeInt(isCalibrationOngoingSupported ? 1 : 0);
        parcel.writeInt(isMeasurementUnavailableSupported ? 1 : 0);
        parcel.writeInt(isQueAbleMeasureDetectSupported ? 1 : 0);
        parcel.writeInt(isInValidDataSupported ? 1 : 0);
    }
}
