package com.talmevan.xbird.app.util;

public class ToastGate {

    /**
     * True while a screen of the app is open.
     */
    public static boolean canShow() {
        return !ActivityStack.activities.isEmpty();
    }
}
