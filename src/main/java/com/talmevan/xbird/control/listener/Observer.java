/*
 * Callback that a Notifier invokes with itself and the argument passed to notifyObservers.
 */
package com.talmevan.xbird.control.listener;

/**
 * Description:监听器
 */
public interface Observer {
    void update(Notifier notifier, Object arg);
}
