/*
 * Drives the SDK's thermometer, pulse-oximeter and glucose-meter jobs against scripted devices,
 * through the same handler, scan and connect calls the plugin makes. Each test powers on a device
 * file, scans, connects, then asks for live data or history. The SDK's callbacks append to one
 * shared events list, which await polls while the host lets scripted time pass. Some tests also
 * send scanned info, readings and user settings through a Parcel to check that each class's
 * CREATOR rebuilds the same values.
 */
package com.quanonor.ggbluetoothsdk

import android.Manifest
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.quanonor.app.runner.AppHost
import com.quanonor.app.runner.ScriptedDevice
import com.quanonor.ggbluetoothsdk.external.GGIStub
import com.quanonor.ggbluetoothsdk.external.callbacks.GGReceiveDataCallback
import com.quanonor.ggbluetoothsdk.external.callbacks.GGScanCallback
import com.quanonor.ggbluetoothsdk.external.devices.GGIBLEDevice
import com.quanonor.ggbluetoothsdk.external.enums.BgmUnit
import com.quanonor.ggbluetoothsdk.external.enums.GGBLEDeviceType
import com.quanonor.ggbluetoothsdk.external.enums.GGDeviceProtocolType
import com.quanonor.ggbluetoothsdk.external.enums.GGMeasurementType
import com.quanonor.ggbluetoothsdk.external.enums.GGResultType
import com.quanonor.ggbluetoothsdk.external.enums.GGSex
import com.quanonor.ggbluetoothsdk.external.enums.GGSwitchState
import com.quanonor.ggbluetoothsdk.external.enums.GGThermometerErrorCode
import com.quanonor.ggbluetoothsdk.external.enums.PressureUnit
import com.quanonor.ggbluetoothsdk.external.enums.TemperatureUnit
import com.quanonor.ggbluetoothsdk.external.models.GGIBloodGlucoseInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIDeviceInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIHealthTemperatureInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIMeasurementInfo
import com.quanonor.ggbluetoothsdk.external.models.GGIPulseOximeterInfo
import com.quanonor.ggbluetoothsdk.external.models.GGUserInfo
import com.quanonor.ggbluetoothsdk.external.models.GGUserPreference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

/**
 * The SDK's measurement jobs for the families the plugin does not forward (thermometer, pulse oximeter, glucose
 * meter), through its public face as the plugin joins it, with scripted devices (src/test/resources/devices).
 */
@RunWith(RobolectricTestRunner::class)
class MeasurementJobsTest {
    private lateinit var host: AppHost
    /**
     * Every callback event in arrival order, as a kind and its payload. Nothing clears it within a
     * test, so tests may count entries of one kind.
     */
    private val events = mutableListOf<Pair<String, Any?>>()
    /**
     * Records the event and hands back GG_OK, so each callback override can answer the SDK in a
     * single expression.
     */
    private fun got(what: String, value: Any?) = GGResultType.GG_OK.also { events += what to value }

    private val scan = object : GGScanCallback() {
        override fun onDeviceFound(info: GGIDeviceInfo) { got("found", info) }
    }
    /**
     * Each override files its callback under its own kind. History is copied with toList, so the
     * stored list is separate from the one the SDK passed.
     */
    private val data = object : GGReceiveDataCallback() {
        override fun onDeviceConnect(d: GGIBLEDevice) = got("connect", d)
        override fun onReceiveMeasurement(r: GGResultType, d: GGIBLEDevice, m: GGIMeasurementInfo) = got("measurement", m)
        override fun onReceiveLiveMeasurement(r: GGResultType, d: GGIBLEDevice, m: GGIMeasurementInfo) = got("live", m)
        override fun onReceiveMeasurementHistory(r: GGResultType, d: GGIBLEDevice, l: ArrayList<GGIMeasurementInfo>) = got("history", l.toList())
        override fun onReceiveTemperatureUnit(r: GGResultType, d: GGIBLEDevice, u: TemperatureUnit) = got("unit", u)
        override fun onReceiveMuteMode(r: GGResultType, d: GGIBLEDevice, s: GGSwitchState) = got("mute", s)
        override fun onReceiveThermometerErrorCode(r: GGResultType, d: GGIBLEDevice, e: GGThermometerErrorCode) = got("error", e)
    }

    @Before
    fun start() {
        // The host must be running before permissions are granted, since the grant goes to its
        // activity's application.
        host = AppHost().start()
        shadowOf(host.activity.application).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }

