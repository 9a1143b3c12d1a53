/*
 * Callback with two events, one signalling a start and one a stop.
 */
package com.talmevan.xbird.control.listener;

public interface StatusCallback {
    void onStart();

    void onStop();
}
