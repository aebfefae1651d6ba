/*
 * Turns BLE scan results into BluetoothPeripheral objects, cached one per address, and passes each
 * to the central callback on the handler. Connect and bond requests attach a per-device callback
 * and hand the work to the peripheral, whose connection events come back through
 * connectionListener to the same central callback. A receiver registered in the constructor relays
 * adapter and bond changes. The scanner field is shared by the scan methods, the scan callback and
 * that receiver. Peripherals come only from scan results, so a device must be scanned before it
 * can be connected.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Scans for, connects and bonds BLE peripherals through Android's BluetoothAdapter, and reports
 * adapter state changes. Events go to the BluetoothCentralManagerCallback on the handler.
 */
class BluetoothCentralManager {
    private static final String TAG = "BluetoothCentralManager";

    private final Context context;
    private final BluetoothCentralManagerCallback callback;
    private final Handler handler;
    private final BluetoothAdapter adapter;
    /**
     * Keyed by address, so repeated scan results for one device yield the same peripheral object;
     * bond broadcasts look peripherals up here.
     */
    private final Map<String, BluetoothPeripheral> peripherals = new ConcurrentHashMap<>();
    private volatile BluetoothLeScanner scanner;   // set while scanning

    private final BluetoothPeripheral.InternalCallback connectionListener = new BluetoothPeripheral.InternalCallback() {
        @Override
        public void connected(BluetoothPeripheral peripheral) {
            callback.onConnectedPeripheral(peripheral);
        }

        @Override
        public void connectionFailed(BluetoothPeripheral peripheral, HciStatus status) {
            callback.onConnectionFailed(peripheral, status);
        }

        @Override
        public void disconnected(BluetoothPeripheral peripheral, HciStatus status) {
            callback.onDisconnectedPeripheral(peripheral, status);
        }
    };

    private final ScanCallback scanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, final ScanResult result) {
            // Results without a scan record are dropped, since the advertised name is read from it
            // below.
            if (result.getScanRecord() == null) return;
            handler.post(() -> {
                // Runs on the handler; setAdvertisedName ignores a null name, so a name seen in an
                // earlier result is kept.
                BluetoothPeripheral peripheral = getPeripheral(result.getDevice());
                peripheral.setAdvertisedName(result.getScanRecord().getDeviceName());
                callback.onDiscoveredPeripheral(peripheral, result);
            });
        }

        @Override
        public void onBatchScanResults(List<ScanResult> results) {
            // Batched results are replayed one by one through onScanResult, so they reach the
            // callback the same way.
            for (ScanResult result : results) {
                onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
            }
        }

        @Override
        public void onScanFailed(final int errorCode) {
            handler.post(() -> {
                // Cleared so a later stopScan does not try to stop the failed scan.
                scanner = null;
                callback.onScanFailed(ScanFailure.fromValue(errorCode));
            });
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                if (state == BluetoothAdapter.STATE_TURNING_OFF || state == BluetoothAdapter.STATE_OFF) {
                    scanner = null;   // the scan ends with the adapter
                }
                handler.post(() -> callback.onBluetoothAdapterStateChanged(state));
            } else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(intent.getAction())) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                // Bond changes for devices never seen in a scan are ignored, since only cached
                // peripherals can receive them.
                final BluetoothPeripheral peripheral = device == null ? null : peripherals.get(device.getAddress());
                if (peripheral == null) return;
                // Missing state extras default to BOND_NONE; the pair goes to the peripheral,
                // which decides between started, succeeded, failed and lost.
                final int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                final int previous = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                handler.post(() -> peripheral.bondStateChanged(state, previous));
            }
        }
    };

    BluetoothCentralManager(Context context, BluetoothCentralManagerCallback callback, Handler handler) {
        this.context = context;
        this.callback = callback;
        this.handler = handler;
        BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
        this.adapter = manager.getAdapter();

        IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        // From API 33 the receiver is registered as not exported, so other apps cannot send to it
        // while system broadcasts still arrive.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    void enableLogging() {
        Logger.enabled = true;
    }

    /**
     * Android shows a pairing request as a dialog, rather than a notification, when the app ran a
     * discovery shortly before; a short discovery makes that so.
     */
    void startPairingPopupHack() {
        if (adapter == null || !adapter.isEnabled()) return;
        try {
            adapter.startDiscovery();
            // Discovery is cancelled after 1000 ms; a SecurityException from missing Bluetooth
            // permissions is logged rather than thrown, both here and when starting.
            handler.postDelayed(() -> {
                try {
                    adapter.cancelDiscovery();
                } catch (SecurityException e) {
                    Logger.e(TAG, "cancelDiscovery: %s", e.getMessage());
                }
            }, 1000);
        } catch (SecurityException e) {
            Logger.e(TAG, "startDiscovery: %s", e.getMessage());
        }
    }

    /** Scans for peripherals advertising any of the services; an empty array scans for all. */
    void scanForPeripheralsWithServices(UUID[] serviceUUIDs) {
        // A null filter list makes the scanner report every device; for example, two UUIDs give
        // two filters, and a device matching either is reported.
        List<ScanFilter> filters = null;
        if (serviceUUIDs.length > 0) {
            filters = new ArrayList<>();
            for (UUID uuid : serviceUUIDs) {
                filters.add(new ScanFilter.Builder().setServiceUuid(new ParcelUuid(uuid)).build());
            }
        }
        if (adapter == null || !adapter.isEnabled()) {
            Logger.e(TAG, "Bluetooth is off, not scanning");
            return;
        }
        // Any running scan is stopped first so that only one scan uses scanCallback at a time.
        stopScan();
        ScanSettings settings = new ScanSettings.Builder().setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build();
        scanner = adapter.getBluetoothLeScanner();
        scanner.startScan(filters, settings, scanCallback);
    }

    void stopScan() {
        // The field is read and cleared before stopping, so a second call finds null and does
        // nothing.
        BluetoothLeScanner current = scanner;
        scanner = null;
        // When the adapter is off the scan has already ended, so stop is not called.
        if (current != null && adapter.isEnabled()) {
            current.stopScan(scanCallback);
        }
    }

    void connectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        // The callback is set before connecting so that every event of this connection reaches it.
        peripheral.setPeripheralCallback(peripheralCallback);
        peripheral.connect(false);
    }

    /** Connects whenever the device comes in range. */
    void autoConnectPeripheral(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        peripheral.setPeripheralCallback(peripheralCallback);
        peripheral.connect(true);
    }

    void createBond(BluetoothPeripheral peripheral, BluetoothPeripheralCallback peripheralCallback) {
        // Bonding also starts a connection; bond progress reaches this callback through the
        // receiver and bondStateChanged.
        peripheral.setPeripheralCallback(peripheralCallback);
        peripheral.createBond();
    }

    private BluetoothPeripheral getPeripheral(BluetoothDevice device) {
        // One peripheral per address for the life of this manager; the first scan result for an
        // address creates it with the shared listener and handler.
        return peripherals.computeIfAbsent(device.getAddress(),
                address -> new BluetoothPeripheral(context, device, connectionListener, handler));
    }
}
