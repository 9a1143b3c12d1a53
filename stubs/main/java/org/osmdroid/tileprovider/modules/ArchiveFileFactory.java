/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the known archive file endings.
 */
package org.osmdroid.tileprovider.modules;

import java.util.Arrays;
import java.util.List;

public class ArchiveFileFactory {

    private static final List<String> ENDINGS = Arrays.asList("sqlite", "zip", "mbtiles", "gemf");

    /** Whether tiles can be read from an archive with this file ending. */
    public static boolean isFileExtensionRegistered(String ending) {
        return ending != null && ENDINGS.contains(ending.toLowerCase());
    }
}
