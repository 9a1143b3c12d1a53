/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the receiver registrar that providers get.
 */
package org.osmdroid.tileprovider.util;

import android.content.Context;

public class SimpleRegisterReceiver {

    public SimpleRegisterReceiver(Context context) {
    }
}
