/*
 * Shows short toasts with the application context, so no activity is needed, and skips any toast
 * ToastGate.canShow() rejects.
 */
package com.talmevan.xbird.app.util;

import android.content.Context;
import android.widget.Toast;

import com.talmevan.xbird.BaseApplication;

public class ToastUtils {

    private static Context getAppContext() {
        return BaseApplication.getInstance();
    }

    public static void showToast(String msg) {
        if(ToastGate.canShow()) {
            Toast.makeText(getAppContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }

}
