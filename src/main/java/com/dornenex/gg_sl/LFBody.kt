/*
 * Declares one static native function turning a BodyInput into a BodyOutput.
 */
package com.dornenex.gg_sl

object LFBody {

    @JvmStatic
    external fun app_get_body_metrics(bodyInput: BodyInput): BodyOutput
}
