/*
 * Stand-in for FastBle's connect callback (not served by any registry). It is the GATT callback
 * itself: connection changes and write results go back to the manager, which reports them here.
 */
package com.clj.fastble.b;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothProfile;

import com.clj.fastble.data.ScanResult;

public abstract class d extends BluetoothGattCallback {

    /** The manager that connected with this callback; null once it has disconnected on purpose. */
    public com.clj.fastble.a_2 manager;

    /** The scan result has no device. */
    public abstract void a();

    /** Connecting to the device. */
    public abstract void a(ScanResult scanResult);

    /** Connected. */
    public abstract void a(BluetoothGatt gatt, int status);

    /** The connection failed or was lost. */
    public abstract void a(com.clj.fastble.c.a_2 exception);

    @Override
    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        com.clj.fastble.a_2 owner = manager;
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
