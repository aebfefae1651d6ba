/*
 * Converts the Bluetooth SDK's device, body-metric and blood-pressure models into the plugin's
 * entry and detail models, and turns objects into Capacitor JSObject output by round-tripping them
 * through Gson JSON. Enum values are mapped to fixed strings (unit, protocol, Wi-Fi state), and
 * unit strings are mapped back to enums, with unmatched values falling to a default. Each
 * conversion catches any exception, logs it at debug level and returns null, or an empty list, so
 * callers must check the result. The object keeps no state between calls, and each JSON call
 * builds its own Gson instance.
 */
package com.quanonor.plugin.bluetooth.helper

import android.util.Log

import com.getcapacitor.JSObject
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState
import com.quanonor.ggbluetoothsdk.external.enums.GGWeighingScaleDisplayDetail
import com.quanonor.ggbluetoothsdk.external.enums.GGWifiState
import com.quanonor.ggbluetoothsdk.external.enums.WeightUnit
import com.quanonor.ggbluetoothsdk.external.models.GGIBloodPressureInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIBodyMetricsInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo
import com.quanonor.plugin.bluetooth.enum_.BodyMetrics
import com.quanonor.plugin.bluetooth.model.GGBPMEntry
import com.quanonor.plugin.bluetooth.model.GGDeviceDetail
import com.quanonor.plugin.bluetooth.model.GGEntry

import org.json.JSONObject

object CommonHelper {
    private const val TAG = "CommonHelper"

    /**
     * Parses a JSON string into an instance of the given class; malformed JSON or a shape that
     * does not fit the class is logged and gives null.
     */
    fun <T> convertToObject(data: String, className: Class<T>): T? {
        try {
            val gson = GsonBuilder().create()
            return gson.fromJson(data, className)
        } catch (e: Exception) {
            Log.d(TAG, "Error converting JSON to object: ${e.message}", e)
        }
        return null
    }

    /**
     * Serializes with Gson, then reparses the text as a JSONObject, so only data that serializes
     * to a JSON object survives. A list, a bare number or string, or null (which Gson writes as
     * "null") makes the JSONObject constructor throw, and the result is null.
     */
    private fun convertObjectToOutput(data: Any?): Any? {
        try {
            val gson = Gson()
            val json = gson.toJson(data)
            return JSObject.fromJSONObject(JSONObject(json))
        } catch (e: Exception) {
            Log.d(TAG, "Error converting object to JSON output: ${e.message}", e)
        }
        return null
    }

    /**
     * Names not found in BodyMetrics are skipped silently. Input order and duplicates are
     * kept, and any exception yields an empty list.
     */
    fun convertStringToPreference(metrics: List<String>): ArrayList<GGWeighingScaleDisplayDetail> {
        val listOfPreference = arrayListOf<GGWeighingScaleDisplayDetail>()
        try {
            metrics.forEach { metricName ->
                BodyMetrics[metricName]?.let {
                    listOfPreference.add(it)
                }
            }
            return listOfPreference
        } catch (e: Exception) {
            Log.d(TAG, "Error converting string to preference: ${e.message}", e)
        }
        // Reached only after an exception, so any partly filled list is dropped rather than
        // returned.
        return arrayListOf()
    }

    /**
     * Wraps the converted data under the key "value". A failed inner conversion does not make this
     * return null: the wrapper is still returned, with null passed as the value.
     */
    fun convertToOutput(data: Any?): JSObject? {
        try {
            val jsObject = JSObject()
            jsObject.put("value", convertObjectToOutput(data))
            return jsObject
        } catch (e: Exception) {
            Log.d(TAG, "Error converting to output data: ${e.message}", e)
            return null
        }
    }

