/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the receiver registrar that providers get.
 */
package org.osmdroid.d.d;

import android.content.Context;

public class d {

    private final Context context;

    public d(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
