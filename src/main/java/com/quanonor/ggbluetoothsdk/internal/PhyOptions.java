/*
 * Coded-PHY option codes, numbered like Android's BluetoothDevice PHY_OPTION constants.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum PhyOptions {
    NO_PREFERRED(0x0000),
    S2(0x0001),
    S8(0x0002);

    public final int value;

    PhyOptions(int value) {
        this.value = value;
    }
}
