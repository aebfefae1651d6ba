/*
 * Decodes a 24-bit device and sensor status value into 24 booleans, one per bit. Bits 0 to 7 go to
 * rfu0 to rfu7, and bits 8 to 23 go to the named flags in declaration order. GGPulseOximeterInfo
 * reads this value as a UINT24 and passes it to parse, which overwrites every field. The same
 * instance is therefore reused across records. In a Parcel the flags travel as 24 ints in the same
 * bit order, so the constructor and writeToParcel must change together.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

class GGPulseOximeterDeviceAndSensorStatus implements Parcelable {
    static String TAG = "GGPulseOximeterDeviceAndSensorStatus";
    /**
     * Bits 0 to 7 of the status value, kept without named meaning.
     */
    boolean rfu0 = false;
    boolean rfu1 = false;
    boolean rfu2 = false;
    boolean rfu3 = false;
    boolean rfu4 = false;
    boolean rfu5 = false;
    boolean rfu6 = false;
    boolean rfu7 = false;

    /**
     * From here each flag is one bit, rising from 256 (bit 8) for this field to 8388608 (bit 23)
     * for the last.
     */
    boolean isExtendedDispOutSupport = false;
    boolean isEquipMalfunDetSupported = false;
    boolean isSignalProIrregularSupported = false;
    boolean isInadequateSigDetSupported = false;
    boolean isPoorSignalDetSupported = false;
    boolean isLowPerfusionDetSupported = false;
    boolean isErraticSignalDetSupported = false;
    boolean isNonpulsatileSignalSupported = false;
    boolean isQuestionablePulseSupported = false;
    boolean isSigAnalOngoingSupported = false;
    boolean isSensorInterfereSupported = false;
    boolean isSensorUnconnectedSupported = false;
    boolean isUnknownSensorConnecSupported = false;
    boolean isSensorDisplacedSupported = false;
    boolean isSensorMalfunctionSupported = false;
    boolean isSensorDisconnectedSupported = false;

    GGPulseOximeterDeviceAndSensorStatus(int value){
        parse(value);
    }

    public void parse(int value){

        // Bit 0 is tested with > 0 and every higher bit with > 1; each higher mask is a power of
        // two of at least 2, so both forms are true exactly when the bit is set.
        rfu0 = (value & 1)>0;
        rfu1 = (value& 2) > 1;
        rfu2 = (value& 4) > 1;
        rfu3 = (value& 8) > 1;
        rfu4 = (value& 16) > 1;
        rfu5 = (value& 32) > 1;
        rfu6 = (value& 64) > 1;
        rfu7 = (value& 128) > 1;
        // Example: 768 (0x300) has bits 8 and 9 set, so this flag and the next become true while
        // every other flag stays false.
        isExtendedDispOutSupport = (value& 256) > 1;
        isEquipMalfunDetSupported = (value& 512) > 1;
        isSignalProIrregularSupported = (value& 1024) > 1;
        isInadequateSigDetSupported = (value& 2048) > 1;
        isPoorSignalDetSupported = (value& 4096) > 1;
        isLowPerfusionDetSupported = (value& 8192) > 1;
        isErraticSignalDetSupported = (value& 16384) > 1;
        isNonpulsatileSignalSupported = (value& 32768) > 1;
        isQuestionablePulseSupported = (value& 65536) > 1;
        isSigAnalOngoingSupported = (value& 131072) > 1;
        isSensorInterfereSupported = (value& 262144) > 1;
        isSensorUnconnectedSupported = (value& 524288) > 1;
        isUnknownSensorConnecSupported = (value& 1048576) > 1;
        isSensorDisplacedSupported = (value& 2097152) > 1;
        isSensorMalfunctionSupported = (value& 4194304) > 1;
        // Bit 23 is the highest bit read; a UINT24 value fits below it, and any higher bits of the
        // int are ignored.
        isSensorDisconnectedSupported = (value& 8388608) > 1;
    }
    public static final Creator CREATOR = new Creator() {
        public GGPulseOximeterDeviceAndSensorStatus createFromParcel(Parcel in) {
            return new GGPulseOximeterDeviceAndSensorStatus(in);
        }

        public GGPulseOximeterDeviceAndSensorStatus[] newArray(int size) {
            return new GGPulseOximeterDeviceAndSensorStatus[size];
        }
    };
    /**
     * Reads 24 ints in the order writeToParcel writes them; only 1 gives true, and any other value
     * gives false.
     */
    public GGPulseOximeterDeviceAndSensorStatus(Parcel in){

        rfu0 =in.readInt()==1?true:false;
        rfu1 =in.readInt()==1?true:false;
        rfu2 = in.readInt()==1?true:false;
        rfu3= in.readInt()==1?true:false;
        rfu4=in.readInt()==1?true:false;
        rfu5=in.readInt()==1?true:false;
        rfu6=in.readInt()==1?true:false;
        rfu7=in.readInt()==1?true:false;
        isExtendedDispOutSupport=in.readInt()==1?true:false;
        isEquipMalfunDetSupported=in.readInt()==1?true:false;
        isSignalProIrregularSupported=in.readInt()==1?true:false;
        isInadequateSigDetSupported =in.readInt()==1?true:false;
        isPoorSignalDetSupported=in.readInt()==1?true:false;
        isLowPerfusionDetSupported=in.readInt()==1?true:false;
        isErraticSignalDetSupported=in.readInt()==1?true:false;
        isNonpulsatileSignalSupported =in.readInt()==1?true:false;
        isQuestionablePulseSupported=in.readInt()==1?true:false;
        isSigAnalOngoingSupported=in.readInt()==1?true:false;
        isSensorInterfereSupported =in.readInt()==1?true:false;
        isSensorUnconnectedSupported =in.readInt()==1?true:false;
        isUnknownSensorConnecSupported =in.readInt()==1?true:false;
        isSensorDisplacedSupported=in.readInt()==1?true:false;
        isSensorMalfunctionSupported =in.readInt()==1?true:false;
        isSensorDisconnectedSupported =in.readInt()==1?true:false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes 1 or 0 for each flag, rfu0 first and the bit-23 flag last.
        dest.writeInt(rfu0?1:0);
        dest.writeInt(rfu1?1:0);
        dest.writeInt(rfu2?1:0);
        dest.writeInt(rfu3?1:0);
        dest.writeInt(rfu4?1:0);
        dest.writeInt(rfu5?1:0);
        dest.writeInt(rfu6?1:0);
        dest.writeInt(rfu7?1:0);
        dest.writeInt(isExtendedDispOutSupport?1:0);
        dest.writeInt(isEquipMalfunDetSupported?1:0);
        dest.writeInt(isSignalProIrregularSupported?1:0);
        dest.writeInt(isInadequateSigDetSupported?1:0);
        dest.writeInt(isPoorSignalDetSupported?1:0);
        dest.writeInt(isLowPerfusionDetSupported?1:0);
        dest.writeInt(isErraticSignalDetSupported?1:0);
        dest.writeInt(isNonpulsatileSignalSupported?1:0);
        dest.writeInt(isQuestionablePulseSupported?1:0);
        dest.writeInt(isSigAnalOngoingSupported?1:0);
        dest.writeInt(isSensorInterfereSupported?1:0);
        dest.writeInt(isSensorUnconnectedSupported?1:0);
        dest.writeInt(isUnknownSensorConnecSupported?1:0);
        dest.writeInt(isSensorDisplacedSupported?1:0);
        dest.writeInt(isSensorMalfunctionSupported?1:0);
        dest.writeInt(isSensorDisconnectedSupported?1:0);
    }
    @Override
    public int describeContents() {
        // No special contents are reported.
        return 0;
    }
}
