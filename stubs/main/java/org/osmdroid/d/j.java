/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the online tile provider.
 */
package org.osmdroid.d;

import android.content.Context;

import org.osmdroid.d.c.f;

public class j extends i {

    public j(Context context, f tileSource) {
        super(tileSource);
    }
}
