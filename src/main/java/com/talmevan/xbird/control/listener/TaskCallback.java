/*
 * Callback for a task's start and for its success or failure outcome.
 */
package com.talmevan.xbird.control.listener;

public interface TaskCallback {
    void onStart();

    void onSuccess();

    void onFailure();
}