    /** The value of the first [what] event, waited for. */
    private fun await(what: String): Any? {
        // Polls up to 300 times with 50 ms of host time between, about 15 s in all. It returns the
        // payload of the earliest event of that kind, so a later event of the same kind is never
        // returned here.
        repeat(300) { events.firstOrNull { it.first == what }?.let { return it.second }; host.waitMs(50) }
        // The failure lists every kind received, which shows how far the device got.
        throw AssertionError("no $what; got ${events.map { it.first }}")
    }

    /** Powers the device on, scans as the plugin does (placeholder key: RPM's list) and connects; returns it. */
    private fun connected(file: String, type: GGBLEDeviceType, protocol: GGDeviceProtocolType): GGIBLEDevice {
        ScriptedDevice.powerOn(File("src/test/resources/devices/$file.json"))
        GGIStub.setLicenseKey("YOUR_BALANCE_HEALTH_LICENSE_KEY")
        val handler = GGIStub.getHandler(host.activity, Handler(Looper.getMainLooper()))
        // The device is taken from the first found event, so the device powered on here must be
        // the first one the scan reports.
        handler.startScan(scan)
        val info = await("found") as GGIDeviceInfo
        // Comparing type and protocol as one pair shows both in a failure message.
        assertEquals(type to protocol, info.deviceType to info.protocolType)
        assertEquals(GGResultType.GG_OK, handler.connectDevice(info, data))
        // The device comes from the onDeviceConnect callback rather than from connectDevice's
        // result, so this returns only once the link is up.
        return await("connect") as GGIBLEDevice
    }

    /** Writes [p] to a parcel and rebuilds it with its class's CREATOR, as Android does. */
    private fun parceled(p: Any): Any {
        val parcel = Parcel.obtain()
        (p as Parcelable).writeToParcel(parcel, 0)
        // Rewinds to the start; otherwise the creator would read from the end of what was just
        // written.
        parcel.setDataPosition(0)
        // CREATOR is a static field, so get(null) reads it; going by reflection lets one helper
        // serve every Parcelable class here.
        val creator = p.javaClass.getField("CREATOR").apply { isAccessible = true }.get(null) as Parcelable.Creator<*>
        // The parcel is recycled only after the copy has been built from it.
        return creator.createFromParcel(parcel)!!.also { parcel.recycle() }
    }

    @Test
    fun thermometerLiveReadingGivesTheTemperature() {
        val device = connected("thermometer", GGBLEDeviceType.GG_HEALTH_THERMOMETER_DEVICE, GGDeviceProtocolType.GG_DEVICE_PROTOCOL_OPEN)
        device.subscribeToLiveData()
        val t = await("measurement") as GGIHealthTemperatureInfo
        assertEquals(36.5f, t.temperatureValue, 0.001f)
        assertEquals(TemperatureUnit.TEMPERATURE_CELSIUS, t.temperatureUnit)
    }

    @Test
    fun aScannedThermometerAndItsReadingSurviveAParcel() {
        val device = connected("thermometer", GGBLEDeviceType.GG_HEALTH_THERMOMETER_DEVICE, GGDeviceProtocolType.GG_DEVICE_PROTOCOL_OPEN)
        val info = events.first { it.first == "found" }.second as GGIDeviceInfo // no unit set: not a scale
        // Sets a non-zero discovery time by reflection, so the round trip below compares a real
        // value rather than a default that any rebuild would also give.
        info.javaClass.getMethod("setDiscoveryTime", Long::class.java).apply { isAccessible = true }.invoke(info, 1_700_000_000_000L)
        assertEquals(info.discoveryTime, (parceled(info) as GGIDeviceInfo).discoveryTime)
        device.subscribeToLiveData()
        // The reading goes through a parcel too, and must keep its value, unit and measurement
        // type.
        val t = parceled(await("measurement")!!) as GGIHealthTemperatureInfo
        assertEquals(36.5f to TemperatureUnit.TEMPERATURE_CELSIUS, t.temperatureValue to t.temperatureUnit)
        assertEquals(GGMeasurementType.GG_HEALTH_THERMOMETER_MEASUREMENT, t.measurementType)
    }

