/* Stand-in for FastBle's characteristic callback (not served by any registry). */
package com.clj.fastble.b;

import android.bluetooth.BluetoothGattCharacteristic;

public abstract class b {

    /** The notify or write succeeded. */
    public abstract void a(BluetoothGattCharacteristic characteristic);

    /** The notify or write failed. */
    public abstract void a(com.clj.fastble.c.a_2 exception);
}
