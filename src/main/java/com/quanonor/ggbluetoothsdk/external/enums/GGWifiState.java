/*
 * Converts Wi-Fi state codes to constants and back. 0xFF and any code without a case map to
 * GG_WIFI_STATE_UNSET. 0x00 means CONNECTED, so a zeroed value reads as connected, not unset. For
 * example, fromValue(0x04) returns UNSET.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGWifiState {
    GG_WIFI_STATE_UNSET(0xFF),
    GG_WIFI_STATE_CONNECTED(0x00),
    GG_WIFI_STATE_NOT_CONNECTED(0x01),
    GG_WIFI_STATE_DISCONNECTED(0x02),
    GG_WIFI_STATE_CANCELLED(0x03);

    public final int value;

    GGWifiState(final int value) {
        this.value = value;
    }

    public static GGWifiState fromValue(final int value) {
        GGWifiState result = GG_WIFI_STATE_UNSET;

        switch (value) {
            case 0x00:
                result = GG_WIFI_STATE_CONNECTED;
                break;

            case 0x01:
                result = GG_WIFI_STATE_NOT_CONNECTED;
                break;

            case 0x02:
                result = GG_WIFI_STATE_DISCONNECTED;
                break;

            case 0x03:
                result = GG_WIFI_STATE_CANCELLED;
                break;

            case 0xFF:
            default:
                result = GG_WIFI_STATE_UNSET;
                break;
        }

        return result;
    }
}