    @Test
    fun oximeterLiveDataGivesSpO2AndPulse() {
        val device = connected("oximeter", GGBLEDeviceType.GG_PULSE_OXIMETER_DEVICE, GGDeviceProtocolType.GG_DEVICE_PROTOCOL_OPEN)
        device.subscribeToLiveData()
        // The oximeter answers on the live callback, whereas the thermometer answered on the
        // measurement callback.
        val m = await("live") as GGIPulseOximeterInfo
        assertEquals(98 to 72, m.getSPO2() to m.getPR())
    }

    @Test
    fun oximeterNotAvailableValuesKeepTheLastReading() {
        val device = connected("oximeter", GGBLEDeviceType.GG_PULSE_OXIMETER_DEVICE, GGDeviceProtocolType.GG_DEVICE_PROTOCOL_OPEN)
        device.subscribeToLiveData()
        val m = await("live") as GGIPulseOximeterInfo
        // A second notification from the oximeter, found by its MAC, carrying the not-available
        // fields.
        ScriptedDevice.devices.getValue("A4:C1:38:5A:18:22").notify("2a5f", "00 FF07 FF07")
        // Waits up to 100 × 50 ms for that second live event; the count check below fails if it
        // never comes.
        repeat(100) { if (events.count { it.first == "live" } < 2) host.waitMs(50) }
        assertEquals(2, events.count { it.first == "live" })
        // m is the reading from the first event; after the second event it must still show 98 and
        // 72.
        assertEquals(98 to 72, m.getSPO2() to m.getPR())
    }

    @Test
    fun userPreferenceAndUserInfoSurviveAParcel() {
        val preference = parceled(GGUserPreference.Builder().setPressureUnit(PressureUnit.kPa).build()) as GGUserPreference
        // The unit set through the builder must come back from the parcel both as the kPa enum and
        // as 1 from getPressureUnitInt(266).
        assertEquals(PressureUnit.kPa to 1, preference.pressureUnit to preference.getPressureUnitInt(266))
        val user = parceled(GGUserInfo().apply { sex = GGSex.GG_SEX_FEMALE; age = 40 }) as GGUserInfo
        assertEquals(GGSex.GG_SEX_FEMALE to 40, user.sex to user.age)
    }

    @Test
    fun glucoseHistoryGivesTheReadingInTheMetersUnit() {
        val device = connected("glucose", GGBLEDeviceType.GG_BGM_DEVICE, GGDeviceProtocolType.GG_DEVICE_PROTOCOL_TK_BGM)
        // The sync request must be accepted at once; its readings come later, together, on the
        // history callback.
        assertEquals(GGResultType.GG_OK, device.syncHistoryItems(3))
        val readings = await("history") as List<*>
        val g = readings.single() as GGIBloodGlucoseInfo
        assertEquals(105.0, g.value, 0.001)
        // The unit is the one the meter reports, not one the test chose.
        assertEquals(BgmUnit.BGM_MG, g.bgmUnit)
    }

    @Test
    fun aGlucoseRecordThatComesInThreeNotificationsStillCounts() {
        val device = connected("glucose", GGBLEDeviceType.GG_BGM_DEVICE, GGDeviceProtocolType.GG_DEVICE_PROTOCOL_TK_BGM)
        device.syncHistoryItems(5) // the meter's script answers no request for 5: the frames are sent here
        val meter = ScriptedDevice.devices.getValue("A4:C1:38:5A:69:58")
        // Four frames are sent 0, 20, 40 and 60 ms apart, in order. The first three together hold
        // one record, and history must still give exactly one reading of 105.0.
        listOf("7B00000000 DDAA0009", "1A030F081E 0105", "0000 00000000 7D", "7B00000000 D1AA0000 00000000 7D")
            .forEachIndexed { i, part -> meter.notify("0003cdd1-0000-1000-8000-00805f9b0131", part, 20L * i) }
        assertEquals(105.0, ((await("history") as List<*>).single() as GGIBloodGlucoseInfo).value, 0.001)
    }

    @Test
    fun theGlucoseMeterPrintsItsTime() {
        val meter = connected("glucose", GGBLEDeviceType.GG_BGM_DEVICE, GGDeviceProtocolType.GG_DEVICE_PROTOCOL_TK_BGM).toString()
        // The regex wants "at" followed by a bracketed date of two, two and four digits and a
        // clock time. The whole string serves as the failure message.
        assertTrue(meter, Regex("""at \(\d\d-\d\d-\d{4} \d\d:\d\d:\d\d\)""").containsMatchIn(meter))
    }
}
