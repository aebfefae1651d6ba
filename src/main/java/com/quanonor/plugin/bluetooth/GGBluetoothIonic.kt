/*
 * Returns the given string unchanged after logging it at info level under the Echo tag.
 */
package com.quanonor.plugin.bluetooth

import android.util.Log

class GGBluetoothIonic {

    fun echo(value: String): String {
        Log.i("Echo", value)
        return value
    }

}
