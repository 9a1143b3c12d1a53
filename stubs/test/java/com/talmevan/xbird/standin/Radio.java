/*
 * Stand-in for the radio or headset (a device is not rebuilt): it plays the device through
 * Robolectric's Bluetooth shadows. It answers the app's scan, offers the ff00 service with the
 * ff01 notify and ff02 write characteristics on connect, records every frame the app writes, and
 * sends frames to the app in 20-byte notifications, as a BLE device does, and can refuse a write
 * or drop the link.
 */
package com.talmevan.xbird.standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Radio {

    public static final UUID SERVICE = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");
    public static final UUID NOTIFY = UUID.fromString("0000ff01-0000-1000-8000-00805f9b34fb");
    public static final UUID WRITE = UUID.fromString("0000ff02-0000-1000-8000-00805f9b34fb");
    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final BluetoothDevice device;
    /** Every frame the app wrote, decoded as text, in order. */
    public final List<String> frames = new ArrayList<>();
    /** When set, the device refuses the next connection. */
    public boolean refuse;
    /** How many of the next writes the device refuses; a refused write is not recorded. */
    public int failWrites;
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public Radio(String address, String name) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        shadowOf(adapter).setEnabled(true);
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        shadowOf(device).setGattConnectionInterceptor(this::onConnect);
    }

    /** Answers every running LE scan with this device. */
    public void advertise() {
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks()) {
            callback.onLeScan(device, -60, new byte[0]);
        }
    }

    /** Sends a frame to the app, split into 20-byte notifications. */
    public void send(String frame) {
        byte[] bytes = frame.getBytes();
        for (int start = 0; start < bytes.length; start += 20) {
            notify.setValue(Arrays.copyOfRange(bytes, start, Math.min(bytes.length, start + 20)));
            app.onCharacteristicChanged(gatt, notify);
        }
    }

    /** Drops the link, as a device going out of range does. */
    public void dropLink() {
        app.onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED);
    }

    /** The frames written so far whose text starts with a prefix. */
    public List<String> framesStartingWith(String prefix) {
        List<String> found = new ArrayList<>();
        for (String frame : frames) {
            if (frame.startsWith(prefix)) {
                found.add(frame);
            }
        }
        return found;
    }

    private void onConnect(BluetoothGatt connecting) {
        gatt = connecting;
        app = shadowOf(gatt).getGattCallback();
        if (refuse) {
            refuse = false;
            app.onConnectionStateChange(gatt, BluetoothGatt.GATT_FAILURE, BluetoothProfile.STATE_DISCONNECTED);
            return;
        }
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                BluetoothGattCharacteristic.PERMISSION_READ);
        notify.addDescriptor(new BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_WRITE));
        service.addCharacteristic(notify);
        service.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE,
                BluetoothGattCharacteristic.PERMISSION_WRITE));
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).allowCharacteristicNotification(notify);
        shadowOf(gatt).setGattCallback(new Recorder());
        shadowOf(gatt).notifyConnection(device.getAddress());
    }

    /** Records each write, then hands every event on to the app's callback. */
    private class Recorder extends BluetoothGattCallback {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            app.onConnectionStateChange(g, status, newState);
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            app.onServicesDiscovered(g, status);
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
            if (failWrites > 0) {
                failWrites--;
                app.onCharacteristicWrite(g, characteristic, BluetoothGatt.GATT_FAILURE);
                return;
            }
            frames.add(new String(characteristic.getValue()));
            app.onCharacteristicWrite(g, characteristic, status);
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            app.onCharacteristicChanged(g, characteristic);
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            app.onDescriptorWrite(g, descriptor, status);
        }
    }
}
