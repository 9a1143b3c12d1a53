/*
 * Callback set on a LoopView through setLoopListener; it receives the wheel's new position.
 */
package com.talmevan.xbird.app.widget;

public interface OnLoopChangeListener {

    void onChanged(int position);
}
