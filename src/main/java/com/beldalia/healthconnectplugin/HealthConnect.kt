package com.beldalia.healthconnectplugin

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

import androidx.activity.result.ActivityResultLauncher
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.BasalMetabolicRateRecord
import androidx.health.connect.client.records.BloodPressureRecord
import androidx.health.connect.client.records.BodyFatRecord
import androidx.health.connect.client.records.BodyWaterMassRecord
import androidx.health.connect.client.records.BoneMassRecord
import androidx.health.connect.client.records.HeightRecord
import androidx.health.connect.client.records.LeanBodyMassRecord
import androidx.health.connect.client.records.Record
import androidx.health.connect.client.records.RestingHeartRateRecord
import androidx.health.connect.client.records.WeightRecord
import androidx.health.connect.client.time.TimeRangeFilter
import androidx.health.connect.client.units.Length
import androidx.health.connect.client.units.Mass
import androidx.health.connect.client.units.Percentage
import androidx.health.connect.client.units.Power
import androidx.health.connect.client.units.Pressure

import com.beldalia.healthconnectplugin.Models.HealthConnectData
import com.beldalia.healthconnectplugin.Models.HealthConnectOptions
import com.beldalia.healthconnectplugin.enums.HealthConnectStatus

import java.time.Instant
import java.time.temporal.ChronoUnit

import kotlin.reflect.KClass

class HealthConnect(private val context: Context) {

    private val TAG = "HealthConnect"

    /**
     * Checks if Google Health Connect is supported on the device.
     * @return `false` if the Health Connect SDK is unavailable; `true` otherwise.
     */
    fun available(): Boolean {
        // Returns true also when the provider needs an update or install. Use isAppInstalled to
        // require a ready SDK.
        val sdkStatus = HealthConnectClient.getSdkStatus(context)
        return sdkStatus != HealthConnectClient.SDK_UNAVAILABLE
    }

    /**
     * Checks if the app is installed and ready to use Health Connect.
     * @return `true` if Health Connect is installed and available; `false` otherwise.
     */
    fun isAppInstalled(): Boolean {
        // Stricter than available(): true only for SDK_AVAILABLE.
        val sdkStatus = HealthConnectClient.getSdkStatus(context)
        return sdkStatus == HealthConnectClient.SDK_AVAILABLE
    }
    /**
     * Checks if the given package is installed on the device.
     *
     * @param packageName The package name of the Health Connect app.
     * @param packageManager The application's PackageManager to check for the package.
     * @return `true` if the package is installed; `false` otherwise.
     */
    fun isHealthConnectInstalled(packageName: String, packageManager: PackageManager): Boolean {
        // Flag 0 asks for basic package info only. Only a missing package yields false; any other
        // exception propagates.
        return try {
            packageManager.getPackageInfo(packageName, 0)
            true // Package found, so it is installed
        } catch (e: PackageManager.NameNotFoundException) {
            false // Package not found, so it is not installed
        }
    }

    /**
     * Maps the SDK status to the plugin's status. Returns null for any status code not listed
     * below.
     */
    fun getStatus(): HealthConnectStatus? {
        val sdkStatus = HealthConnectClient.getSdkStatus(context)
        val packageManager = context.packageManager;
        when (sdkStatus) {
            HealthConnectClient.SDK_UNAVAILABLE -> {
                return HealthConnectStatus.UNAVAILABLE
            }
            // This status alone does not say whether the provider app is absent or outdated. The
            // package lookup decides between UPDATE_REQUIRED and INSTALL_REQUIRED.
            HealthConnectClient.SDK_UNAVAILABLE_PROVIDER_UPDATE_REQUIRED -> {
                val isAppInstalled = isHealthConnectInstalled("com.google.android.apps.healthdata", packageManager)

                return if (isAppInstalled) {
                    HealthConnectStatus.UPDATE_REQUIRED
                } else {
                    HealthConnectStatus.INSTALL_REQUIRED
                }
            }
            HealthConnectClient.SDK_AVAILABLE -> {
                return HealthConnectStatus.INSTALLED
            }
            else -> {
                return null
            }
        }
    }