    /**
     * WEIGHT_UNKNOWN and any other unmatched unit fall back to "lb". As a result, getWeightUnit
     * gets WEIGHT_POUNDS back for them, not WEIGHT_UNKNOWN.
     */
    private fun getUnitType(unit: WeightUnit): String {
        return when (unit) {
            WeightUnit.WEIGHT_KILOGRAMS -> "kg"
            WeightUnit.WEIGHT_POUNDS -> "lb"
            WeightUnit.WEIGHT_LB_OZ -> "lb_oz"
            else -> "lb"
        }
    }

    /**
     * Any protocol other than these three gives an empty string, not null.
     */
    private fun getProtocolType(ggProtocolType: GGDeviceProtocolType): String {
        return when (ggProtocolType) {
            GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A3 -> "A3"
            GGDeviceProtocolType.GG_DEVICE_PROTOCOL_R4 -> "R4"
            GGDeviceProtocolType.GG_DEVICE_PROTOCOL_A6 -> "A6"
            else -> ""
        }
    }

    fun convertToEntry(
        ggDeviceInfo: GGIDeviceInfo,
        ggBodyMetric: GGIBodyMetricsInfo
    ): GGEntry? {
        try {
            // The !! makes a null bmi throw here, and the catch below then turns the whole entry
            // into null.
            var bmi: Number? = ggBodyMetric.bmi
            // NaN and infinite values become 0.0 in the entry, because the default Gson used by
            // convertObjectToOutput refuses to serialize them.
            if (bmi!!.toFloat().isInfinite() || bmi.toFloat().isNaN()) {
                bmi = null
            }

            // toInt truncates: a bmr of 1523.8 becomes 1523. The SDK timestamp is scaled by 1000,
            // so 1700000000 becomes 1700000000000. Weight always comes from weightInLbs, whatever
            // the unit is, and the same broadcastId fills both broadcast fields.
            return GGEntry(
                bmi = bmi ?: 0.0,
                bmr = ggBodyMetric.bmr.toInt(),
                bodyFat = ggBodyMetric.bodyFatPercent,
                water = ggBodyMetric.bodyWaterPercent,
                boneMass = ggBodyMetric.boneMass,
                metabolicAge = ggBodyMetric.metabolicAge,
                muscleMass = ggBodyMetric.musclePercent,
                proteinPercent = ggBodyMetric.protein,
                skeletalMusclePercent = ggBodyMetric.skeletalMuscle,
                subcutaneousFatPercent = ggBodyMetric.subcutaneousFat,
                unit = getUnitType(ggBodyMetric.unit),
                visceralFatLevel = ggBodyMetric.visceralFat.toInt(),
                weight = ggBodyMetric.weightInLbs,
                weightInKg = ggBodyMetric.weightInKg,
                date = ggBodyMetric.timeStamp * 1000,
                impedance = ggBodyMetric.impedance,
                pulse = ggBodyMetric.heartRate,
                broadcastId = ggDeviceInfo.broadcastId,
                broadcastIdString = ggDeviceInfo.broadcastId,
                protocolType = getProtocolType(ggDeviceInfo.protocolType),
                operationType = "create",
                deviceName = ggDeviceInfo.deviceName,
            )
        } catch (e: Exception) {
            Log.d(TAG, "Error converting to entry: ${e.message}", e)
        }
        return null
    }

    fun convertToBPMEntry(
        ggDeviceInfo: GGIDeviceInfo,
        bloodPressureInfo: GGIBloodPressureInfo,
    ): GGBPMEntry? {
        try {
            // Uses the same times-1000 timestamp scaling and the same duplicated broadcastId as
            // convertToEntry. Each reading is tagged with operationType "create".
            return GGBPMEntry(
                systolic = bloodPressureInfo.systolicValue,
                diastolic = bloodPressureInfo.diastolicValue,
                pulse = bloodPressureInfo.pulseRate,
                date = bloodPressureInfo.timeStamp * 1000,
                operationType = "create",
                broadcastId = ggDeviceInfo.broadcastId,
                broadcastIdString = ggDeviceInfo.broadcastId,
                protocolType = getProtocolType(ggDeviceInfo.protocolType),
                userNumber = bloodPressureInfo.user,
                meanPressure = bloodPressureInfo.meanPressureValue,
            )
        } catch (e: Exception) {
            Log.d(TAG, "Error converting to BPM entry: ${e.message}", e)
        }
        return null
    }

