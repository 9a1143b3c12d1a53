/* Stand-in for FastBle's scan callback (not served by any registry). */
package com.clj.fastble.scan;

import com.clj.fastble.data.ScanResult;

public abstract class ListScanCallback {

    private final long timeout;

    public ListScanCallback(long timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public long getTimeout() {
        return timeout;
    }

    /** A device was found. */
    public abstract void onScanning(ScanResult scanResult);

    /** The scan ended; every device found. */
    public abstract void onScanComplete(ScanResult[] scanResults);
}
