/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the tile provider over offline archives.
 */
package org.osmdroid.d.b;

import java.io.File;

public class q extends org.osmdroid.d.i {

    private final e[] archives;

    public q(org.osmdroid.d.d.d registrar, File[] files) {
        super(null);
        archives = new e[files.length];
        for (int n = 0; n < files.length; n++) {
            archives[n] = new e(files[n]);
        }
    }

    /** The archives it reads. */
    public e[] i() {
        return archives;
    }
}
