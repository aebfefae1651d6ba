// Stand-in for the BLE devices (scales, monitors): a scripted peripheral read from a JSON file. It plugs in under
// Android's Bluetooth API as Robolectric offers it (BluetoothLeScanner scan callbacks, BluetoothDevice.connectGatt,
// BluetoothGatt and its callback), so the SDK's own BLE layer runs unchanged above it. It knows no protocol: what it
// advertises, serves and answers comes from the file.
//   {"address":"C4:7C:8D:6A:3E:21", "name":"...", "rssi":-55,
//    "advertising":"0201061107...",                               raw advertising record (hex)
//    "services":{"fff0":{"fff1":"", "2a29":"4747"}},              service -> characteristic -> value served on reads
//    "rules":[{"on":"fff2", "match":"050205", "send":[{"to":"fff2", "value":"05020501", "delay":50}]},
//             {"onEnable":"a621", "send":[...]}],                 sent each time the app enables notifications on a621
//    "afterConnect":[{"to":"fff3", "value":"...", "delay":500}]}   sent once the app has enabled notifications
// 16-bit UUIDs stand for 0000xxxx-0000-1000-8000-00805f9b34fb; "match" is a hex prefix of the written bytes.
package com.quanonor.app.runner

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCallback
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import org.json.JSONArray
import org.json.JSONObject
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.annotation.RealObject
import org.robolectric.shadows.ShadowBluetoothGatt
import java.io.File
import java.util.UUID

class ScriptedDevice(val script: JSONObject) {
    val address: String = script.getString("address").uppercase()
    val services: List<BluetoothGattService> = script.optJSONObject("services")?.let { svcs ->
        svcs.keys().asSequence().map { s ->
            BluetoothGattService(uuid(s), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                val chars = svcs.getJSONObject(s)
                for (c in chars.keys()) addCharacteristic(BluetoothGattCharacteristic(uuid(c), ALL_PROPERTIES, ALL_PERMISSIONS).apply {
                    addDescriptor(BluetoothGattDescriptor(CCC, ALL_PERMISSIONS))
                    value = hex(chars.getString(c))
                })
            }
        }.toList()
    } ?: emptyList()
    /** Every value the app wrote, "<characteristic uuid> <hex>", in order. */
    val written = mutableListOf<String>()
    var gatt: BluetoothGatt? = null
    private val enabled = mutableSetOf<UUID>()
    private val pending = mutableListOf<Pair<UUID, ByteArray>>()

    fun characteristic(u: UUID) = services.firstNotNullOfOrNull { it.getCharacteristic(u) }

    /** Sends a notification, or keeps it until the app enables notifications on that characteristic. */
    fun notify(to: String, value: String, delay: Long = 0) = main.postDelayed({
        val u = uuid(to)
        val g = gatt
        val c = characteristic(u)
        if (g == null || c == null) return@postDelayed
        if (u !in enabled) { pending += u to hex(value); return@postDelayed }
        c.value = hex(value)
        shadowOf(g).gattCallback.onCharacteristicChanged(g, c, hex(value))
    }, delay)

    internal fun connected(g: BluetoothGatt) {
        gatt = g; enabled.clear(); pending.clear()
        main.postDelayed({ shadowOf(g).gattCallback.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED) }, 50)
        script.optJSONArray("afterConnect").sends().forEach { (to, value, delay) -> notify(to, value, delay) }
    }

    internal fun onWrite(c: BluetoothGattCharacteristic, value: ByteArray) {
        val h = value.joinToString("") { "%02x".format(it) }
        written += "${c.uuid} $h"
        val rules = script.optJSONArray("rules") ?: JSONArray()
        for (i in 0 until rules.length()) {
            val rule = rules.getJSONObject(i)
            if (rule.has("onEnable") || rule.has("on") && uuid(rule.getString("on")) != c.uuid) continue
            if (!h.startsWith(rule.optString("match").replace(" ", "").lowercase())) continue
            rule.optJSONArray("send").sends().forEach { (to, v, delay) -> notify(to, v, delay) }
        }
    }

    internal fun onNotifyEnabled(u: UUID, on: Boolean) {
        if (!on) { enabled -= u; return }
        enabled += u
        val ready = pending.filter { it.first == u }
        pending.removeAll(ready)
        ready.forEach { (_, v) -> notify(u.toString(), v.joinToString("") { "%02x".format(it) }) }
        val rules = script.optJSONArray("rules") ?: JSONArray()
        (0 until rules.length()).map { rules.getJSONObject(it) }.filter { it.has("onEnable") && uuid(it.getString("onEnable")) == u }
            .forEach { rule -> rule.optJSONArray("send").sends().forEach { (to, v, delay) -> notify(to, v, delay) } }
    }

    internal fun scanResult(adapter: BluetoothAdapter) = ScanResult(adapter.getRemoteDevice(address).also {
        shadowOf(it).setName(script.optString("name", null))
    }, ScanRecord.parseFromBytes(hex(script.getString("advertising"))), script.optInt("rssi", -60), SystemClock.elapsedRealtimeNanos())

    companion object {
        private const val ALL_PROPERTIES = 0x3E // read, write without response, write, notify, indicate
        private const val ALL_PERMISSIONS = BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        val CCC: UUID = uuid("2902")
        val main get() = Handler(Looper.getMainLooper())
        val devices = mutableMapOf<String, ScriptedDevice>()
        private var advertising = false

        fun uuid(s: String): UUID = if (s.length <= 8) UUID.fromString("%08x-0000-1000-8000-00805f9b34fb".format(s.toLong(16))) else UUID.fromString(s)
        fun hex(s: String): ByteArray = s.replace(" ", "").chunked(2).map { it.toInt(16).toByte() }.toByteArray()
        private fun JSONArray?.sends() = (0 until (this?.length() ?: 0)).map { this!!.getJSONObject(it) }
            .map { Triple(it.getString("to"), it.getString("value"), it.optLong("delay", 0)) }

        /** Powers a device on from its file: it advertises to every matching scan until a phone connects. */
        fun powerOn(file: File) = ScriptedDevice(JSONObject(file.readText())).also {
            devices[it.address] = it
            if (!advertising) { advertising = true; main.post(::advertise) }
        }

        fun powerOff(address: String) {
            val d = devices.remove(address.uppercase()) ?: return
            d.gatt?.let { g -> main.post { shadowOf(g).gattCallback.onConnectionStateChange(g, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED) } }
        }

        fun reset() { devices.clear(); advertising = false }

        private fun advertise() {
            if (!advertising) return
            val adapter = BluetoothAdapter.getDefaultAdapter()
            val scans = adapter.bluetoothLeScanner?.let { shadowOf(it).activeScans } ?: emptyList()
            for (d in devices.values.filter { it.gatt == null }) {
                val result = d.scanResult(adapter)
                scans.filter { s -> s.scanFilters().isEmpty() || s.scanFilters().any { it.matches(result) } }
                    .forEach { s -> s.scanCallback()?.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
            }
            main.postDelayed(::advertise, 500)
        }
    }
}

