/*
 * Exercises the HealthConnect plugin end to end through BridgeTestBase, posting calls as the web
 * layer would and reading their answers. HealthConnectStandIn sets which permissions are held,
 * answers the permission screen and stores the records written. The tests cover authorization
 * outcomes (CONNECTED, PARTIAL, CANCELLED, PRIVACY_POLICY), saving and deleting records, and
 * rejection when options are missing, entries can't be read or the store refuses.
 */
package com.beldalia.healthconnectplugin

import android.health.connect.HealthConnectException
import android.health.connect.datatypes.BloodPressureRecord
import android.health.connect.datatypes.BodyFatRecord
import android.health.connect.datatypes.WeightRecord
import android.os.Looper
import androidx.health.connect.client.HealthConnectClient
import androidx.health.connect.client.PermissionController
import com.beldalia.healthconnectplugin.Models.HealthConnectOptions
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import standin.HealthConnectStandIn

class HealthConnectPluginTest : BridgeTestBase() {
    /**
     * Health Connect write permissions for the four record types the tests use, compared against
     * HealthConnectStandIn.granted().
     */
    private val weight = "android.permission.health.WRITE_WEIGHT"
    private val height = "android.permission.health.WRITE_HEIGHT"
    private val bodyFat = "android.permission.health.WRITE_BODY_FAT"
    private val pressure = "android.permission.health.WRITE_BLOOD_PRESSURE"

    /**
     * Builds one saveData entry. value is written bare, so it appears in the JSON as a number, not
     * a string.
     */
    private fun entry(type: String, time: String, value: Double) = """{"type":"$type","timeStamp":"$time","value":$value}"""
    private fun data(vararg entries: String) = """{"data":[${entries.joinToString(",")}]}"""

    /** requestAuthorization for Weight and Height, answered on the permission screen with [granted]. */
    private fun authorize(vararg granted: String): Any {
        // post returns the callbackId at once, before any answer, so the permission screen can be
        // answered in between.
        val id = post("requestAuthorization", """{"writeTypes":["Weight","Height"]}""")
        // Grants exactly the permissions listed and denies the rest; with none listed, everything
        // is denied.
        HealthConnectStandIn.answer(activity, *granted)
        return answer(id).getJSONObject("data").get("value")
    }

    @Test fun availableAndInstalled() {
        assertEquals(true, value("available"))
        assertEquals("INSTALLED", value("getStatus"))
    }

    @Test fun permissionStatusComparesRequestedWithGranted() {
        HealthConnectStandIn.grant(weight)
        // With only Weight held, asking for Weight gives ALL, Weight plus Height gives PARTIAL,
        // and Height alone gives NONE.
        assertEquals("ALL", value("getPermissionStatus", """{"writeTypes":["Weight"]}"""))
        assertEquals("PARTIAL", value("getPermissionStatus", """{"writeTypes":["Weight","Height"]}"""))
        assertEquals("NONE", value("getPermissionStatus", """{"writeTypes":["Height"]}"""))
    }

    @Test fun authorizationGrantedIsConnected() {
        assertEquals("CONNECTED", authorize(weight))
        assertEquals(setOf(weight), HealthConnectStandIn.granted())
    }

    @Test fun authorizationAlreadyHeldIsConnectedWithoutAsking() {
        HealthConnectStandIn.grant(weight, height)
        assertEquals("CONNECTED", value("requestAuthorization", """{"writeTypes":["Weight","Height"]}"""))
        // No runtime permission was requested, which shows the permission screen was never opened
        // when everything asked for was already held.
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
    }

    @Test fun authorizationDeniedWhileHoldingOthersIsPartial() {
        HealthConnectStandIn.grant(bodyFat)
        // Weight and Height are denied, yet the held BodyFat permission turns the answer into
        // PARTIAL rather than CANCELLED.
        assertEquals("PARTIAL", authorize())
    }

    @Test fun authorizationDeniedIsCancelled() = assertEquals("CANCELLED", authorize())

    @Test fun requestAuthorizationIsTrueOnlyWithThePermissionsHeld() {
        // Registers a launcher under the key "t" so requestAuthorization can be called directly,
        // bypassing the bridge.
        val launcher = activity.activityResultRegistry.register("t", PermissionController.createRequestPermissionResultContract()) {}
        val request = { runBlocking { HealthConnect(activity).requestAuthorization(HealthConnectClient.getOrCreate(activity),
            HealthConnectOptions(setOf(androidx.health.connect.client.records.WeightRecord::class)), launcher) } }
        // Returns false with nothing held and true once Weight is granted.
        assertFalse(request())
        HealthConnectStandIn.grant(weight)
        assertTrue(request())
    }

    @Test fun privacyPolicyLinkSettlesTheRequest() {
        val id = post("requestAuthorization", """{"writeTypes":["Weight"]}""")
        HealthConnectStandIn.request(activity)
        // Opening the privacy policy from the pending request settles the call with
        // PRIVACY_POLICY.
        HealthConnectStandIn.openPrivacyPolicy(activity)
        assertEquals("PRIVACY_POLICY", answer(id).getJSONObject("data").get("value"))
    }

    @Test fun approvedPermissionList() {
        HealthConnectStandIn.grant(weight)
        assertEquals("[$weight]", value("getApprovedPermissionList"))
    }

    @Test fun revokeAllPermissions() {
        HealthConnectStandIn.grant(weight, height)
        assertEquals(true, value("revokeAllPermissions"))
        // Idles the main looper so queued work finishes before the granted set is checked.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(emptySet<String>(), HealthConnectStandIn.granted())
    }

