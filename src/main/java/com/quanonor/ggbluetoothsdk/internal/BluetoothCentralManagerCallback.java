package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.le.ScanResult;

/**
 * Scan, connection and adapter events of a BluetoothCentralManager, delivered on its handler.
 * Every method does nothing unless overridden.
 */
abstract class BluetoothCentralManagerCallback {
    public void onConnectedPeripheral(BluetoothPeripheral peripheral) { }

    public void onConnectionFailed(BluetoothPeripheral peripheral, HciStatus status) { }

    public void onDisconnectedPeripheral(BluetoothPeripheral peripheral, HciStatus status) { }

    public void onDiscoveredPeripheral(BluetoothPeripheral peripheral, ScanResult scanResult) { }

    /** @param state one of BluetoothAdapter.STATE_* */
    public void onBluetoothAdapterStateChanged(int state) { }

    public void onScanFailed(ScanFailure scanFailure) { }
}
