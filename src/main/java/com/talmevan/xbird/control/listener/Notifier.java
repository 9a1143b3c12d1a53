/*
 * Observer registry with a changed flag. notifyChanged sets the flag, and notifyObservers delivers
 * the argument to every registered Observer only while the flag is set, clearing it first.
 * Registration and the snapshot taken for delivery share the Notifier's own lock.
 */
package com.talmevan.xbird.control.listener;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:监听器
 */
public class Notifier {
    List<Observer> listeners = new ArrayList<Observer>();

    boolean changed = false;

    public void addObserver(Observer o) {
        synchronized (this) {
            // Duplicates, as judged by equals, are not added a second time.
            if (!listeners.contains(o))
                listeners.add(o);
        }
    }

    protected void clearChanged() {
        changed = false;
    }

    public synchronized void removeObserver(Observer o) {
        listeners.remove(o);
    }

    public boolean hasChanged() {
        return changed;
    }

    /**
     * 状态已改变时通知所有监听器
     *
     * @param arg 传给监听器的参数
     */
    public void notifyObservers(Object arg) {
        Observer[] arrLocal;
        synchronized (this) {
            if (!hasChanged())
                return;
            clearChanged();
            // Observers are called on this copy, outside the lock, so an update can add or remove
            // observers without disturbing the loop.
            arrLocal = new Observer[listeners.size()];
            listeners.toArray(arrLocal);
        }
        for (Observer listener : arrLocal) {
            if (listener != null)
                listener.update(this, arg);
        }
    }

    protected void setChanged() {
        changed = true;
    }

    public void notifyChanged(Object arg) {
        if (listeners != null) {
            setChanged();
            notifyObservers(arg);
        }
    }
}