    @Test fun saveDataStoresGrantedTypesOnly() {
        HealthConnectStandIn.grant(weight, pressure, bodyFat)
        assertEquals(true, value("saveData", data(
            entry("Weight", "2024-05-01T08:00:00.700Z", 150.0),
            """{"type":"BloodPressure","timeStamp":"2024-05-01T08:01:00Z","bloodPressure":{"systolic":120,"diastolic":80}}""",
            entry("BodyFat", "2024-05-01T08:02:00Z", 20.5),
            entry("Height", "2024-05-01T08:03:00Z", 6.0))))
        val saved = HealthConnectStandIn.records()
        // Height isn't granted, so only three of the four entries are stored.
        assertEquals(3, saved.size)
        val w = saved.filterIsInstance<WeightRecord>().single()
        // The value 150 is taken as pounds and stored as 150 × 453.59237 grams.
        assertEquals(150 * 453.59237, w.weight.inGrams, 1e-6)
        // clientRecordId is the entry's time in whole epoch seconds, with the 0.7 s fraction
        // dropped.
        assertEquals("1714550400", w.metadata.clientRecordId)
        val p = saved.filterIsInstance<BloodPressureRecord>().single()
        assertEquals(120.0, p.systolic.inMillimetersOfMercury, 1e-9)
        assertEquals(80.0, p.diastolic.inMillimetersOfMercury, 1e-9)
        assertEquals(20.5, saved.filterIsInstance<BodyFatRecord>().single().percentage.value, 1e-9)
    }

    @Test fun deleteEntryByTimestamp() {
        HealthConnectStandIn.grant(weight)
        value("saveData", data(entry("Weight", "2024-05-01T08:00:00Z", 150.0), entry("Weight", "2024-05-02T08:00:00Z", 151.0)))
        assertEquals(true, value("deleteEntry", """{"data":[{"type":"Weight","timeStamp":"2024-05-01T08:00:00Z"}]}"""))
        // Only the second entry remains; its id is 86400 seconds, one day, after the first.
        assertEquals(listOf("1714636800"), HealthConnectStandIn.records().map { it.metadata.clientRecordId })
    }

    @Test fun deleteEntryDeletesEachTypeAtItsOwnTime() {
        HealthConnectStandIn.grant(weight, bodyFat)
        value("saveData", data(entry("Weight", "2024-05-01T08:00:00Z", 150.0), entry("Weight", "2024-05-02T08:00:00Z", 151.0),
            entry("BodyFat", "2024-05-02T08:00:00Z", 20.0)))
        // Each type is matched at its own timestamp. The Weight entry at the later time shares
        // that time with the deleted BodyFat entry but survives.
        value("deleteEntry", """{"data":[{"type":"Weight","timeStamp":"2024-05-01T08:00:00Z"},{"type":"BodyFat","timeStamp":"2024-05-02T08:00:00Z"}]}""")
        assertEquals(listOf(WeightRecord::class.java), HealthConnectStandIn.records().map { it.javaClass })
        assertEquals(listOf("1714636800"), HealthConnectStandIn.records().map { it.metadata.clientRecordId })
    }

    @Test fun deleteAllDataOfTheGivenTypes() {
        HealthConnectStandIn.grant(weight, bodyFat)
        value("saveData", data(entry("Weight", "2024-05-01T08:00:00Z", 150.0), entry("BodyFat", "2024-05-01T08:00:00Z", 20.0)))
        // Deletes every Weight record whatever its time; the BodyFat record stays.
        assertEquals(true, value("deleteAllData", """{"writeTypes":["Weight"]}"""))
        assertEquals(listOf(BodyFatRecord::class.java), HealthConnectStandIn.records().map { it.javaClass })
    }

    @Test fun openHealthConnectOpensItsSettings() {
        assert(call("openHealthConnect").getBoolean("success"))
        // The call succeeds by starting Health Connect's home settings activity.
        assertEquals("android.health.connect.action.HEALTH_HOME_SETTINGS", shadowOf(activity).nextStartedActivity.action)
    }

    @Test fun missingDataIsRejected() {
        // Called with empty options, all three calls are rejected for lack of data.
        assertFalse(call("saveData").getBoolean("success"))
        assertFalse(call("deleteAllData").getBoolean("success"))
        assertFalse(call("deleteEntry").getBoolean("success"))
    }

    @Test fun entriesThatCannotBeReadAreRejected() {
        HealthConnectStandIn.grant(weight)
        // BMI is not a type the plugin reads, and "2024-05-01 08:00" is not in the ISO form used
        // elsewhere; each call is rejected.
        assertFalse(call("saveData", data(entry("BMI", "2024-05-01T08:00:00Z", 22.5))).getBoolean("success"))
        assertFalse(call("deleteEntry", """{"data":[{"type":"Weight","timeStamp":"2024-05-01 08:00"}]}""").getBoolean("success"))
    }

    @Test fun storeFailuresAreRejected() {
        HealthConnectStandIn.grant(weight)
        value("saveData", data(entry("Weight", "2024-05-01T08:00:00Z", 150.0)))
        // From here on the store fails with ERROR_IO, after one save has already succeeded.
        // Saving, deleting an entry and deleting all data must each come back rejected.
        HealthConnectStandIn.refuse = HealthConnectException.ERROR_IO
        assertFalse(call("saveData", data(entry("Weight", "2024-05-02T08:00:00Z", 151.0))).getBoolean("success"))
        assertFalse(call("deleteEntry", """{"data":[{"type":"Weight","timeStamp":"2024-05-01T08:00:00Z"}]}""").getBoolean("success"))
        assertFalse(call("deleteAllData", """{"writeTypes":["Weight"]}""").getBoolean("success"))
    }
}