    /**
     * Requests authorization and checks if necessary permissions are granted.
     * If permissions are missing, it triggers a permission request dialog.
     */
    suspend fun requestAuthorization(
        healthConnectClient: HealthConnectClient,
        permissionOptions: HealthConnectOptions,
        requestPermissions: ActivityResultLauncher<Set<String>>
    ): Boolean {
        val permissions = getPermissions(permissionOptions)
        return requestAndCheckPermissions(healthConnectClient, permissions, requestPermissions)
    }

    /**
     * Revokes all previously granted permissions for the app.
     */
    suspend fun removePermissions(healthConnectClient: HealthConnectClient) {
        // Revokes every Health Connect permission the app holds, not just those requested through
        // getPermissions.
        healthConnectClient.permissionController.revokeAllPermissions()
    }

    /**
     * Saves health data to Health Connect.
     */
    suspend fun saveData(healthConnectClient: HealthConnectClient, dataList: List<HealthConnectData>) {
        val recordList = createRecordList(dataList)
        // Nothing is caught here, so failures from insertRecords reach the caller. Entries already
        // dropped during conversion are never reported.
        healthConnectClient.insertRecords(recordList)
    }

    /**
     * Deletes all health data for the specified record types.
     *
     * @param healthConnectClient The HealthConnectClient instance.
     * @param dataTypes The set of record types to delete.
     */
    suspend fun deleteAllData(
        healthConnectClient: HealthConnectClient,
        dataTypes: Set<KClass<out Record>>
    ) {
        try {
            // 36500 days is about 100 years before now. Records older than that, or timed after
            // endTime, are left in place.
            val startTime = Instant.now().minus(36500, ChronoUnit.DAYS)
            val endTime = Instant.now()

            // The try wraps the whole loop, so an exception on one record type skips every type
            // after it. The error is logged and rethrown to the caller.
            dataTypes.forEach { recordType ->
                val timeRangeFilter = TimeRangeFilter.between(startTime, endTime)
                // Delete each record type within the specified time range
                healthConnectClient.deleteRecords(
                    recordType = recordType,
                    timeRangeFilter = timeRangeFilter
                )
            }
        } catch (e: Exception) {
            // Log the error
            Log.e("HealthConnect", e.message.toString())
            throw e
        }
    }

    /**
     * Checks if the required permissions are granted.
     */
    suspend fun hasPermissions(healthConnectClient: HealthConnectClient, permissions: Set<String>): Boolean {
        val grantedPermissions = healthConnectClient.permissionController.getGrantedPermissions()
        // An empty permissions set always yields true.
        return grantedPermissions.containsAll(permissions)
    }

    suspend fun hasAnyPermissions(healthConnectClient: HealthConnectClient, permissions: Set<String>): Boolean {
        val grantedPermissions = healthConnectClient.permissionController.getGrantedPermissions()
        // An empty permissions set always yields false.
        return grantedPermissions.intersect(permissions).isNotEmpty()
    }

    /**
     * Retrieves the required permissions based on the provided options.
     */
    fun getPermissions(permissionOptions: HealthConnectOptions): Set<String> {
        // Only write permissions are derived from writeTypes. No read permissions are ever
        // requested here.
        return convertToWritePermissions(permissionOptions.writeTypes)
    }

    /**
     * Retrieves the currently approved permissions for Health Connect.
     */
    suspend fun getApprovedPermissions(
        healthConnectClient: HealthConnectClient,
    ): Set<String> {
        return healthConnectClient.permissionController.getGrantedPermissions()
    }

