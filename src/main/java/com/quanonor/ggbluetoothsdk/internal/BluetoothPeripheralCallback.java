/*
 * Receives the outcome of one peripheral's work: GATT results (service discovery, notification
 * state, characteristic reads, notifications and writes, MTU and RSSI) come with the peripheral
 * and a GattStatus, and bonding events come with the peripheral alone. Every method has an empty
 * body, so a subclass overrides only the events it handles and ignores the rest.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

/**
 * Results of a BluetoothPeripheral's operations, delivered on the central's handler. Every method
 * does nothing unless overridden.
 */
abstract class BluetoothPeripheralCallback {
    public void onServicesDiscovered(BluetoothPeripheral peripheral) { }

    public void onNotificationStateUpdate(BluetoothPeripheral peripheral, BluetoothGattCharacteristic characteristic, GattStatus status) { }

    /** A read's result or a notification. */
    public void onCharacteristicUpdate(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, GattStatus status) { }

    public void onCharacteristicWrite(BluetoothPeripheral peripheral, byte[] value, BluetoothGattCharacteristic characteristic, GattStatus status) { }

    public void onMtuChanged(BluetoothPeripheral peripheral, int mtu, GattStatus status) { }

    public void onReadRemoteRssi(BluetoothPeripheral peripheral, int rssi, GattStatus status) { }

    public void onBondingStarted(BluetoothPeripheral peripheral) { }

    public void onBondingSucceeded(BluetoothPeripheral peripheral) { }

    public void onBondingFailed(BluetoothPeripheral peripheral) { }

    public void onBondLost(BluetoothPeripheral peripheral) { }
}
