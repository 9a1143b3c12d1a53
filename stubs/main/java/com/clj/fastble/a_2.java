/*
 * Stand-in for the FastBle library's BleManager (not served by any registry): a small working
 * replacement over Android's Bluetooth LE API, with the obfuscated member names the app calls.
 */
package com.clj.fastble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.clj.fastble.data.ScanResult;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class a_2 {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, ScanResult> scanResults = new LinkedHashMap<>();
    private com.clj.fastble.d.a_2 scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothGatt gatt;
    private com.clj.fastble.b.d gattCallback;
    private com.clj.fastble.b.b writeCallback;
    private boolean connected;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            a();
        }
    };

    public a_2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Turns Bluetooth on when it is off. */
    public void c() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Whether a scan is running. */
    public boolean e() {
        return scanCallback != null;
    }

    /** Whether a device is connected. */
    public boolean f() {
        return connected && gatt != null;
    }

    /** Scans for LE devices until the callback's timeout, then reports every device found. */
    public void a(final com.clj.fastble.d.a_2 callback) {
        a();
        BluetoothAdapter adapter = adapter();
        if (adapter == null) {
            return;
        }
        scanResults.clear();
        scanCallback = callback;
        leScanCallback = new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (scanCallback != callback) {
                            return;
                        }
                        ScanResult result = new ScanResult(device, rssi, scanRecord, System.currentTimeMillis());
                        scanResults.put(device.getAddress(), result);
                        callback.a(result);
                    }
                });
            }
        };
        adapter.startLeScan(leScanCallback);
        handler.postDelayed(scanTimeout, callback.getTimeout());
    }

    /** Stops a running scan; its callback then gets every device found. */
    public void a() {
        handler.removeCallbacks(scanTimeout);
        com.clj.fastble.d.a_2 callback = scanCallback;
        if (callback == null) {
            return;
        }
        scanCallback = null;
        if (adapter() != null) {
            adapter().stopLeScan(leScanCallback);
        }
        leScanCallback = null;
        callback.a(scanResults.values().toArray(new ScanResult[0]));
    }

    /** Connects to the device of a scan result; the callback hears connecting, connected or failed. */
    public void a(ScanResult result, boolean autoConnect, com.clj.fastble.b.d callback) {
        if (result == null || result.getDevice() == null) {
            callback.a();
            return;
        }
        b();
        callback.a(result);
        gattCallback = callback;
        callback.manager = this;
        BluetoothGatt connecting = result.getDevice().connectGatt(context, autoConnect, callback);
        if (connecting == null) {
            onConnectionLost(callback);
        } else if (callback.manager == this) {
            gatt = connecting;
        }
    }

    /** Disconnects and closes the link; a deliberate disconnect reports nothing. */
    public void b() {
        connected = false;
        if (gattCallback != null) {
            gattCallback.manager = null;
            gattCallback = null;
        }
        if (gatt != null) {
            gatt.disconnect();
            gatt.close();
            gatt = null;
        }
    }

    /** Enables notifications of a characteristic. */
    public void a(String serviceUuid, String characteristicUuid, com.clj.fastble.b.b callback) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            callback.a(new com.clj.fastble.c.a_2("notify failed: " + characteristicUuid));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        callback.a(characteristic);
    }

    /** Writes bytes to a characteristic; the callback hears the result of the write. */
    public void a(String serviceUuid, String characteristicUuid, byte[] data, com.clj.fastble.b.b callback) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        if (characteristic == null || data == null) {
            callback.a(new com.clj.fastble.c.a_2("write failed: " + characteristicUuid));
            return;
        }
        characteristic.setValue(data);
        writeCallback = callback;
        if (!gatt.writeCharacteristic(characteristic) && writeCallback == callback) {
            writeCallback = null;
            callback.a(new com.clj.fastble.c.a_2("write failed: " + characteristicUuid));
        }
    }

    private BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
        if (!f()) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /** Called by the connect callback: the link is up. */
    public void onConnected(com.clj.fastble.b.d callback, BluetoothGatt connectedGatt, int status) {
        gatt = connectedGatt;
        connected = true;
        callback.a(connectedGatt, status);
    }

    /** Called by the connect callback: the link failed or was lost. */
    public void onConnectionLost(com.clj.fastble.b.d callback) {
        b();
        callback.a(new com.clj.fastble.c.a_2("connection failed or lost"));
    }

    /** Called by the connect callback: a write finished. */
    public void onWritten(BluetoothGattCharacteristic characteristic, int status) {
        com.clj.fastble.b.b callback = writeCallback;
        writeCallback = null;
        if (callback == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.a(characteristic);
        } else {
            callback.a(new com.clj.fastble.c.a_2("write status " + status));
        }
    }
}
