/*
 * Holds a measurement's type and a timestamp in milliseconds, and carries both through an Android
 * Parcel. The timestamp is 0 until setTimeStamp is called. The Parcel constructor reads the type
 * as an int and then the timestamp as a long, which is the order writeToParcel writes them.
 * Subclasses must call super(in) before reading their own fields.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType;
import com.quanonor.ggbluetoothsdk.external.models.GGIMeasurementInfo;

public class GGMeasurementInfo implements GGIMeasurementInfo, Parcelable {

	protected GGMeasurementType measurementType;
	protected long timeStamp;

	/**
	 * Used by subclasses to fix the type; the timestamp starts at 0.
	 */
	protected GGMeasurementInfo(GGMeasurementType type){
		measurementType = type;
		timeStamp = 0;
	}
	public GGMeasurementType getMeasurementType(){
		return measurementType;
	}

	public void setTimeStamp(long msec){
		timeStamp = msec;
	}

	public long getTimeStamp() {
		return timeStamp;
	}

	/**
	 * Reads the two fields in the same order writeToParcel writes them.
	 */
	public GGMeasurementInfo(Parcel in){
		measurementType = GGMeasurementType.fromValue(in.readInt());
		timeStamp = in.readLong();
	}

	public static final Creator CREATOR = new Creator() {
		public GGMeasurementInfo createFromParcel(Parcel in) {
			return new GGMeasurementInfo(in);
		}

		public GGMeasurementInfo[] newArray(int size) {
			return new GGMeasurementInfo[size];
		}
	};

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(measurementType.value);
		dest.writeLong(timeStamp);
	}

	@Override
	public int describeContents() {
		// Logs the type on each call and always reports no special contents.
		Logger.i("GGMeasurementInfo", "MeasurementType:" + measurementType.toString());
		return 0;
	}

}
