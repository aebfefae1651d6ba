/*
 * Applies the setting to the device's config, then suspends for one second before returning to the
 * caller.
 */
package com.quanonor.plugin.bluetooth.helper

import com.quanonor.plugin.bluetooth.model.GGBTSetting
import com.quanonor.plugin.bluetooth.model.GGDevice
import kotlinx.coroutines.delay

internal suspend fun updateDeviceConfigThenWait(setting: GGBTSetting, ggDevice: GGDevice) {
    GGBluetoothSDKHelper.updateDeviceConfig(setting, ggDevice)
    delay(1000)
}
