/*
 * Failure kinds that GGEsptouchHelper passes to onFailure from its provisioning and TCP steps.
 */
package com.quanonor.ggesptouchlib;

public enum GGScanError {
    CANCELLED,
    NO_RESULT,
    TIMEOUT,
    TCP_START_FAIL,
    TCP_SEND_FAIL,
    TCP_BAD_RESPONSE
}
