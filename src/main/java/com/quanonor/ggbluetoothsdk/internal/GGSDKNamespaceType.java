/*
 * Pairs each namespace constant with a fixed string and looks constants up by that string.
 * fromValue uses exact, case-sensitive equality, so a string that differs in case or whitespace,
 * or a null argument, falls back to GG_SDK_NAMESPACE_UNSET.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGSDKNamespaceType {
    GG_SDK_NAMESPACE_UNSET("") ,
    GG_SDK_NAMESPACE_WEIGHT_GURUS("a7b3f494990146d083530e3e1befa290"
            + "7fd256ce2a2840d49a1a979193fd7c83"),
    GG_SDK_NAMESPACE_BALANCE_HEALTH("ec670222a28f41a9bb52eb8e16750318"
            + "384cafa405cd46978e2f20486284bcd7"),
    GG_SDK_NAMESPACE_SMART_BABY("226eacbf2c93407da9e6768e009cdbeb"
            + "462f4d96feed4de1aa2fbad778ab9815"),
    GG_SDK_NAMESPACE_RPM("9ee29d74c441464fafc64138fa0552c9"
            + "83d9b6592b4f4e3892645ba6ed4c7db3");

    public final String value;

    private GGSDKNamespaceType(String v) {
        value = v;
    }

    public static GGSDKNamespaceType fromValue(String v) {
        for (GGSDKNamespaceType type : values()) {
            if (type.value.equals(v)) {
                return type;
            }
        }
        return GG_SDK_NAMESPACE_UNSET;
    }
}
