/*
 * Wraps one device's GATT connection and runs reads, writes, notification changes, and MTU and
 * priority requests as queued commands. Public calls only enqueue while a link is up. nextCommand
 * runs one command at a time on the handler, and the matching Android callback, re-posted to the
 * handler, calls completedCommand to start the next. Nothing runs until service discovery has
 * succeeded. A disconnect or a failed connection closes the GATT and clears the queue, the
 * notification set and the MTU, so each new connection starts from scratch.
 */
package com.quanonor.ggbluetoothsdk.internal;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.BluetoothStatusCodes;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * A GATT client for one device. Operations are queued and run one at a time on the handler: the
 * next one starts when the previous one's callback has come. Results go to the
 * BluetoothPeripheralCallback on the handler, connection events to the central.
 */
class BluetoothPeripheral {
    /** Connection events, for the central; called on the handler. */
    interface InternalCallback {
        void connected(BluetoothPeripheral peripheral);
        void connectionFailed(BluetoothPeripheral peripheral, HciStatus status);
        void disconnected(BluetoothPeripheral peripheral, HciStatus status);
    }

    private static final String TAG = "BluetoothPeripheral";
    private static final UUID CCC_DESCRIPTOR_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * The BLE default ATT MTU, restored whenever the link drops.
     */
    private static final int DEFAULT_MTU = 23;

    private final Context context;
    private final BluetoothDevice device;
    private final InternalCallback listener;
    private final Handler handler;
    /**
     * A do-nothing default, so events that arrive before setPeripheralCallback have a target
     * instead of null.
     */
    private BluetoothPeripheralCallback callback = new BluetoothPeripheralCallback() { };
    private String advertisedName;
    /**
     * Volatile because enqueue and the getters may read these from callers' threads while the
     * handler changes them.
     */
    private volatile BluetoothGatt gatt;
    private volatile boolean connected = false;
    // The fields below are used on the handler only.
    private boolean servicesDiscovered = false;
    private boolean commandBusy = false;
    /**
     * The value of the write now running. Since one command runs at a time, it belongs to that
     * command. onCharacteristicWrite reports it, and onDescriptorWrite compares it to tell a
     * disable from an enable.
     */
    private byte[] currentWriteValue;
    /**
     * Concurrent so callers on any thread can add while the handler polls.
     */
    private final Queue<Runnable> commandQueue = new ConcurrentLinkedQueue<>();
    /**
     * Characteristics whose enabling CCC write succeeded; cleared on disconnect.
     */
    private final Set<BluetoothGattCharacteristic> notifying = new HashSet<>();
    private int currentMtu = DEFAULT_MTU;

    BluetoothPeripheral(Context context, BluetoothDevice device, InternalCallback listener, Handler handler) {
        this.context = context;
        this.device = device;
        this.listener = listener;
        this.handler = handler;
    }

    void setPeripheralCallback(BluetoothPeripheralCallback callback) {
        this.callback = callback;
    }

    void setAdvertisedName(String name) {
        if (name != null) advertisedName = name;
    }

    String getAddress() {
        return device.getAddress();
    }

    /** The device's name, else the advertised one, else "". */
    String getName() {
        String name = device.getName();
        if (name == null) name = advertisedName;
        return name != null ? name : "";
    }

    void connect(final boolean autoConnect) {
        handler.post(() -> {
            // An existing GATT, connected or still connecting, makes this a no-op, so a second
            // connect (for example from createBond after connectPeripheral) opens no second link.
            if (gatt != null) return;
            // TRANSPORT_LE forces a BLE link on dual-mode devices.
            gatt = device.connectGatt(context, autoConnect, gattCallback, BluetoothDevice.TRANSPORT_LE);
            // A null from connectGatt is reported like a failed connection, with no retry.
            if (gatt == null) listener.connectionFailed(this, HciStatus.ERROR);
        });
    }

    /** Starts bonding and connects; the bond's progress comes through bondStateChanged. */
    void createBond() {
        handler.post(() -> {
            // Posted before the connect below, so bonding starts first on the handler; a refused
            // bond is only logged.
            if (!device.createBond()) Logger.e(TAG, "createBond failed for %s", getAddress());
        });
        connect(false);
    }

    /**
     * Disconnects. With immediately false the disconnect waits its turn behind the operations
     * already queued (R4 queues notification changes just before); with true it goes at once.
     */
    void cancelConnection(boolean immediately) {
        if (immediately) {
            handler.post(this::disconnect);
        } else if (!enqueue(() -> { disconnect(); completedCommand(); })) {
            handler.post(this::disconnect);
        }
    }

    private void disconnect() {
        BluetoothGatt g = gatt;
        if (g == null) return;
        // When connected, closing waits for the disconnect callback in connectionStateChanged.
        g.disconnect();
        if (!connected) {
            // A connection still being made gets no callback when cancelled
            g.close();
            gatt = null;
        }
    }

    BluetoothGattService getService(UUID serviceUUID) {
        BluetoothGatt g = gatt;
        return g == null ? null : g.getService(serviceUUID);
    }

