/*
 * Wraps Android's BluetoothDevice bond constants. fromValue scans the three constants and returns
 * NONE for any other value, so an unrecognised bond code reads as not bonded.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

import android.bluetooth.BluetoothDevice;

public enum BondState {
    NONE(BluetoothDevice.BOND_NONE),
    BONDING(BluetoothDevice.BOND_BONDING),
    BONDED(BluetoothDevice.BOND_BONDED);

    public final int value;

    BondState(int value) {
        this.value = value;
    }

    public static BondState fromValue(int value) {
        for (BondState item : BondState.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return NONE;
    }
}
