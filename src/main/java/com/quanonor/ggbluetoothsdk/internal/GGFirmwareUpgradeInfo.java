/*
 * Carries one firmware upgrade progress report: an overall status and percentage, plus the
 * component being upgraded and its own percentage. Instances come either from Builder, which
 * starts each field at an unset or zero default, or from a Parcel, which reads the four values in
 * the order writeToParcel writes them.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.enums.GGFirmwareUpgradeStatus;
import com.quanonor.ggbluetoothsdk.external.models.GGIFirmwareUpgradeInfo;

/** @hide */
class GGFirmwareUpgradeInfo implements Parcelable, GGIFirmwareUpgradeInfo
{

    public static final Creator CREATOR = new Creator()
    {

        @Override
        public GGFirmwareUpgradeInfo createFromParcel(Parcel source)
        {
            return new GGFirmwareUpgradeInfo(source);
        }

        @Override
        public GGFirmwareUpgradeInfo[] newArray(int size)
        {
            return new GGFirmwareUpgradeInfo[size];
        }

    };

    private GGFirmwareUpgradeStatus status;
    private int overallProgressPercentage;
    private GGFirmwareComponentType componentType;
    private int componentProgressPercentage;

    /**
     * Private, so code outside the class builds instances through Builder; values are stored as
     * given, with no range check on either percentage.
     */
    private GGFirmwareUpgradeInfo(GGFirmwareUpgradeStatus status, int overallProgressPercentage, GGFirmwareComponentType componentType, int componentProgressPercentage)
    {
        this.status = status;
        this.overallProgressPercentage = overallProgressPercentage;
        this.componentType = componentType;
        this.componentProgressPercentage = componentProgressPercentage;
    }

    @Override
    public GGFirmwareUpgradeStatus getStatus()
    {
        return this.status;
    }

    @Override
    public int getOverallProgressPercentage()
    {
        return this.overallProgressPercentage;
    }

    public GGFirmwareComponentType getComponentType()
    {
        return this.componentType;
    }

    public int getComponentProgressPercentage()
    {
        return this.componentProgressPercentage;
    }

    /**
     * Reads status, overall percentage, component type and component percentage in that order; an
     * unknown component code becomes GG_FIRMWARE_COMPONENT_UNSET through fromValue.
     */
    public GGFirmwareUpgradeInfo(Parcel parcel)
    {
        this.status = GGFirmwareUpgradeStatus.fromValue(parcel.readInt());
        this.overallProgressPercentage = parcel.readInt();
        this.componentType = GGFirmwareComponentType.fromValue(parcel.readInt());
        this.componentProgressPercentage = parcel.readInt();
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags)
    {
        // Enum fields are written as their int value; the Builder setters accept null, and a null
        // status or component type makes these lines throw NullPointerException.
        parcel.writeInt(this.status.value);
        parcel.writeInt(this.overallProgressPercentage);
        parcel.writeInt(this.componentType.value);
        parcel.writeInt(this.componentProgressPercentage);
    }

    /**
     * Fluent builder: each setter returns the same builder so calls can be chained, and fields
     * never set keep UNSET or 0.
     */
    public static final class Builder
    {

        private GGFirmwareUpgradeStatus status = GGFirmwareUpgradeStatus.GG_FIRMWARE_UPGRADE_UNSET;
        private int overallProgressPercentage = 0;
        private GGFirmwareComponentType componentType = GGFirmwareComponentType.GG_FIRMWARE_COMPONENT_UNSET;
        private int componentProgressPercentage = 0;

        public Builder setStatus(GGFirmwareUpgradeStatus status)
        {
            this.status = status;
            return this;
        }

        public Builder setOverallProgressPercentage(int overallProgressPercentage)
        {
            this.overallProgressPercentage = overallProgressPercentage;
            return this;
        }

        public Builder setComponentType(GGFirmwareComponentType componentType)
        {
            this.componentType = componentType;
            return this;
        }

        public Builder setComponentProgressPercentage(int componentProgressPercentage)
        {
            this.componentProgressPercentage = componentProgressPercentage;
            return this;
        }

        public GGFirmwareUpgradeInfo build()
        {
            // Each call creates a new instance from the current values, so one builder can produce
            // several reports.
            return new GGFirmwareUpgradeInfo(status, overallProgressPercentage, componentType, componentProgressPercentage);
        }
    }
}
