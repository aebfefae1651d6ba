/*
 * Holds two ranges in one enum: connection states use 0–3 and adapter power states use 0x10–0x13.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGBluetoothAdapterState {
    /* connection states */
    GG_BLUETOOTH_ADAPTER_DISCONNECTED(0),
    GG_BLUETOOTH_ADAPTER_CONNECTING(1),
    GG_BLUETOOTH_ADAPTER_CONNECTED(2),
    GG_BLUETOOTH_ADAPTER_DISCONNECTING(3),
    /* adapter power states */
    GG_BLUETOOTH_ADAPTER_OFF(0x10),
    GG_BLUETOOTH_ADAPTER_TURNING_ON(0x11),
    GG_BLUETOOTH_ADAPTER_ON(0x12),
    GG_BLUETOOTH_ADAPTER_TURNING_OFF(0x13);

    public final int value;

    GGBluetoothAdapterState(int value) {
        this.value = value;
    }

    /**
     * The fallback is the DISCONNECTED constant, which is also value 0. An unknown value such as
     * 0x14 therefore reads as a disconnected connection state, not as a power state.
     */
    public static GGBluetoothAdapterState fromValue(int value) {
        for (GGBluetoothAdapterState item : GGBluetoothAdapterState.values()) {
            if (item.value == value) {
                return item;
            }
        }
        return GG_BLUETOOTH_ADAPTER_DISCONNECTED;
    }
}
