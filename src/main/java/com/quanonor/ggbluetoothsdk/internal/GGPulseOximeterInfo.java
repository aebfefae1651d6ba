/*
 * Keeps the latest pulse oximeter reading and fills it from a little-endian notification payload.
 * parseData reads a flags byte, then SpO2 and PR as UINT16. It then reads the optional groups in a
 * fixed order: the fast pair, the slow pair, measurement status, device and sensor status, and
 * pulse amplitude index. Each optional group is read only when its flag bit is set. Fields persist
 * between calls, so a group absent from a record keeps its earlier value. In a Parcel, the base
 * fields are followed by the data status, the seven numbers and the two status objects, and the
 * Parcel constructor reads them back in that same order.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType;
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType;
import com.quanonor.ggbluetoothsdk.external.models.GGIPulseOximeterInfo;

import java.nio.ByteOrder;

class GGPulseOximeterInfo  extends GGMeasurementInfo
        implements GGIPulseOximeterInfo, Parcelable {

    /**
     * Built from 0, so every flag is false until the first parse.
     */
    protected GGPulseOximeterContinuousDataStatus dataStatus = new
            GGPulseOximeterContinuousDataStatus(0x0);
    protected int spO2 = 0;
    protected int pr = 0;
    protected int spO2Fast = 0;
    protected int prFast = 0;
    protected int spO2Slow = 0;
    protected int prSlow = 0;
    protected float pulseAmplitudeIndex = 0;

    GGPulseOximeterMeasurementStatus measurementStatus = new
            GGPulseOximeterMeasurementStatus(0x0);
    GGPulseOximeterDeviceAndSensorStatus deviceAndSensorStatus = new
            GGPulseOximeterDeviceAndSensorStatus(0x0);

    /**
     * Fixes the type to pulse oximeter, with a timestamp of 0.
     */
    public GGPulseOximeterInfo(){
        super(GGMeasurementType.GG_PULSE_OXIMETER_MEASUREMENT);
    }
    public GGPulseOximeterInfo(Parcel in){
        // Must run first, because writeToParcel writes the base fields before the fields of this
        // class.
        super(in);
        dataStatus = new GGPulseOximeterContinuousDataStatus(in);
        spO2 = in.readInt();
        pr = in.readInt();
        spO2Fast = in.readInt();
        prFast = in.readInt();
        spO2Slow = in.readInt();
        prSlow = in.readInt();
        pulseAmplitudeIndex = in.readFloat();
        measurementStatus = new GGPulseOximeterMeasurementStatus(in);
        deviceAndSensorStatus = new GGPulseOximeterDeviceAndSensorStatus(in);
    }

    public int getSPO2() {
        return spO2;
    }

    public int getPR() {
        return pr;
    }

    /**
     * Get pulseAmplitudeIndex
     * @return pulse amplitude index
     */
    public float getPulseAmplitudeIndex() {
        return pulseAmplitudeIndex;
    }

    /**
     * Populate the data in this class from byte array
     * @param data the source byte array
     * @return GGResultType
     */
    public GGResultType parseData(byte[] data) {
        // A null or empty payload returns GG_FAIL and leaves every field unchanged.
        if (data == null || data.length == 0) return GGResultType.GG_FAIL;
        try {
            // The parser advances its own offset on each read
            final BluetoothBytesParser parser =
                    new BluetoothBytesParser(data, ByteOrder.LITTLE_ENDIAN);
            // The first byte selects which optional groups follow; it is parsed before any of them
            // are read.
            final int flags = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT8);
            dataStatus.parse(flags);
            int val = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
            // A reading of 0x07FF leaves the previous value in place. Values are stored as raw
            // UINT16 readings.
            if(val!=0x07FF)spO2 = val;
            val = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
            // 0x07FF is skipped for PR in the same way as for SpO2.
            if(val!=0x07FF)pr = val;
            // Example: with flags 0x01, the fast pair sits at bytes 5 to 8, after the flags at
            // byte 0, SpO2 at bytes 1 to 2 and PR at bytes 3 to 4, so the record is at least 9
            // bytes long.
            if(dataStatus.isSpO2PrFastPresent) {
                spO2Fast = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
                prFast = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
            }
            if(dataStatus.isSpO2PrSlowPresent) {
                spO2Slow = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
                prSlow = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
            }
            if(dataStatus.isMeasurementStatusPresent) {
                final int status = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT16);
                measurementStatus.parse(status);
            }
            if(dataStatus.isDeviceAndSensorStatusPresent) {
                // Three bytes are read here, matching the 24 bits that deviceAndSensorStatus
                // decodes.
                int deviceStatus = parser.getIntValue(BluetoothBytesParser.FORMAT_UINT24);
                deviceAndSensorStatus.parse(deviceStatus);
            }
            if(dataStatus.isPulseAmplitudeIndexPresent) {
                // The SFLOAT is a two-byte value converted to a float.
                pulseAmplitudeIndex = parser.getFloatValue(BluetoothBytesParser.FORMAT_SFLOAT);
            }
            return GGResultType.GG_OK;
        } catch (Exception ex) {
            ex.printStackTrace();
            return GGResultType.GG_FAIL;
        }
    }
    /**
     * The write order must match the Parcel constructor field for field.
     */
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dataStatus.writeToParcel(dest, flags);
        dest.writeInt(spO2);
        dest.writeInt(pr);
        dest.writeInt(spO2Fast);
        dest.writeInt(prFast);
        dest.writeInt(spO2Slow);
        dest.writeInt(prSlow);
        dest.writeFloat(pulseAmplitudeIndex);
        measurementStatus.writeToParcel(dest, flags);
        deviceAndSensorStatus.writeToParcel(dest, flags);
    }

    public static final Creator CREATOR = new Creator() {
        public GGPulseOximeterInfo createFromParcel(Parcel in) {
            return new GGPulseOximeterInfo(in);
        }

        public GGPulseOximeterInfo[] newArray(int size) {
            return new GGPulseOximeterInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // Logs under the base class tag and reports no special contents.
        Logger.i("GGMeasurementInfo", "MeasurementType:" + measurementType.toString());
        return 0;
    }
}
