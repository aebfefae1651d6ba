/*
 * Carries a UTC time, a time-zone offset and a display type. Instances are made through Builder
 * and passed between Android components as a Parcelable. Builder takes the time either directly or
 * through setUTCTimeFromA3, which adds A3UTCTimeDifference to the given value. writeToParcel and
 * the Parcel constructor must agree on field order: utcTime, display-type code, tzOffset,
 * hexValue. getR4TimeZoneFlag is a static helper that uses no instance state.
 */
package com.quanonor.ggbluetoothsdk.external.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGTimeDisplayType;

public final class GGTimeData implements Parcelable
{
    public static final long A3UTCTimeDifference = 1262304000L;
    /*
     * PRIVATE VARIABLES
     */
    private long utcTime;
    private int tzOffset;
    private GGTimeDisplayType displayType;
    private int hexValue;

    /*
     * PUBLIC METHODS
     */
    public long getUTCTime() {
        return utcTime;
    }
    /**
     * The int field is widened to long on return.
     */
    public long getTZOffset() {
        return tzOffset;
    }
    public GGTimeDisplayType getDisplayType() {
        return displayType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(utcTime);
        // A displayType left unset goes as GG_TIME_DISPLAY_UNSET.
        dest.writeInt(displayType == null ? GGTimeDisplayType.GG_TIME_DISPLAY_UNSET.value : displayType.value);
        dest.writeInt(tzOffset);
        dest.writeInt(hexValue);
    }

    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public GGTimeData createFromParcel(Parcel in) {
            return new GGTimeData(in);
        }

        public GGTimeData[] newArray(int size)
        {
            return new GGTimeData[size];
        }
    };

    /*
     * CONSTRUCTORS
     */
    private GGTimeData(final long utcTime, final int tzOffset, final GGTimeDisplayType displayType) {
        this.utcTime = utcTime;
        this.tzOffset = tzOffset;
        this.displayType = displayType;
        // Built instances always have hexValue 0. Only the Parcel constructor sets other values,
        // and the class reads hexValue only when writing the parcel.
        hexValue = 0;
    }

    public GGTimeData(Parcel in)
    {
        this.utcTime = in.readLong();
        this.displayType = GGTimeDisplayType.fromValue(in.readInt());
        this.tzOffset = in.readInt();
        this.hexValue = in.readInt();
    }

    /*
     * BUILDER
     */
    public static final class Builder
    {
        private long utcTime;
        private int tzOffset;
        private GGTimeDisplayType displayType;

        public GGTimeData.Builder setUTCTime(long utcTime)
        {
            this.utcTime = utcTime;
            return this;
        }
        public GGTimeData.Builder setUTCTimeFromA3(final long utcTime)
        {
            // For example, setUTCTimeFromA3(100) stores 1262304100.
            this.utcTime = utcTime + A3UTCTimeDifference;
            return this;
        }
        public GGTimeData.Builder setTZOffset(int tzOffset)
        {
            this.tzOffset = tzOffset;
            return this;
        }
        public GGTimeData.Builder setDisplayType(GGTimeDisplayType displayType)
        {
            this.displayType = displayType;
            return this;
        }
        public GGTimeData build()
        {
            return new GGTimeData(utcTime, tzOffset, displayType);
        }
    }

    /**
     * Takes the offset from Utils.getR4TimeZone(index) and reduces its magnitude to whole units
     * with integer division by 60. A magnitude above 12 becomes 0. For example, -300 gives 5, then
     * 5 - 0x80 = -123; 330 gives 5, dropping the remainder; and 780 gives 13, which becomes 0.
     */
    public static int getR4TimeZoneFlag(final int index)
    {
        int result = 0;

        int tz = Utils.getR4TimeZone(index);
        final boolean isNegative = tz < 0;
        if (isNegative) {
            tz *= -1;
        }
        result = tz / 60;
        result = result <= 12 ? result : 0;
        // Negative offsets are encoded as the hour count minus 0x80
        result = (isNegative && result != 0) ? (result - 0x80) : result;

        return result;
    }
}
