/*
 * Stand-in for FastBle's connect callback (not served by any registry). It is the GATT callback
 * itself: connection changes and write results go back to the manager, which reports them here.
 */
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.clj.fastble.BleManager;
import com.clj.fastble.data.ScanResult;
import com.clj.fastble.exception.BleException;

public abstract class BleGattCallback extends BluetoothGattCallback {

    /** The manager that connected with this callback; null once it has disconnected on purpose. */
    public BleManager manager;

    /** The scan result has no device. */
    public abstract void onNotFoundDevice();

    /** Connecting to the device. */
    public abstract void onFoundDevice(ScanResult scanResult);

    /** Connected. */
    public abstract void onConnectSuccess(BluetoothGatt gatt, int status);

    /** The connection failed or was lost. */
    public abstract void onConnectFailure(BleException exception);

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        BleManager owner = manager;
        if (owner == null) {
            return;
        }
        if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
            owner.onConnected(this, gatt, status);
        } else if (newState == BluetoothProfile.STATE_DISCONNECTED || status != BluetoothGatt.GATT_SUCCESS) {
            owner.onConnectionLost(this);
        }
    }

    @Override
    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        if (manager != null) {
            manager.onWritten(characteristic, status);
        }
    }
}
