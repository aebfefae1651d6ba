// Stand-in for the platform Health Connect service ("healthconnect", behind
// android.health.connect.HealthConnectManager) and for the permission controller's
// revoke-on-kill, which Robolectric does not provide. Records and the app's granted health
// permissions live in memory; connect-client and HealthConnectManager run for real above it.
// install() before the activity starts; answer() plays the user on the permission screen that
// requestAuthorization opens; openPrivacyPolicy() is Health Connect's link to the app's policy;
// refuse makes the service fail the app's inserts and deletes.
package standin

import android.app.Activity
import android.content.AttributionSource
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.health.connect.HealthConnectException
import android.health.connect.aidl.DeleteUsingFiltersRequestParcel
import android.health.connect.aidl.HealthConnectExceptionParcel
import android.health.connect.aidl.IEmptyResponseCallback
import android.health.connect.aidl.IHealthConnectService
import android.health.connect.aidl.IInsertRecordsResponseCallback
import android.health.connect.aidl.InsertRecordsResponseParcel
import android.health.connect.aidl.RecordsParcel
import android.health.connect.datatypes.Record
import android.health.connect.internal.datatypes.InstantRecordInternal
import android.health.connect.internal.datatypes.RecordInternal
import android.os.Binder
import android.permission.IPermissionController
import android.permission.PermissionControllerManager
import androidx.test.platform.app.InstrumentationRegistry
import com.android.internal.infra.AndroidFuture
import java.util.UUID
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowServiceManager
import org.robolectric.util.ReflectionHelpers

object HealthConnectStandIn {
    private const val HEALTH = "android.permission.health."
    private val store = mutableListOf<RecordInternal<*>>()
    private val app get() = RuntimeEnvironment.getApplication()

    /** While set, inserts and deletes fail with this HealthConnectException error code (e.g. ERROR_IO, a full disk). */
    @Volatile var refuse: Int? = null

    /** Makes the service and the permission controller reachable; clears the store. */
    fun install() {
        synchronized(store) { store.clear() }
        refuse = null
        ShadowServiceManager.addBinderService("healthconnect", IHealthConnectService::class.java,
            ReflectionHelpers.createDelegatingProxy(IHealthConnectService::class.java, Service))
        val controller = Binder().apply {
            attachInterface(ReflectionHelpers.createDelegatingProxy(IPermissionController::class.java, Controller),
                IPermissionController.DESCRIPTOR)
        }
        app.getSystemService(PermissionControllerManager::class.java) // has Robolectric declare the controller's service
        val action = "android.permission.PermissionControllerService"
        val service = app.packageManager.resolveService(
            Intent(action).setPackage(app.packageManager.permissionControllerPackageName), 0)!!.serviceInfo
        val name = ComponentName(service.packageName, service.name)
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(Intent(action).setComponent(name), name, controller)
    }

    /** The records in the store, as the platform hands them out. */
    fun records(): List<Record> = synchronized(store) { store.map { it.toExternalRecord() } }

    /** The health permissions the app holds. */
    fun granted(): Set<String> = info().let { info ->
        info.requestedPermissions.orEmpty().filterIndexed { i, p ->
            p.startsWith(HEALTH) && (info.requestedPermissionsFlags?.get(i) ?: 0) and PackageInfo.REQUESTED_PERMISSION_GRANTED != 0
        }.toSet()
    }

    /** Grants health permissions the app declares, as the user does in Health Connect's settings. */
    fun grant(vararg permissions: String) = setGranted(granted() + permissions)

    /**
     * Answers the pending permission request: grants those of [permissions] that were asked for and
     * denies the rest (none given: the user denied or backed out).
     */
    fun answer(activity: Activity, vararg permissions: String) {
        val request = request(activity)
        val asked = request.requestedPermissions
        setGranted(granted() + permissions.filter { it in asked })
        deliverPermissionResult(activity, request, permissions.toSet())
    }

