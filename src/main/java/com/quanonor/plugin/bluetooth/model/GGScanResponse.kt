package com.quanonor.plugin.bluetooth.model

import com.quanonor.plugin.bluetooth.enum_.ScanResponseType

/**
 * Represents a response related to scanning within the plugin.
 * @param type The type of the scan response.
 * @param data The associated data for the scan response.
 */
internal data class GGScanResponse(val type: ScanResponseType, val data: Any) {}
