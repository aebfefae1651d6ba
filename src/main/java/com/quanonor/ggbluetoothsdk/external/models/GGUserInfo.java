/*
 * Mutable user profile covering name, sex, age, height, weight, athlete flag and user type, which
 * can be sent through an Android Parcel. The no-argument constructor starts with GG_SEX_UNSET,
 * zero numbers, no name and GG_USER_GUEST. writeToParcel stores the athlete flag as 1 or 0 and
 * both enums as their value codes, and the Parcel constructor turns those codes back through
 * fromValue.
 */
package com.quanonor.ggbluetoothsdk.external.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.quanonor.ggbluetoothsdk.external.enums.GGSex;
import com.quanonor.ggbluetoothsdk.external.enums.GGUserType;

public final class GGUserInfo implements Parcelable
{
    private String name;
    private GGSex sex;
    private int age;
    private float height;
    private float weight;
    private boolean athlete;
    private GGUserType userType;

    /*
     * PUBLIC METHODS
     */
    public String getName() {
        return this.name;
    }
    public void setName(String name) {
        this.name = name;
    }

    public GGSex getSex() {
        return this.sex;
    }
    public void setSex(GGSex sex) {
        this.sex = sex;
    }

    public int getAge() {
        return this.age;
    }
    public void setAge(int age) {
        this.age = age;
    }

    public float getHeight() {
        return this.height;
    }
    public void setHeight(float height) {
        this.height = height;
    }

    public float getWeight() {
        return this.weight;
    }
    public void setWeight(float weight) {
        this.weight = weight;
    }

    public boolean isAthlete() {
        return this.athlete;
    }
    public void setAthlete(boolean athlete) {
        this.athlete = athlete;
    }

    public GGUserType getUserType() { return this.userType; }
    public void setUserType(GGUserType userType) { this.userType = userType; }

    /*
     * CONSTRUCTORS
     */
    public GGUserInfo() {
        this.name = null;
        this.sex = GGSex.GG_SEX_UNSET;
        this.age = 0;
        this.height = 0f;
        this.weight = 0f;
        this.athlete = false;
        this.userType = GGUserType.GG_USER_GUEST;
    }

    /**
     * Reads in exactly the order writeToParcel writes: name, sex, age, height, weight, athlete,
     * userType. Both sides must change together.
     */
    public GGUserInfo(Parcel in) {
        this.name = in.readString();
        this.sex = GGSex.fromValue(in.readInt());
        this.age = in.readInt();
        this.height = in.readFloat();
        this.weight = in.readFloat();
        // Any stored int other than 1 reads back as false.
        this.athlete = in.readInt() == 1;
        this.userType = GGUserType.fromValue(in.readInt());
    }

    /*
     * IMPLEMENT PARCELABLE
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // name may be null, because Parcel.writeString accepts null and readString then returns
        // null.
        dest.writeString(this.name);
        // sex and userType must be non-null here. A null set through either setter makes this
        // method throw NullPointerException, whereas GGTimeData substitutes UNSET for a null
        // display type.
        dest.writeInt(this.sex.value);
        dest.writeInt(this.age);
        dest.writeFloat(this.height);
        dest.writeFloat(this.weight);
        dest.writeInt(this.athlete ? 1 : 0);
        dest.writeInt(this.userType.value);
    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel and newArray to size typed arrays of
     * them.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator()
    {
        public GGUserInfo createFromParcel(Parcel in) {
            return new GGUserInfo(in);
        }

        public GGUserInfo[] newArray(int size)
        {
            return new GGUserInfo[size];
        }
    };
}
