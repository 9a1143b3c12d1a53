/*
 * Callback that receives the network type after a connectivity change.
 */
package com.talmevan.xbird.control.listener;

public interface NetworkStateListener {
    void onNetworkChanged(int nettype);
}
