/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the known archive file endings.
 */
package org.osmdroid.d.b;

import java.util.Arrays;
import java.util.List;

public class a_2 {

    private static final List<String> ENDINGS = Arrays.asList("sqlite", "zip", "mbtiles", "gemf");

    /** Whether tiles can be read from an archive with this file ending. */
    public static boolean a(String ending) {
        return ending != null && ENDINGS.contains(ending.toLowerCase());
    }
}
