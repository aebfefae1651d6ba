/*
 * Maps wifi-setup field kinds to integer codes 0 to 2, with 0xff for unset.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGWifiSetupFieldType {
    GG_WIFI_SETUP_FIELD_UNSET(0xff),
    GG_WIFI_SETUP_FIELD_SSID(0x00),
    GG_WIFI_SETUP_FIELD_PASSWORD(0x01),
    GG_WIFI_SETUP_FIELD_DOMAIN(0x02);

    public final int value;

    GGWifiSetupFieldType(int value) {
        this.value = value;
    }

    /**
     * Linear scan over all constants, returning the first whose code matches value.
     */
    public static GGWifiSetupFieldType fromValue(int value) {
        for (GGWifiSetupFieldType type : GGWifiSetupFieldType.values()) {
            if (type.value == value) return type;
        }
        return GG_WIFI_SETUP_FIELD_SSID;
    }
}