    /**
     * Hands the answer to a pending Activity.requestPermissions back as the system does, through the
     * activity's result dispatch, which also ends the request so that the next one can open.
     */
    fun deliverPermissionResult(activity: Activity, request: ShadowActivity.PermissionsRequest, granted: Set<String>) {
        val asked = request.requestedPermissions
        shadowOf(activity).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK,
            Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(asked.size) {
                    if (asked[it] in granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                }))
    }

    /** The permission request the app made (the permission screen is open), waiting up to 5 s for it. */
    fun request(activity: Activity): ShadowActivity.PermissionsRequest {
        val end = System.currentTimeMillis() + 5000
        while (shadowOf(activity).lastRequestedPermission == null && System.currentTimeMillis() < end) Thread.sleep(20)
        return shadowOf(activity).lastRequestedPermission ?: error("no permission request")
    }

    /** Follows Health Connect's privacy-policy link into the app (VIEW_PERMISSION_USAGE, as on API 34+). */
    fun openPrivacyPolicy(activity: Activity) {
        val intent = Intent("android.intent.action.VIEW_PERMISSION_USAGE")
            .addCategory("android.intent.category.HEALTH_PERMISSIONS").setPackage(app.packageName)
        check(app.packageManager.queryIntentActivities(intent, 0).isNotEmpty()) { "no activity takes $intent" }
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(activity, intent)
    }

    private fun info() = shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName)

    private fun setGranted(permissions: Set<String>) {
        val info = info()
        val names = info.requestedPermissions.orEmpty()
        val flags = info.requestedPermissionsFlags ?: IntArray(names.size)
        info.requestedPermissionsFlags = IntArray(names.size) { i ->
            if (!names[i].startsWith(HEALTH)) flags[i]
            else if (names[i] in permissions) flags[i] or PackageInfo.REQUESTED_PERMISSION_GRANTED
            else flags[i] and PackageInfo.REQUESTED_PERMISSION_GRANTED.inv()
        }
        val health = names.filter { it.startsWith(HEALTH) }
        shadowOf(app).denyPermissions(*health.filter { it !in permissions }.toTypedArray())
        shadowOf(app).grantPermissions(*health.filter { it in permissions }.toTypedArray())
    }

    /** The service's side of HealthConnectManager's binder calls (only those connect-client makes here). */
    object Service {
        fun insertRecords(source: AttributionSource, records: RecordsParcel, callback: IInsertRecordsResponseCallback) {
            refuse?.let { return callback.onError(HealthConnectExceptionParcel(HealthConnectException(it, "refused"))) }
            val ids = synchronized(store) {
                records.records.map { record ->
                    store.removeIf { it.recordType == record.recordType && it.clientRecordId != null &&
                        it.clientRecordId == record.clientRecordId && it.packageName == source.packageName }
                    store += record.setUuid(UUID.randomUUID()).setPackageName(source.packageName)
                    record.uuid.toString()
                }
            }
            callback.onResult(InsertRecordsResponseParcel(ids))
        }

        fun deleteUsingFiltersForSelf(source: AttributionSource, request: DeleteUsingFiltersRequestParcel, callback: IEmptyResponseCallback) {
            refuse?.let { return callback.onError(HealthConnectExceptionParcel(HealthConnectException(it, "refused"))) }
            synchronized(store) {
                if (request.usesIdFilters()) {
                    request.recordIdFiltersParcel.recordIdFilters.forEach { filter ->
                        store.removeIf { it.toExternalRecord().javaClass == filter.recordType && it.packageName == source.packageName &&
                            (it.uuid.toString() == filter.id || (filter.clientRecordId != null && it.clientRecordId == filter.clientRecordId)) }
                    }
                } else {
                    store.removeIf {
                        val time = (it as? InstantRecordInternal<*>)?.timeInMillis ?: return@removeIf false
                        it.packageName == source.packageName && time >= request.startTime && time < request.endTime &&
                            (request.recordTypeFilters.isEmpty() || it.recordType in request.recordTypeFilters)
                    }
                }
            }
            callback.onResult()
        }
    }

    /** The permission controller's revoke-on-kill; the revoke is done at once, as the kill that follows would. */
    object Controller {
        fun revokeSelfPermissionsOnKill(packageName: String, permissions: List<String>, deviceId: Int, callback: AndroidFuture<Any?>) {
            setGranted(granted() - permissions.toSet())
            callback.complete(null)
        }
    }
}
