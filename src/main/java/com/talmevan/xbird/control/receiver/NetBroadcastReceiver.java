/*
 * Broadcast receiver that reports connectivity changes to a single listener, but only transitions
 * into or out of having no network.
 */
package com.talmevan.xbird.control.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talmevan.xbird.app.util.NetworkUtils;
import com.talmevan.xbird.control.listener.NetworkStateListener;

/**
 * Description:网络发生变化广播
 */
public class NetBroadcastReceiver extends BroadcastReceiver {
    /**
     * Starts at 0, so the first connectivity broadcast is always reported if a listener is set.
     */
    private int lastState = 0;
    private NetworkStateListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            int state = NetworkUtils.getNetworkType(context);
            //没有网络，无网到有网
            if((lastState <= 0 || state <= 0) && listener != null) {
                // Example: lastState 1 to state 2 reports nothing, 1 to 0 reports 0, and then 0 to
                // 1 reports 1.
                listener.onNetworkChanged(state);
            }
            // Updated even when there is no listener, so a listener set later compares against the
            // latest state.
            lastState = state;
        }
    }

    public void setListener(NetworkStateListener listener) {
        this.listener = listener;
    }
}
