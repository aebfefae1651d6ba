/*
 * Decodes the flags byte at the start of a continuous measurement record into eight booleans, one
 * per bit from bit 0 to bit 7. GGPulseOximeterInfo.parseData checks these flags to decide which
 * optional fields follow. parse overwrites every field, so one instance can be reused for each
 * record. In a Parcel the flags travel as eight ints in bit order.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

class GGPulseOximeterContinuousDataStatus implements Parcelable {
    static String TAG = "GGPulseOximeterContinuousDataStatus";
    boolean isSpO2PrFastPresent = false;

    boolean isSpO2PrSlowPresent = false;

    boolean isMeasurementStatusPresent = false;

    boolean isDeviceAndSensorStatusPresent = false;

    boolean isPulseAmplitudeIndexPresent = false;

    boolean rfu0 = false;
    boolean rfu1 = false;
    boolean rfu2 = false;
    GGPulseOximeterContinuousDataStatus(int value){
        parse(value);
    }
    public void parse(int value){
        // Bit 0 is tested with != 0 and the rest with > 1; because every other mask is 2 or more,
        // a set bit always gives a value above 1, so both tests mean "bit set". For example, 0x05
        // sets the fast flag and the measurement-status flag and clears the rest. Bits above 7 are
        // ignored.
        isSpO2PrFastPresent = (value & 1) != 0;
        isSpO2PrSlowPresent = (value& 2) > 1;
        isMeasurementStatusPresent = (value& 4) > 1;
        isDeviceAndSensorStatusPresent= (value& 8) > 1;
        isPulseAmplitudeIndexPresent= (value& 16) > 1;
        rfu0 = (value& 32) > 1;
        rfu1 = (value& 64) > 1;
        rfu2 = (value& 128) > 1;
    }

    public static final Creator CREATOR = new Creator() {
        public GGPulseOximeterContinuousDataStatus createFromParcel(Parcel in) {
            return new GGPulseOximeterContinuousDataStatus(in);
        }

        public GGPulseOximeterContinuousDataStatus[] newArray(int size) {
            return new GGPulseOximeterContinuousDataStatus[size];
        }
    };
    /**
     * Reads eight ints in the order writeToParcel writes them; any value other than 1 becomes
     * false.
     */
    public GGPulseOximeterContinuousDataStatus(Parcel in){
        isSpO2PrFastPresent =  in.readInt()==1?true:false;
        isSpO2PrSlowPresent =  in.readInt()==1?true:false;
        isMeasurementStatusPresent = in.readInt()==1?true:false;
        isDeviceAndSensorStatusPresent= in.readInt()==1?true:false;
        isPulseAmplitudeIndexPresent =in.readInt()==1?true:false;
        rfu0 = in.readInt()==1?true:false;
        rfu1 = in.readInt()==1?true:false;
        rfu2 = in.readInt()==1?true:false;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 or 0 for each flag, from bit 0 up to bit 7.
        dest.writeInt( isSpO2PrFastPresent?1:0);
        dest.writeInt( isSpO2PrSlowPresent?1:0);
        dest.writeInt( isMeasurementStatusPresent?1:0);
        dest.writeInt( isDeviceAndSensorStatusPresent?1:0);
        dest.writeInt( isPulseAmplitudeIndexPresent?1:0);
        dest.writeInt( rfu0?1:0);
        dest.writeInt( rfu1?1:0);
        dest.writeInt( rfu2?1:0);
    }
    @Override
    public int describeContents() {
        return 0;
    }
}
