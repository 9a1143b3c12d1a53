/* Stand-in for FastBle's exception type (not served by any registry). */
package com.clj.fastble.exception;

public class BleException extends Exception {

    public BleException(String message) {
        super(message);
    }
}