     /**
     * Deletes a specific entry using client record IDs.
     *
     * @param healthConnectClient The HealthConnectClient instance.
     * @param recordTypes The set of record types used to find the entry.
     * @param clientRecordIdsList The list of client record IDs to delete.
     */
    suspend fun deleteEntryByUniqueIdentifier(
        healthConnectClient: HealthConnectClient,
        recordTypes: Set<KClass<out Record>>,
        clientRecordIdsList: List<String>
    ) {
        // Errors are logged and rethrown, so the caller learns that the entries were not deleted.
        try {
            recordTypes.forEach { recordType ->
                // Delete records based on client record IDs
                // With recordIdsList empty, only the client IDs select records. Those IDs are the
                // epoch-second strings set when saving. The same ID list is tried against every
                // type in recordTypes.
                healthConnectClient.deleteRecords(
                    recordType = recordType,
                    recordIdsList = emptyList(),
                    clientRecordIdsList = clientRecordIdsList
                )
            }
        } catch (e: Exception) {
            // Handle exception and log the error
            Log.e(
                TAG,
                "Failed while deleting synced entry by using unique identifier: ${e.message}"
            )
            throw e
        }
    }

  /**
     * Creates a list of Health Connect records from the provided data.
     *
     * @param dataList The list of health data.
     * @return A list of Health Connect records.
     */
    private fun createRecordList(dataList: List<HealthConnectData>): List<Record> {
        // mapNotNull drops unknown type names and entries whose builder returned null. The result
        // can be shorter than dataList, or empty.
        return dataList.mapNotNull { data ->
            when (data.type) {
                "Height" -> createHeightRecord(data)
                "BasalMetabolicRate" -> createBMRRecord(data)
                "Weight" -> createWeightRecord(data)
                "LeanBodyMass" -> createLeanBodyMassRecord(data)
                "BloodPressure" -> createBloodPressureRecord(data)
                "BodyWaterMass" -> createBodyWaterMassRecord(data)
                "RestingHeartRate" -> createHeartRateRecord(data)
                "BodyFat" -> createBodyFatRecord(data)
                "BoneMass" -> createBoneMassRecord(data)
                else -> null
            }
        }
    }

    // Create a weight record
    private fun createWeightRecord(data: HealthConnectData): Record? {
        // Instant.parse throws on a malformed timeStamp; the catch turns that into a logged null,
        // so the entry is dropped instead of failing the whole batch.
        return try {
            // Convert the timestamp from String (ISO format) to Instant
            val instant = Instant.parse(data.timeStamp)
            // The weight value is given in pounds
            val weightInPounds = Mass.pounds(data.value)
            // The client record ID is the timestamp in whole epoch seconds, with fractions
            // dropped. An instant 100.7 seconds after the epoch gives "100". Two weights in the
            // same second therefore share an ID, and deleteEntryByUniqueIdentifier can find the
            // entry again from its timestamp.
            val clientId = instant.epochSecond.toString();
            val metadata = androidx.health.connect.client.records.metadata.Metadata.unknownRecordingMethod(
                clientRecordId = clientId
            );
            // Create a WeightRecord with the Instant and weight
            WeightRecord(
                time = instant,  // The time when the weight was recorded
                zoneOffset = null,
                weight = weightInPounds,  // The weight in pounds
                metadata = metadata
            )
        } catch (e: Exception) {
            // If an error occurs during parsing or record creation, log the error
            Log.e(TAG, "createWeightRecord: ${e.message}")
            null // Return null if the record couldn't be created
        }
    }

    // Create a BoneMass record
    private fun createBoneMassRecord(data: HealthConnectData): Record? {
        return try {
            // Convert the timestamp from String (ISO format) to Instant
            val instant = Instant.parse(data.timeStamp)
            // The bone mass value is given in pounds
            val boneMassInPounds = Mass.pounds(data.value)
            val clientId = instant.epochSecond.toString();
            val metadata = androidx.health.connect.client.records.metadata.Metadata.unknownRecordingMethod(
                clientRecordId = clientId
            );
            // Create a BoneMassRecord with the Instant and bone mass
            BoneMassRecord(
                time = instant,  // The time when the bone mass was recorded
                zoneOffset = null,
                mass = boneMassInPounds,  // The bone mass in pounds
                metadata = metadata
            )
        } catch (e: Exception) {
            // If an error occurs during parsing or record creation, log the error
            Log.e(TAG, "createBoneMassRecord: ${e.message}")
            null
        }
    }