    fun convertToDeviceDetail(ggDeviceInfo: GGIDeviceInfo): GGDeviceDetail? {
        try {
            // broadcastId fills broadcastId, broadcastIdString and identifier alike. Each boolean
            // is true only for the exact CONNECTED or ON state, so unset or any other state reads
            // as false.
            return GGDeviceDetail(
                systemID = ggDeviceInfo.systemID,
                manufacturerName = ggDeviceInfo.manufacturerName,
                modelNumber = ggDeviceInfo.modelNumber,
                serialNumber = ggDeviceInfo.serialNumber,
                softwareRevision = ggDeviceInfo.softwareRevision,
                hardwareRevision = ggDeviceInfo.hardwareRevision,
                firmwareRevision = ggDeviceInfo.firmwareRevision,
                deviceName = ggDeviceInfo.deviceName,
                broadcastId = ggDeviceInfo.broadcastId,
                broadcastIdString = ggDeviceInfo.broadcastId,
                password = ggDeviceInfo.password,
                macAddress = ggDeviceInfo.macAddress,
                wifiMacAddress = ggDeviceInfo.wifiMacAddress,
                identifier = ggDeviceInfo.broadcastId,
                protocolType = getProtocolType(ggDeviceInfo.protocolType),
                isWifiConfigured = ggDeviceInfo.wifiSetupState == GGWifiState.GG_WIFI_STATE_CONNECTED,
                sessionImpedanceSwitchState = ggDeviceInfo.sessionImpedanceMeasurementState == GGSwitchState.GG_SWITCH_STATE_ON,
                impedanceSwitchState = ggDeviceInfo.impedanceMeasurementState == GGSwitchState.GG_SWITCH_STATE_ON,
                startAnimationState = ggDeviceInfo.startAnimationState == GGSwitchState.GG_SWITCH_STATE_ON,
                endAnimationState = ggDeviceInfo.endAnimationState == GGSwitchState.GG_SWITCH_STATE_ON,
                batteryLevel = ggDeviceInfo.batteryLevel,
            )
        } catch (e: Exception) {
            Log.d(TAG, "Error converting to device detail: ${e.message}", e)
        }
        return null
    }

    /**
     * Inverse of getUnitType, matched exactly and case-sensitively: "KG" or "" gives
     * WEIGHT_UNKNOWN.
     */
    fun getWeightUnit(unitString: String): WeightUnit {
        return when (unitString) {
            "kg" -> WeightUnit.WEIGHT_KILOGRAMS
            "lb" -> WeightUnit.WEIGHT_POUNDS
            "lb_oz" -> WeightUnit.WEIGHT_LB_OZ
            else -> WeightUnit.WEIGHT_UNKNOWN
        }
    }

    /**
     * Returns each matched constant's own name as text. Any other state, including an unset one,
     * becomes "GG_WIFI_STATE_UNSET".
     */
    fun getWifiState(wifiState: GGWifiState): String {
        return when (wifiState) {
            GGWifiState.GG_WIFI_STATE_CANCELLED -> "GG_WIFI_STATE_CANCELLED"
            GGWifiState.GG_WIFI_STATE_CONNECTED -> "GG_WIFI_STATE_CONNECTED"
            GGWifiState.GG_WIFI_STATE_NOT_CONNECTED -> "GG_WIFI_STATE_NOT_CONNECTED"
            GGWifiState.GG_WIFI_STATE_DISCONNECTED -> "GG_WIFI_STATE_DISCONNECTED"
            else -> "GG_WIFI_STATE_UNSET"
        }
    }
}