    List<BluetoothGattService> getServices() {
        BluetoothGatt g = gatt;
        return g == null ? Collections.emptyList() : g.getServices();
    }

    /** Null when the service or the characteristic is absent. */
    BluetoothGattCharacteristic getCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        BluetoothGattService service = getService(serviceUUID);
        return service == null ? null : service.getCharacteristic(characteristicUUID);
    }

    boolean readCharacteristic(UUID serviceUUID, UUID characteristicUUID) {
        final BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        // Characteristics without the read property are refused here rather than failing later in
        // the queue; the value arrives through onCharacteristicUpdate.
        if (characteristic == null || (characteristic.getProperties() & BluetoothGattCharacteristic.PROPERTY_READ) == 0) {
            return false;
        }
        return enqueue(() -> {
            // If Android refuses to start the read, no callback will come, so failed moves the
            // queue on.
            if (!gatt.readCharacteristic(characteristic)) failed("read", characteristic);
        });
    }

    /** False when the characteristic is null, lacks the write type's property, or no link is up. */
    boolean writeCharacteristic(final BluetoothGattCharacteristic characteristic, byte[] value, final WriteType writeType) {
        if (characteristic == null || value == null || (characteristic.getProperties() & writeType.property) == 0) {
            return false;
        }
        // Copied so that changes the caller makes to its array after this call do not alter the
        // queued write.
        final byte[] bytes = value.clone();
        return enqueue(() -> {
            currentWriteValue = bytes;
            boolean started;
            // API 33 takes the value in the call and returns a status code; older versions need
            // the value set on the characteristic first.
            if (Build.VERSION.SDK_INT >= 33) {
                started = gatt.writeCharacteristic(characteristic, bytes, writeType.writeType) == BluetoothStatusCodes.SUCCESS;
            } else {
                characteristic.setWriteType(writeType.writeType);
                started = characteristic.setValue(bytes) && gatt.writeCharacteristic(characteristic);
            }
            if (!started) failed("write", characteristic);
        });
    }

    /** Turns notification (or indication, when the characteristic has it) on or off. */
    boolean setNotify(UUID serviceUUID, UUID characteristicUUID, final boolean enable) {
        final BluetoothGattCharacteristic characteristic = getCharacteristic(serviceUUID, characteristicUUID);
        if (characteristic == null) return false;
        final BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CCC_DESCRIPTOR_UUID);
        int properties = characteristic.getProperties();
        if (descriptor == null || (properties & (BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_INDICATE)) == 0) {
            return false;
        }
        // Indication wins when both are offered: NOTIFY with INDICATE gives
        // ENABLE_INDICATION_VALUE, while NOTIFY alone gives ENABLE_NOTIFICATION_VALUE.
        final byte[] value = !enable ? BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                : (properties & BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0 ? BluetoothGattDescriptor.ENABLE_INDICATION_VALUE
                : BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE;
        return enqueue(() -> {
            currentWriteValue = value;
            // The local setting only controls delivery on this side; the CCC descriptor write
            // tells the device, and its callback completes the command.
            boolean started = gatt.setCharacteristicNotification(characteristic, enable);
            if (started && Build.VERSION.SDK_INT >= 33) {
                started = gatt.writeDescriptor(descriptor, value) == BluetoothStatusCodes.SUCCESS;
            } else if (started) {
                started = descriptor.setValue(value) && gatt.writeDescriptor(descriptor);
            }
            if (!started) failed("setNotify", characteristic);
        });
    }

    boolean isNotifying(BluetoothGattCharacteristic characteristic) {
        // True only after an enabling CCC write has been confirmed in onDescriptorWrite.
        return notifying.contains(characteristic);
    }

    boolean requestMtu(final int mtu) {
        return enqueue(() -> {
            // The agreed size arrives in onMtuChanged, which stores it only on success.
            if (!gatt.requestMtu(mtu)) failed("requestMtu", null);
        });
    }

    int getCurrentMtu() {
        return currentMtu;
    }

    /** Android reports no result for this, so the queue moves on at once. */
    boolean requestConnectionPriority(final ConnectionPriority priority) {
        return enqueue(() -> {
            if (!gatt.requestConnectionPriority(priority.value)) Logger.e(TAG, "requestConnectionPriority failed");
            completedCommand();
        });
    }

    /** Called by the central, on the handler, when the device's bond state changes. */
    void bondStateChanged(int state, int previousState) {
        if (state == BluetoothDevice.BOND_BONDING) {
            callback.onBondingStarted(this);
        } else if (state == BluetoothDevice.BOND_BONDED) {
            callback.onBondingSucceeded(this);
        } else if (state == BluetoothDevice.BOND_NONE && previousState == BluetoothDevice.BOND_BONDING) {
            callback.onBondingFailed(this);
        } else if (state == BluetoothDevice.BOND_NONE && previousState == BluetoothDevice.BOND_BONDED) {
            callback.onBondLost(this);
        }
    }

    private boolean enqueue(Runnable command) {
        // Commands are refused until the link is up, so callers get false instead of a command
        // that would run on a null gatt.
        if (gatt == null || !connected) return false;
        commandQueue.add(command);
        // Posting nextCommand starts the queue when it is idle; when busy, nextCommand returns and
        // the command waits for completedCommand.
        handler.post(this::nextCommand);
        return true;
    }

    private void nextCommand() {
        // Commands queued before discovery wait here; onServicesDiscovered calls nextCommand to
        // start them.
        if (commandBusy || gatt == null || !servicesDiscovered) return;
        Runnable command = commandQueue.poll();
        if (command == null) return;
        // Set before running; the command or its Android callback must call completedCommand, or
        // the queue stalls.
        commandBusy = true;
        command.run();
    }

    private void completedCommand() {
        commandBusy = false;
        nextCommand();
    }

    private void failed(String operation, BluetoothGattCharacteristic characteristic) {
        Logger.e(TAG, "%s failed for %s", operation, characteristic == null ? getAddress() : characteristic.getUuid());
        // No callback follows a refused operation, so the queue is advanced here.
        completedCommand();
    }

    private void connectionStateChanged(BluetoothGatt g, int status, int newState) {
        // Events from an older, already closed GATT are ignored.
        if (g != gatt) return;
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            connected = true;
            listener.connected(this);
            // If discovery cannot start, the link is dropped and the disconnect callback cleans
            // up.
            if (!g.discoverServices()) g.disconnect();
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            boolean wasConnected = connected;
            // The GATT is closed and all per-connection state is reset, so a new connect starts
            // with an empty idle queue, no notifications and the default MTU.
            g.close();
            gatt = null;
            connected = false;
            servicesDiscovered = false;
            commandBusy = false;
            commandQueue.clear();
            notifying.clear();
            currentMtu = DEFAULT_MTU;
            // wasConnected tells a dropped link, reported as disconnected, from one that never
            // came up, reported as connectionFailed.
            if (wasConnected) {
                listener.disconnected(this, HciStatus.fromValue(status));
            } else {
                listener.connectionFailed(this, HciStatus.fromValue(status));
            }
        }
    }

    /**
     * Android calls these methods on its own thread; each one posts to the handler, so the state
     * above is only touched there.
     */
    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            handler.post(() -> connectionStateChanged(g, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            handler.post(() -> {
                if (g != gatt) return;
                // A failed discovery drops the link, since commands would never run without
                // services.
                if (status != BluetoothGatt.GATT_SUCCESS) {
                    Logger.e(TAG, "service discovery failed (%s)", GattStatus.fromValue(status));
                    g.disconnect();
                    return;
                }
                servicesDiscovered = true;
                // The callback runs before nextCommand, so commands it enqueues sit behind earlier
                // ones when the queue starts.
                callback.onServicesDiscovered(BluetoothPeripheral.this);
                nextCommand();
            });
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            handler.post(() -> {
                callback.onCharacteristicUpdate(BluetoothPeripheral.this, value, characteristic, GattStatus.fromValue(status));
                completedCommand();
            });
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            // The pre-API-33 form copies the characteristic's current value, since later writes
            // set new values on the same object before the posted code runs.
            onCharacteristicRead(g, characteristic, copy(characteristic.getValue()), status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic, byte[] value) {
            // Notifications are not queue commands, so they do not call completedCommand.
            handler.post(() -> callback.onCharacteristicUpdate(BluetoothPeripheral.this, value, characteristic, GattStatus.SUCCESS));
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            onCharacteristicChanged(g, characteristic, copy(characteristic.getValue()));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            handler.post(() -> {
                // Reports the value sent, held in currentWriteValue, rather than the
                // characteristic's own value.
                callback.onCharacteristicWrite(BluetoothPeripheral.this, currentWriteValue, characteristic, GattStatus.fromValue(status));
                completedCommand();
            });
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            handler.post(() -> {
                BluetoothGattCharacteristic characteristic = descriptor.getCharacteristic();
                if (descriptor.getUuid().equals(CCC_DESCRIPTOR_UUID)) {
                    // A failed CCC write leaves the notifying set unchanged but is still reported.
                    if (status == BluetoothGatt.GATT_SUCCESS) {
                        if (Arrays.equals(currentWriteValue, BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE)) {
                            notifying.remove(characteristic);
                        } else {
                            notifying.add(characteristic);
                        }
                    }
                    callback.onNotificationStateUpdate(BluetoothPeripheral.this, characteristic, GattStatus.fromValue(status));
                }
                // Every descriptor write completes the command, whatever its UUID.
                completedCommand();
            });
        }

        @Override
        public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
            handler.post(() -> {
                // A failed MTU request keeps the previous size.
                if (status == BluetoothGatt.GATT_SUCCESS) currentMtu = mtu;
                callback.onMtuChanged(BluetoothPeripheral.this, mtu, GattStatus.fromValue(status));
                completedCommand();
            });
        }

        @Override
        public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
            // Forwarded without touching the command queue.
            handler.post(() -> callback.onReadRemoteRssi(BluetoothPeripheral.this, rssi, GattStatus.fromValue(status)));
        }
    };

    private static byte[] copy(byte[] value) {
        // A null value becomes an empty array rather than null.
        return value == null ? new byte[0] : value.clone();
    }
}