    // Create a BodyFat record
    private fun createBodyFatRecord(data: HealthConnectData): Record? {
        return try {
            // Convert the timestamp from String (ISO format) to Instant
            val instant = Instant.parse(data.timeStamp)
            // Convert the body fat percentage (data.value) to the format required by BodyFatRecord
            val bodyFat = data.value  // Assuming data.value is the percentage (e.g., 15.0 for 15%)
            // The value is read on a 0–100 scale, so 15.0 means 15%. A value the record rejects
            // throws and the entry is dropped through the catch below.
            val percentage = Percentage(bodyFat)
            val clientId = instant.epochSecond.toString();
            val metadata = androidx.health.connect.client.records.metadata.Metadata.unknownRecordingMethod(
                clientRecordId = clientId
            );
            BodyFatRecord(
                time = instant,
                zoneOffset = null,
                percentage = percentage,
                metadata = metadata
            )
        } catch (e: Exception) {
            // If an error occurs during parsing or record creation, log the error
            Log.e(TAG, "createBodyFatRecord: ${e.message}")
            null
        }
    }

    // Create a Height record
    private fun createHeightRecord(data: HealthConnectData): Record? {
        return try {
            // Convert the timestamp from String (ISO format) to Instant
            val instant = Instant.parse(data.timeStamp)
            // The height value is given in feet
            val heightInFeet = Length.feet(data.value)
            val clientId = instant.epochSecond.toString();
            val metadata = androidx.health.connect.client.records.metadata.Metadata.unknownRecordingMethod(
                clientRecordId = clientId
            );
            HeightRecord(
                time = instant,
                zoneOffset = null,
                height = heightInFeet,
                metadata = metadata
            )
        } catch (e: Exception) {
            // If an error occurs during parsing or record creation, log the error
            Log.e(TAG, "createHeightRecord: ${e.message}")
            null
        }
    }

    // Create a Lean Body Mass record
    private fun createLeanBodyMassRecord(data: HealthConnectData): Record? {
        return try {
            // Convert the timestamp from String (ISO format) to Instant
            val instant = Instant.parse(data.timeStamp)
            // The lean body mass is given in pounds
            val leanBodyMass = Mass.pounds(data.value)
            val clientId = instant.epochSecond.toString();
            val metadata = androidx.health.connect.client.records.metadata.Metadata.unknownRecordingMethod(
                clientRecordId = clientId
            );
            LeanBodyMassRecord(
                time = instant,
                zoneOffset = null,
                mass = leanBodyMass,
                metadata = metadata
            )
        } catch (e: Exception) {
            // If an error occurs during parsing or record creation, log the error
            Log.e(TAG, "createLeanBodyMassRecord: ${e.message}")
            null
        }
    }

    // Create a Blood Pressure record
    private fun createBloodPressureRecord(data: HealthConnectData): Record? {
        return try {
            // Convert the timestamp from String (ISO format) to Instant
            val instant = Instant.parse(data.timeStamp)
            // Create Pressure objects for systolic and diastolic values
            val systolicPressure = Pressure.millimetersOfMercury(data.bloodPressure.systolic)
            val diastolicPressure = Pressure.millimetersOfMercury(data.bloodPressure.diastolic)
            val clientId = instant.epochSecond.toString();
            val metadata = androidx.health.connect.client.records.metadata.Metadata.unknownRecordingMethod(
                clientRecordId = clientId
            );
            // Return the BloodPressureRecord
            BloodPressureRecord(
                time = instant,
                zoneOffset = null,
                systolic = systolicPressure,
                diastolic = diastolicPressure,
                bodyPosition = 0,
                measurementLocation = 0,
                metadata = metadata
            )
        } catch (e: Exception) {
            // If an error occurs during parsing or record creation, log the error
            Log.e(TAG, "createBloodPressureRecord: ${e.message}")
            null
        }
    }

