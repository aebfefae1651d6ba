package com.quanonor.ggbluetoothsdk.external.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.internal.Logger;

/**
 * This class encapsulates Wifi information stored on devices.
 */
public class GGWifiInfo implements Parcelable
{
	private String macAddress = null;
	private String ssid = null;
	private int rssi = 0;
	private String password = (char) 0 + "";

	/**
	 * Gets the MAC address of the Wifi AP.
	 * @return MAC address of the Wifi AP.
	 */
	public String getMACAddress() {return macAddress;}

	/**
	 * Sets the MAC address of the Wifi AP.
	 * @param macAddress MAC address of the Wifi AP.
	 */
	public void setMACAddress(String macAddress) {this.macAddress = macAddress;}

	/**
	 * Gets The SSID of the Wifi AP.
	 * @return The SSID of the Wifi AP.
	 */
	public String getSSID()
	{
		if (ssid != null)
			return ssid;
		else
			return "";
	}

	/**
	 * Sets The SSID of the Wifi AP.
	 * @param ssid The SSID of the Wifi AP.
	 */
	public void setSSID(String ssid) {this.ssid = ssid;}

	/**
	 * Gets the RSSI of the Wifi AP.
	 * @return The RSSI of the Wifi AP.
	 */
	public int getRSSI()
	{
		return rssi;
	}

	/**
	 * Sets the RSSI of the Wifi AP.
	 * @param rssi The RSSI of the Wifi AP.
	 */
	public void setRSSI(int rssi)
	{
		this.rssi = rssi;
	}

	/**
	 * Gets the password of the Wifi AP.
	 * @return The password of the Wifi AP.
	 */
	public String getPassword() {return password;}

	/**
	 * Sets the password of the Wifi AP.
	 * @param password The password of the Wifi AP.
	 */
	public void setPassword(String password) {this.password = password;}

	public GGWifiInfo(){}

	public GGWifiInfo(Parcel in) {
		macAddress = in.readString();
		ssid = in.readString();
		rssi = in.readInt();
		password = in.readString();
	}

	@Override
	public int describeContents() {
		Logger.i("GGWifiInfo", "MAC:" + macAddress + ";SSID:" + ssid + ";RSSI:" + String.valueOf(rssi) + ";Password:***");

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(macAddress);
		dest.writeString(ssid);
		dest.writeInt(rssi);
		dest.writeString(password);
	}

	@Override
	public String toString() {
		String str = "MAC:" + macAddress + ";SSID:" + ssid + ";RSSI:" + String.valueOf(rssi) + ";Password:" + password;
		Logger.i("GGWifiInfo", "MAC:" + macAddress + ";SSID:" + ssid + ";RSSI:" + String.valueOf(rssi) + ";Password:***");
		return str;
	}

	public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
		public GGWifiInfo createFromParcel( Parcel in )
		{
			return new GGWifiInfo( in );
		}

		public GGWifiInfo[] newArray( int size )
		{
			return new GGWifiInfo[ size ];
		}
	};
}
