/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the receiver registrar that providers get.
 */
package org.osmdroid.d.d;

import android.content.Context;

public class d {

    public d(Context context) {
    }
}
