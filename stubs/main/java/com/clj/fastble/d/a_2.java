/* Stand-in for FastBle's scan callback (not served by any registry). */
package com.clj.fastble.d;

import com.clj.fastble.data.ScanResult;

public abstract class a_2 {

    private final long timeout;

    public a_2(long timeoutMillis) {
        this.timeout = timeoutMillis;
    }

    public long getTimeout() {
        return timeout;
    }

    /** A device was found. */
    public abstract void a(ScanResult scanResult);

    /** The scan ended; every device found. */
    public abstract void a(ScanResult[] scanResults);
}
