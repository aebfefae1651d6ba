/*
 * Holds one account's profile and settings in mutable fields. Each field has a same-named pair of
 * accessors: the version with an argument sets the field, the version without returns it. Fields
 * start at zero, null, or an UNSET or UNKNOWN constant. None is transient, so all of them are part
 * of the Serializable form. The only logic is in getUpdateTimeStamp, which substitutes the current
 * time when no positive timestamp has been stored.
 */
package com.quanonor.ggbluetoothsdk.external.models;

import com.quanonor.ggbluetoothsdk.external.Utils;
import com.quanonor.ggbluetoothsdk.external.enums.GGGender;
import com.quanonor.ggbluetoothsdk.external.enums.GGGoalType;
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState;
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit;

import java.io.Serializable;

public final class GGAccountInfo implements Serializable
{
    /**
     * The byte-array setters store the caller's array itself, with no copy. Later changes to that
     * array therefore show through accountID() and passwordBytes().
     */
    protected byte[] _accountID = null;
    protected byte[] _passwordBytes = null;
    protected int userNumber = 0;
    protected String _name = null;
    protected int _age = 0;
    protected GGGender _gender = GGGender.GG_GENDER_UNSET;
    protected int _height = 0;
    protected boolean _isAthlete = false;
    protected int _weight = 0;
    protected WeightUnit _unit = WeightUnit.WEIGHT_UNKNOWN;
    protected GGGoalType _goalType = GGGoalType.GG_GOAL_UNSET;
    protected int _targetWeight = 0;
    protected int _maintainWeight = 0;
    protected GGSwitchState _impedanceSwitch = GGSwitchState.GG_SWITCH_STATE_UNSET;
    protected GGSwitchState _othersImpedanceSwitch = GGSwitchState.GG_SWITCH_STATE_UNSET;
    protected int _updateTimeStamp = 0;

    public void accountID(byte[] data) { _accountID = data; }
    public byte[] accountID() { return _accountID; }

    public void passwordBytes(byte[] data) { _passwordBytes = data; }
    public byte[] passwordBytes() { return _passwordBytes; }

    public void userNumber(int value) { userNumber = value; }
    public int userNumber() { return userNumber; }

    public String name() {
        return _name;
    }
    public void name(final String name) {
        _name = name;
    }

    public int age() {
        return _age;
    }
    public void age(final int age) {
        _age = age;
    }

    public GGGender gender() {
        return _gender;
    }
    public void gender(GGGender gender) {
        _gender = gender;
    }

    public int height() {
        return _height;
    }
    public void height(final int height) {
        _height = height;
    }

    public boolean isAthlete() { return _isAthlete; }
    public void isAthlete(final boolean isAthlete) { _isAthlete = isAthlete; }

    public int weight() { return _weight; }
    public void weight(final int weight) { _weight = weight; }

    public void unit(WeightUnit unit) { _unit = unit; }
    public WeightUnit unit() { return _unit; }

    public GGGoalType goalType() {
        return _goalType;
    }
    public void goalType(GGGoalType goalType) {
        _goalType = goalType;
    }

    public int targetWeight() { return _targetWeight; }
    public void targetWeight(final int targetWeight) { _targetWeight = targetWeight; }

    public int maintainWeight() { return _maintainWeight; }
    public void maintainWeight(final int maintainWeight) { _maintainWeight = maintainWeight; }

    public GGSwitchState impedanceSwitch() { return _impedanceSwitch; }
    public void impedanceSwitch(GGSwitchState state) { _impedanceSwitch = state; }

    public GGSwitchState othersImpedanceSwitch() { return _othersImpedanceSwitch; }
    public void othersImpedanceSwitch(GGSwitchState state) { _othersImpedanceSwitch = state; }

    /**
     * Any stored value of zero or below counts as unset. In that case it returns
     * Utils.getUTCTimeInSeconds() narrowed to int, which gives a fresh value on each call. For
     * example, a stored 0 or -5 gives the current time, while a stored 1700 gives 1700.
     */
    public int getUpdateTimeStamp() { return _updateTimeStamp > 0 ? _updateTimeStamp : (int)Utils.getUTCTimeInSeconds(); }
    public void setUpdateTimeStamp(final int updateTimeStamp) { _updateTimeStamp = updateTimeStamp; }

    /**
     * Defers to Object.toString, so the output shows the class name and hash code, not the field
     * values.
     */
    @Override
    public String toString()
    {
        return super.toString();
    }
}
