/*
 * Identifies device protocols by string name rather than by number.
 */
package com.quanonor.ggbluetoothsdk.external.enums;

public enum GGDeviceProtocolType {
    GG_DEVICE_PROTOCOL_UNSET(""),
    GG_DEVICE_PROTOCOL_OPEN("OPEN"),
    GG_DEVICE_PROTOCOL_A3("A3"),
    GG_DEVICE_PROTOCOL_A6("A6"),
    GG_DEVICE_PROTOCOL_R4("R4"),
    GG_DEVICE_PROTOCOL_TK_BGM("TK_BGM");

    public final String value;

    GGDeviceProtocolType(String value) {
        this.value = value;
    }

    /**
     * Matching uses equals on the stored string, so it is case-sensitive: "a3" returns UNSET. A
     * null argument returns UNSET without throwing.
     */
    public static GGDeviceProtocolType fromValue(String value) {
        for (GGDeviceProtocolType item : GGDeviceProtocolType.values()) {
            if (item.value.equals(value)) {
                return item;
            }
        }
        return GG_DEVICE_PROTOCOL_UNSET;
    }
}