/** BluetoothGatt answered by the scripted device, each answer posted as a real stack would. */
@Implements(BluetoothGatt::class)
class ScriptedGatt : ShadowBluetoothGatt() {
    @RealObject lateinit var real: BluetoothGatt
    private val device get() = ScriptedDevice.devices[real.device.address.uppercase()]
    private val cb: BluetoothGattCallback get() = gattCallback
    private fun post(r: () -> Unit) = ScriptedDevice.main.post(r)

    override fun setGattCallback(callback: BluetoothGattCallback) {
        super.setGattCallback(callback)
        val d = device
        if (d != null) d.connected(real)
        else post { cb.onConnectionStateChange(real, 133, BluetoothProfile.STATE_DISCONNECTED) } // nothing answers
    }

    @Implementation override fun connect(): Boolean { device?.connected(real) ?: return false; return true }
    @Implementation override fun disconnect() {
        device?.takeIf { it.gatt === real }?.gatt = null
        post { cb.onConnectionStateChange(real, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED) }
    }
    @Implementation override fun close() { device?.takeIf { it.gatt === real }?.gatt = null }
    /**
     * Always succeeds and posts success at once. The services then come from the device's file,
     * and getServices gives an empty list once that device is powered off.
     */
    @Implementation override fun discoverServices(): Boolean { post { cb.onServicesDiscovered(real, BluetoothGatt.GATT_SUCCESS) }; return true }
    @Implementation override fun getServices(): List<BluetoothGattService> = device?.services ?: emptyList()
    @Implementation override fun getService(uuid: java.util.UUID): BluetoothGattService? = services.firstOrNull { it.uuid == uuid }
    /**
     * Only returns true, and both arguments are ignored. The platform instead registers the
     * characteristic for local notifications. In this stub, notifications start flowing only once
     * the app writes the CCC descriptor (see writeDescriptor).
     */
    @Implementation override fun setCharacteristicNotification(c: BluetoothGattCharacteristic, enable: Boolean) = true
    /**
     * Reports back exactly the MTU asked for, with success. A real stack reports the MTU both
     * sides agreed on, which may be smaller.
     */
    @Implementation override fun requestMtu(mtu: Int): Boolean { post { cb.onMtuChanged(real, mtu, BluetoothGatt.GATT_SUCCESS) }; return true }
    /**
     * Ignores the priority and always returns true.
     */
    @Implementation override fun requestConnectionPriority(priority: Int) = true
    /**
     * Always reports an RSSI of -60 with success, not a measured signal strength.
     */
    @Implementation override fun readRemoteRssi(): Boolean { post { cb.onReadRemoteRssi(real, -60, BluetoothGatt.GATT_SUCCESS) }; return true }

    @Implementation override fun readCharacteristic(c: BluetoothGattCharacteristic): Boolean {
        post { cb.onCharacteristicRead(real, c, c.value ?: ByteArray(0), BluetoothGatt.GATT_SUCCESS) }; return true
    }
    @Implementation override fun writeCharacteristic(c: BluetoothGattCharacteristic): Boolean = writeCharacteristic(c, c.value, c.writeType) == 0
    @Implementation override fun writeCharacteristic(c: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Int {
        val copy = value.copyOf()
        post { c.value = copy; cb.onCharacteristicWrite(real, c, BluetoothGatt.GATT_SUCCESS); device?.onWrite(c, copy) }
        return 0
    }
    @Implementation override fun writeDescriptor(d: BluetoothGattDescriptor): Boolean = writeDescriptor(d, d.value) == 0
    @Implementation override fun writeDescriptor(d: BluetoothGattDescriptor, value: ByteArray): Int {
        val copy = value.copyOf()
        post {
            d.value = copy
            if (d.uuid == ScriptedDevice.CCC) device?.onNotifyEnabled(d.characteristic.uuid, copy.any { it.toInt() != 0 })
            cb.onDescriptorWrite(real, d, BluetoothGatt.GATT_SUCCESS)
        }
        return 0
    }
}
