/*
 * Numbers each SDK workflow 0 to 11 and keeps 0xff for unset; fromValue turns a stored code back
 * into its constant.
 */
package com.quanonor.ggbluetoothsdk.internal;

enum GGWorkflow {
    GG_WORKFLOW_UNSET(0xff),
    GG_WORKFLOW_SCAN_DEVICE(0),
    GG_WORKFLOW_GET_USER_LIST_WITH_IMPEDANCE(1),
    GG_WORKFLOW_ADD_USER(2),
    GG_WORKFLOW_SET_IMPEDANCE(3),
    GG_WORKFLOW_SET_ANIMATION_STATE(4),
    GG_WORKFLOW_GET_USER_LIST_ON_CONNECT(5),
    GG_WORKFLOW_GET_WIFI_LIST(6),
    GG_WORKFLOW_CONFIGURE_WIFI(7),
    GG_WORKFLOW_A6_BIND(8),
    GG_WORKFLOW_A6_UNBIND(9),
    GG_WORKFLOW_FIRMWARE_RESET(10),
    GG_WORKFLOW_DELETE_USER(11);

    public final int value;

    GGWorkflow(int value) {
        this.value = value;
    }

    /**
     * Linear scan over all constants; any code outside the table maps to GG_WORKFLOW_UNSET.
     */
    public static GGWorkflow fromValue(int value) {
        for (GGWorkflow type : GGWorkflow.values()) {
            if (type.value == value) return type;
        }
        return GG_WORKFLOW_UNSET;
    }
}
