/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): a tile archive.
 */
package org.osmdroid.tileprovider.modules;

import java.util.Set;

public interface IArchiveFile {

    /** The names of the tile sources stored in the archive. */
    Set<String> getTileSources();
}
