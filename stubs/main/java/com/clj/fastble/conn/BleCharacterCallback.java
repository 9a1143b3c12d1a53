/* Stand-in for FastBle's characteristic callback (not served by any registry). */
package com.clj.fastble.conn;

import android.bluetooth.BluetoothGattCharacteristic;

import com.clj.fastble.exception.BleException;

public abstract class BleCharacterCallback {

    /** The notify or write succeeded. */
    public abstract void onSuccess(BluetoothGattCharacteristic characteristic);

    /** The notify or write failed. */
    public abstract void onFailure(BleException exception);
}