    // Create a BMR record
    private fun createBMRRecord(data: HealthConnectData): Record? {
        return try {
            // Convert the timestamp from String (ISO format) to Instant
            val instant = Instant.parse(data.timeStamp)
            // Convert the BMR value (kcal/day) to Power object
            val basalMetabolicRate = Power.kilocaloriesPerDay(data.value)
            val clientId = instant.epochSecond.toString();
            val metadata = androidx.health.connect.client.records.metadata.Metadata.unknownRecordingMethod(
                clientRecordId = clientId
            );
            BasalMetabolicRateRecord(
                time = instant,
                zoneOffset = null,
                basalMetabolicRate = basalMetabolicRate,
                metadata = metadata
            )
        } catch (e: Exception) {
            // If an error occurs during parsing or record creation, log the error
            Log.e(TAG, "createBMRRecord: ${e.message}")
            null
        }
    }

    // Create a Heart Rate record
    private fun createHeartRateRecord(data: HealthConnectData): Record? {
        return try {
            // Convert the timestamp from String (ISO format) to Instant
            val instant = Instant.parse(data.timeStamp)
            // toLong truncates rather than rounds, so 72.9 is stored as 72 beats per minute.
            val heartRateValue = data.value.toLong()
            val clientId = instant.epochSecond.toString();
            val metadata = androidx.health.connect.client.records.metadata.Metadata.unknownRecordingMethod(
                clientRecordId = clientId
            );

            RestingHeartRateRecord(
                time = instant,
                zoneOffset = null,
                beatsPerMinute = heartRateValue,
                metadata = metadata
            )
        } catch (e: Exception) {
            // If an error occurs during parsing or record creation, log the error
            Log.e(TAG, "createHeartRateRecord: ${e.message}")
            null
        }
    }

    // Create a Body Water Mass record
    private fun createBodyWaterMassRecord(data: HealthConnectData): Record? {
        return try {
            // Convert the timestamp from String (ISO format) to Instant
            val instant = Instant.parse(data.timeStamp)
            // The body water mass is given in pounds
            val bodyWaterMass = Mass.pounds(data.value)
            val clientId = instant.epochSecond.toString();
            val metadata = androidx.health.connect.client.records.metadata.Metadata.unknownRecordingMethod(
                clientRecordId = clientId
            );
            BodyWaterMassRecord(
                time = instant,
                zoneOffset = null,
                mass = bodyWaterMass,
                metadata = metadata,
            )
        } catch (e: Exception) {
            // If an error occurs during parsing or record creation, log the error
            Log.e(TAG, "createBodyWaterMassRecord: ${e.message}")
            null
        }
    }



    /**
     * Checks whether the necessary permissions have been granted and requests them if not.
     */
    private suspend fun requestAndCheckPermissions(
        healthConnectClient: HealthConnectClient,
        permissions: Set<String>,
        requestPermissions: ActivityResultLauncher<Set<String>>
    ): Boolean {
        // The permission dialog opens only when at least one requested permission is missing.
        // launch returns at once, and the user's choice reaches the launcher's callback, not this
        // return value, which is true only when every permission was already granted.
        val grantedPermissions = healthConnectClient.permissionController.getGrantedPermissions()

        if (!grantedPermissions.containsAll(permissions)) {
            requestPermissions.launch(permissions)
        }
        return grantedPermissions.containsAll(permissions)
    }

    /**
     * Converts Set of KClass<Record> to String set for write permissions
     */
    private fun convertToWritePermissions(recordTypes: Set<KClass<out Record>>): Set<String> {
        // toSet removes duplicates when two record types map to the same permission string.
        return recordTypes.map { recordType ->
            writePermission(recordType)
        }.toSet()
    }

    /**
     * Returns Health Connect write permission string for the given record type
     */
    private fun writePermission(recordType: KClass<out Record>): String {
        return HealthPermission.getWritePermission(recordType)
    }

}
