/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the tile sources by name.
 */
package org.osmdroid.d.c;

import java.util.HashMap;
import java.util.Map;

public class c {

    private static final Map<String, f> sources = new HashMap<>();

    static synchronized void register(f source) {
        sources.put(source.name(), source);
    }

    /** The tile source of a name; an unknown name throws IllegalArgumentException. */
    public static synchronized f b(String name) {
        f source = sources.get(name);
        if (source == null) {
            throw new IllegalArgumentException("No tile source named " + name);
        }
        return source;
    }
}
