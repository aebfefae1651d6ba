/*
 * Tracks receipt of a block of data with a known total length and start address. Builder fixes
 * totalLength and startAddress, and neither has a setter afterwards. receivedLength starts at 0
 * and grows through addReceivedLength as pieces arrive. data holds whatever text the caller sets.
 */
package com.quanonor.ggbluetoothsdk.external.models;

public final class GGDeviceLogInfo
{
	private int totalLength;
	private int receivedLength;
	private int startAddress;
	private String data;

	public int getTotalLength()
	{
		return totalLength;
	}

	public void setReceivedLength(int value) { receivedLength = value; }
	public void addReceivedLength(int value) { receivedLength += value; }
	public int getReceivedLength()
	{
		return receivedLength;
	}
	public float getReceivedPercentage()
	{
		// Returns 0 when either length is zero or negative. The division is done in float, so 512
		// of 2048 gives 25.0 without truncation. Nothing caps the result, so receiving more than
		// totalLength gives a value above 100.
		return (receivedLength > 0 && totalLength > 0) ? (receivedLength * 100f / totalLength) : 0f;
	}

	public int getStartAddress()
	{
		return startAddress;
	}

	public void setData(String values)
	{
		data = values;
	}
	public String getData()
	{
		return data;
	}

	private GGDeviceLogInfo(final int totalLength, final int startAddress) {
		this.totalLength = totalLength;
		this.receivedLength = 0;
		this.startAddress = startAddress;
		this.data = null;
	}

	/*
	 * BUILDER
	 */
	public static final class Builder {
		private int totalLength = 0;
		private int startAddress = 0;

		public Builder setTotalLength(int totalLength) {
			this.totalLength = totalLength;
			return this;
		}

		public Builder setStartAddress(int startAddress) {
			this.startAddress = startAddress;
			return this;
		}

		public GGDeviceLogInfo build() {
			return new GGDeviceLogInfo(totalLength, startAddress);
		}
	}
}
