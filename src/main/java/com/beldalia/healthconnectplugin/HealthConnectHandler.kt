/*
 * Turns plugin calls that carry record-type names and entry JSON into Health Connect permission
 * checks, authorization requests, saves and deletes, and returns each result through a callback as
 * a JSObject whose "value" key holds the answer. The work goes through the HealthConnect helper
 * and a shared HealthConnectClient, both created lazily on first use. Most methods launch a
 * GlobalScope coroutine whose CoroutineExceptionHandler sends any escaping exception to the
 * failure callback. Save and delete first read the currently approved permissions and quietly drop
 * entries or types that lack write permission.
 */
package com.beldalia.healthconnectplugin

import android.util.Log
import androidx.activity.result.ActivityResultLauncher
import androidx.appcompat.app.AppCompatActivity
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.impl.converters.datatype.RECORDS_TYPE_NAME_MAP
import androidx.health.connect.client.impl.converters.datatype.toDataTypeKClass
import androidx.health.connect.client.permission.HealthPermission
import androidx.health.connect.client.records.Record
import com.beldalia.healthconnectplugin.Models.HealthConnectData
import com.beldalia.healthconnectplugin.Models.HealthConnectOptions
import com.beldalia.healthconnectplugin.enums.HealthConnectRequestStatus
import com.beldalia.healthconnectplugin.enums.PermissionStatus
import com.getcapacitor.JSArray
import com.getcapacitor.JSObject
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.time.Instant
import kotlin.reflect.KClass
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class HealthConnectHandler (private val activity: AppCompatActivity) {
    private val TAG = "HealthConnectHandler"

    /**
     * Built from the application context on first access, so calls that never use the helper never
     * create it.
     */
    private val healthConnect: HealthConnect by lazy { HealthConnect(activity.applicationContext) }
    /**
     * Also created on first access; every coroutine below reads it, so each call works through the
     * same client instance.
     */
    private val healthConnectClient: HealthConnectClient by lazy{
        HealthConnectClient.getOrCreate(activity)
    }

    /**
     * Assigned only inside requestAuthorization; checkPermissionStatus declares its own local of
     * the same name and never touches this field.
     */
    private lateinit var permissionList:Set<String>

    fun isAvailable():Boolean{
        return healthConnect.available()
    }

    fun isInstalled():Boolean{
        return healthConnect.isAppInstalled()
    }

    /**
     * Runs on the caller's thread and calls back at once, with no coroutine and no failure path.
     */
    fun getStatus(callback: (JSObject) -> Unit){
       val returnData= JSObject()

        returnData.put("value",healthConnect.getStatus())

        callback(returnData)
    }

    /**
     * Suspends, so it must run inside a coroutine; true as soon as at least one permission of any
     * kind is approved.
     */
    suspend fun hasAnyPermission(): Boolean{
        val approvedPermissions=healthConnect.getApprovedPermissions(healthConnectClient)
        return approvedPermissions.isNotEmpty()
    }

    fun getApprovedPermissionList(failure: (Throwable) -> Unit, callback: (JSObject) -> Unit){
        var returnData= JSObject()

         // This try only guards building the handler and starting the coroutine; errors thrown
         // inside the coroutine reach exceptionHandler and go to failure instead.
         try {
             val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                 Log.e(TAG, "checkPermissionStatus: CoroutineExceptionHandler got $exception")
                 failure(exception)
             }

             // Without a dispatcher, GlobalScope.launch runs on Dispatchers.Default, so the
             // callback is not on the main thread.
             GlobalScope.launch(exceptionHandler) {
                 val approvedPermissions=healthConnect.getApprovedPermissions(healthConnectClient)
                 returnData.put("value",approvedPermissions)

                 callback(returnData)
             }
         }catch (e:Exception){
             Log.e(TAG, "get approved permission list: Exception got $e")
             throw e
         }
    }

    /**
     * Names not found in RECORDS_TYPE_NAME_MAP are dropped before the check. An empty or fully
     * unknown list still reaches getPermissions with an empty type set.
     */
    fun checkPermissionStatus(writeTypes: JSArray, failure: (Throwable) -> Unit, callback: (JSObject) -> Unit){
        var returnData= JSObject()

        try {
            val writeDataList=convertToSet(writeTypes)
            val options= HealthConnectOptions(writeDataList)

            val exceptionHandler = CoroutineExceptionHandler { _, exception ->
                Log.e(TAG, "checkPermissionStatus: CoroutineExceptionHandler got $exception")
                failure(exception)
            }

            GlobalScope.launch(exceptionHandler) {
                try {
                    // Starts at NONE and is raised only if a check passes: ALL when hasPermissions
                    // is true, else PARTIAL when hasAnyPermissions is true.
                    var status = PermissionStatus.NONE
                    val permissionList = healthConnect.getPermissions(options)
                    if (healthConnect.hasPermissions(healthConnectClient, permissionList)) {
                        status = PermissionStatus.ALL
                    } else if (healthConnect.hasAnyPermissions(healthConnectClient, permissionList)) {
                        status = PermissionStatus.PARTIAL
                    }

                    returnData.put("value",status)

                    callback(returnData)
                } catch (e: Exception) {
                    Log.e(TAG, "checkPermissionStatus: Exception got $e")
                    // Rethrowing inside the coroutine hands the exception to exceptionHandler,
                    // which calls failure.
                    throw e
                }
            }
        }catch (e:Exception){
            // Catches synchronous errors from converting the types or building the options, and
            // passes them to the caller rather than to failure.
            Log.e(TAG, "checkPermissionStatus: Exception got $e")
            throw e
        }

    }

    /**
     * If every needed permission is already granted, it reports CONNECTED and returns early.
     * Otherwise it passes the launcher to the helper and does not call callback itself in that
     * branch.
     */
    fun requestAuthorization(writeTypes:JSArray,requestPermission: ActivityResultLauncher<Set<String>>,failure: (Throwable) -> Unit,callback: (JSObject) -> Unit){
        var returnData=JSObject()

        val writeDataList=convertToSet(writeTypes)
        val options= HealthConnectOptions(writeDataList)

        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Log.e(TAG, "requestAuthorization: CoroutineExceptionHandler got $exception")
            failure(exception)
        }

        GlobalScope.launch(exceptionHandler) {
            try {
                // Stores the computed permission set in the class field, so the field reflects the
                // most recent request.
                permissionList = healthConnect.getPermissions(options)
                if (healthConnect.hasPermissions(healthConnectClient, permissionList)) {
                    returnData.put("value", HealthConnectRequestStatus.CONNECTED)
                    callback(returnData)
                    return@launch
                }

                healthConnect.requestAuthorization(healthConnectClient, options, requestPermission)
            } catch (e: Exception) {
                Log.e(TAG, "requestAuthorization: Exception got $e")
                throw e
            }
        }
    }

    /**
     * Reports true only after removePermissions returns without throwing; an exception skips the
     * callback and goes to failure.
     */
    fun revokeAllPermissions(failure: (Throwable) -> Unit, callback: (JSObject) -> Unit){
        var returnData= JSObject()
        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Log.e(TAG, "revokeAllPermissions: CoroutineExceptionHandler got $exception")
            failure(exception)
        }

        GlobalScope.launch(exceptionHandler) {
            try {
                healthConnect.removePermissions(healthConnectClient)

                returnData.put("value",true)
                callback(returnData)
            } catch (e: Exception) {
                Log.e(TAG, "revokeAllPermissions: " + " Exception got $e")
                throw e
            }
        }
    }

    /**
     * Each array element is turned into a JSON string and parsed by Gson into HealthConnectData.
     * An entry is kept only if write permission for its type is approved. For example, three
     * entries where one type lacks permission save two and still report true. If every entry is
     * dropped, an empty list is saved and true is still reported.
     */
    fun saveData(dataList: JSArray,failure: (Throwable) -> Unit,callback: (JSObject) -> Unit){
        val gson: Gson = GsonBuilder().create()
        var entryJson: String
        var healthConnectData: HealthConnectData
        // Local to each call, so concurrent saveData calls do not share a list.
        val finalDataList= mutableListOf<HealthConnectData>()
        var returnData=JSObject()

        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Log.e(TAG, "saveData: CoroutineExceptionHandler got $exception")
            failure(exception)
        }
        GlobalScope.launch(exceptionHandler){
            val approvedPermissions=healthConnect.getApprovedPermissions(healthConnectClient)
            var dataSize=dataList.length()
            for(i in 0 until dataSize) {
                entryJson = dataList[i].toString()
                healthConnectData = gson.fromJson(entryJson, HealthConnectData::class.java)

                if (approvedPermissions.contains(HealthPermission.getWritePermission(healthConnectData.type.toDataTypeKClass()))) {
                    finalDataList.add(healthConnectData)
                }
            }
            // A failed save is logged and rethrown, so the failure callback gets it instead of true.
            val deferred = async{
                try {
                    healthConnect.saveData(healthConnectClient, finalDataList)
                } catch (e: Exception) {
                    Log.e(TAG, "saveData: Save data got failed " + e.message)
                    throw e
                }
            }

            deferred.await()

            returnData.put("value",true)

            callback(returnData)
        }
    }

    /**
     * For each entry, an epoch-second id and a record type are appended at the same index, so
     * clientRecordIdList[i] and dataTypes[i] always describe the same entry. Deletion relies on
     * this pairing. Types without write permission are left out of deleteList, so their ids are
     * never deleted.
     */
    fun deleteEntry(dataList:JSArray,failure: (Throwable) -> Unit,callback: (JSObject) -> Unit){
        val gson: Gson = GsonBuilder().create()
        var entryJson: String
        var healthConnectData: HealthConnectData
        var dataTypes = mutableListOf<KClass<out Record>>()
        val finalDataList= mutableListOf<HealthConnectData>()

        val clientRecordIdList = mutableListOf<String>()
        var timeStampText:String
        var timeStamp: Instant
        var deleteList: Set<KClass<out Record>> = emptySet()
        val returnData=JSObject()

        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Log.e(TAG, "deleteAllData: CoroutineExceptionHandler got $exception")
            failure(exception)
        }
        GlobalScope.launch(exceptionHandler) {
            val approvedPermissions=healthConnect.getApprovedPermissions(healthConnectClient)
            var dataSize=dataList.length()
            for(i in 0 until dataSize) {
                entryJson = dataList[i].toString()
                healthConnectData = gson.fromJson(entryJson, HealthConnectData::class.java)
                // Instant.parse needs ISO-8601 instant text. Anything else throws, which ends the
                // loop and reaches the handler, so the failure callback gets it.
                timeStampText=healthConnectData.timeStamp
                timeStamp= Instant.parse(timeStampText)
                // Entries are identified by the epoch second of their timestamp
                clientRecordIdList.add(timeStamp.epochSecond.toString())
                // Added for every entry, permitted or not, so the indexes stay aligned with
                // clientRecordIdList.
                dataTypes.add(convertToRecordType(healthConnectData.type))
                if (approvedPermissions.contains(HealthPermission.getWritePermission(convertToRecordType(healthConnectData.type)))) {
                    finalDataList.add(healthConnectData)
                }
            }
            // deleteList is a Set, so repeated types collapse to one. Each type is passed the ids
            // of its own entries.
            for(type in dataTypes){
                if(approvedPermissions.contains(HealthPermission.getWritePermission(type))){
                    deleteList += type
                }
            }
            val deferred = async {
                try {
                    // Example: entries (A, t1), (B, t2), (A, t3) give ids [t1, t2, t3] and types
                    // [A, B, A]; type A is deleted with [t1, t3] and type B with [t2]. A throw for
                    // one type stops the types after it, but deletions that already ran stay done.
                    deleteList.forEach { type -> healthConnect.deleteEntryByUniqueIdentifier(healthConnectClient,setOf(type),clientRecordIdList.filterIndexed { i, _ -> dataTypes[i] == type }) }
                } catch (e: Exception) {
                    Log.e(TAG, "deleteAllData: Delete data got failed " + e.message)
                    throw e
                }
            }
            // As with saving, a failed delete is logged and rethrown to the failure callback.
            deferred.await()
            returnData.put("value",true)

            callback(returnData)
        }
    }

    /**
     * Unknown names are dropped by convertToSet and types without write permission are filtered
     * out. deleteAllData is then called with what remains, which can be an empty set.
     */
    fun deleteAllData(types: JSArray,failure: (Throwable) -> Unit,callback: (JSObject) -> Unit){
        val recordTypes=convertToSet(types)

        val returnData=JSObject()

        val exceptionHandler = CoroutineExceptionHandler { _, exception ->
            Log.e(TAG, "deleteAllData: CoroutineExceptionHandler got $exception")
            failure(exception)
        }

        GlobalScope.launch(exceptionHandler) {
            var deleteList: Set<KClass<out Record>> = emptySet()
            val approvedPermissions=healthConnect.getApprovedPermissions(healthConnectClient)
            for(type in recordTypes){
                if(approvedPermissions.contains(HealthPermission.getWritePermission(type))){
                    deleteList += type
                }
            }
            // As in saveData, the await rethrows a failed delete inside this coroutine, so the
            // failure callback receives it and true is not sent.
            val deferred = async {
                try {
                    healthConnect.deleteAllData(healthConnectClient,deleteList)
                } catch (e: Exception) {
                    Log.e(TAG, "deleteAllData: Delete data got failed " + e.message)
                    throw e
                }
            }
            deferred.await()
            returnData.put("value",true)
            callback(returnData)
        }
    }

    /**
     * Synchronous pass-through with no permission lookup; it only builds the permission strings
     * for the given options.
     */
    fun getPermissions(permissionOptions: HealthConnectOptions): Set<String> {
        return healthConnect.getPermissions(permissionOptions)
    }

    /**
     * Looks up each element in RECORDS_TYPE_NAME_MAP and skips any element that is not a key. The
     * list becomes a set, so repeats collapse: a name given twice plus one unknown name yields a
     * set of one class. An empty array yields an empty set.
     */
    private fun convertToSet(array: JSArray): Set<KClass<out Record>>{
        var type:KClass<out Record>?
        val writeDataList= mutableListOf<KClass<out Record>>()
        val dataSize=array.length()

        for(i in 0 until dataSize) {
            type = RECORDS_TYPE_NAME_MAP[array[i]]
            if (type != null) {
                writeDataList.add(type)
            }
        }

        return writeDataList.toSet()
    }
    /**
     * Used by deleteEntry to resolve entry type names the same way saveData does with
     * toDataTypeKClass directly.
     */
    private fun convertToRecordType(typeName:String):KClass<out Record>{
        return typeName.toDataTypeKClass()
    }
}
