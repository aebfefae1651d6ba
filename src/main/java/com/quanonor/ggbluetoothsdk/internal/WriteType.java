/*
 * Pairs each Android GATT write type with the characteristic property bit a characteristic must
 * advertise to accept that kind of write.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothGattCharacteristic;

enum WriteType {
    WITH_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, BluetoothGattCharacteristic.PROPERTY_WRITE),
    WITHOUT_RESPONSE(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE, BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE),
    SIGNED(BluetoothGattCharacteristic.WRITE_TYPE_SIGNED, BluetoothGattCharacteristic.PROPERTY_SIGNED_WRITE);

    /**
     * Value for BluetoothGattCharacteristic.setWriteType.
     */
    public final int writeType;
    /**
     * Property flag to test against BluetoothGattCharacteristic.getProperties before writing.
     */
    public final int property;

    WriteType(final int writeType, final int property) {
        this.writeType = writeType;
        this.property = property;
    }
}
