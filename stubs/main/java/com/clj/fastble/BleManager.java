/*
 * Stand-in for the FastBle library's BleManager (not served by any registry): a small working
 * replacement over Android's Bluetooth LE API, with just the members the app calls.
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

import com.clj.fastble.conn.BleCharacterCallback;
import com.clj.fastble.conn.BleGattCallback;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;
import com.clj.fastble.scan.ListScanCallback;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class BleManager {

    private static final UUID CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Map<String, ScanResult> scanResults = new LinkedHashMap<>();
    private ListScanCallback scanCallback;
    private BluetoothAdapter.LeScanCallback leScanCallback;
    private BluetoothGatt gatt;
    private BleGattCallback gattCallback;
    private BleCharacterCallback writeCallback;
    private boolean connected;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            cancelScan();
        }
    };

    public BleManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    private BluetoothAdapter adapter() {
        return BluetoothAdapter.getDefaultAdapter();
    }

    /** Turns Bluetooth on when it is off. */
    public void enableBluetooth() {
        BluetoothAdapter adapter = adapter();
        if (adapter != null && !adapter.isEnabled()) {
            adapter.enable();
        }
    }

    public boolean isBlueEnable() {
        BluetoothAdapter adapter = adapter();
        return adapter != null && adapter.isEnabled();
    }

    /** Whether a scan is running. */
    public boolean isInScanning() {
        return scanCallback != null;
    }

    /** Whether a device is connected. */
    public boolean isConnected() {
        return connected && gatt != null;
    }

    /** Scans for LE devices until the callback's timeout, then reports every device found. */
    public void scanDevice(final ListScanCallback callback) {
        cancelScan();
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
                        callback.onScanning(result);
                    }
                });
            }
        };
        adapter.startLeScan(leScanCallback);
        handler.postDelayed(scanTimeout, callback.getTimeout());
    }

    /** Stops a running scan; its callback then gets every device found. */
    public void cancelScan() {
        handler.removeCallbacks(scanTimeout);
        ListScanCallback callback = scanCallback;
        if (callback == null) {
            return;
        }
        scanCallback = null;
        if (adapter() != null) {
            adapter().stopLeScan(leScanCallback);
        }
        leScanCallback = null;
        callback.onScanComplete(scanResults.values().toArray(new ScanResult[0]));
    }

    /** Connects to the device of a scan result; the callback hears connecting, connected or failed. */
    public void connectDevice(ScanResult result, boolean autoConnect, BleGattCallback callback) {
        if (result == null || result.getDevice() == null) {
            callback.onNotFoundDevice();
            return;
        }
        closeBluetoothGatt();
        callback.onFoundDevice(result);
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
    public void closeBluetoothGatt() {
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
    public void notify(String serviceUuid, String characteristicUuid, BleCharacterCallback callback) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        if (characteristic == null || !gatt.setCharacteristicNotification(characteristic, true)) {
            callback.onFailure(new BleException("notify failed: " + characteristicUuid));
            return;
        }
        BluetoothGattDescriptor descriptor = characteristic.getDescriptor(CLIENT_CONFIG);
        if (descriptor != null) {
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            gatt.writeDescriptor(descriptor);
        }
        callback.onSuccess(characteristic);
    }

    /** Writes bytes to a characteristic; the callback hears the result of the write. */
    public void writeDevice(String serviceUuid, String characteristicUuid, byte[] data, BleCharacterCallback callback) {
        BluetoothGattCharacteristic characteristic = find(serviceUuid, characteristicUuid);
        if (characteristic == null || data == null) {
            callback.onFailure(new BleException("write failed: " + characteristicUuid));
            return;
        }
        characteristic.setValue(data);
        writeCallback = callback;
        if (!gatt.writeCharacteristic(characteristic) && writeCallback == callback) {
            writeCallback = null;
            callback.onFailure(new BleException("write failed: " + characteristicUuid));
        }
    }

    private BluetoothGattCharacteristic find(String serviceUuid, String characteristicUuid) {
        if (!isConnected()) {
            return null;
        }
        BluetoothGattService service = gatt.getService(UUID.fromString(serviceUuid));
        return service == null ? null : service.getCharacteristic(UUID.fromString(characteristicUuid));
    }

    /** Called by the connect callback: the link is up. */
    public void onConnected(BleGattCallback callback, BluetoothGatt connectedGatt, int status) {
        gatt = connectedGatt;
        connected = true;
        callback.onConnectSuccess(connectedGatt, status);
    }

    /** Called by the connect callback: the link failed or was lost. */
    public void onConnectionLost(BleGattCallback callback) {
        closeBluetoothGatt();
        callback.onConnectFailure(new BleException("connection failed or lost"));
    }

    /** Called by the connect callback: a write finished. */
    public void onWritten(BluetoothGattCharacteristic characteristic, int status) {
        BleCharacterCallback callback = writeCallback;
        writeCallback = null;
        if (callback == null) {
            return;
        }
        if (status == BluetoothGatt.GATT_SUCCESS) {
            callback.onSuccess(characteristic);
        } else {
            callback.onFailure(new BleException("write status " + status));
        }
    }
}
