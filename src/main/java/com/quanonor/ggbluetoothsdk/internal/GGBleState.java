/*
 * Connection states of a BLE link, each with an int code; fromValue maps a code back and treats
 * any unknown code as disconnected.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGBleState {
    GG_BLE_DISCONNECTED(0),
    GG_BLE_CONNECTING(1),
    GG_BLE_CONNECTED(2);

    public final int value;
    GGBleState(final int i) {
        value = i;
    }

    public static GGBleState fromValue(int rawValue) {
        for (GGBleState state : GGBleState.values()) {
            if (state.value == rawValue) {
                return state;
            }
        }
        return GGBleState.GG_BLE_DISCONNECTED;
    }
}
