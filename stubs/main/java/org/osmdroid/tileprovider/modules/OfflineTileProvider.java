/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the tile provider over offline archives.
 */
package org.osmdroid.tileprovider.modules;

import java.io.File;

import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.util.SimpleRegisterReceiver;

public class OfflineTileProvider extends MapTileProviderBase {

    private final IArchiveFile[] archives;

    public OfflineTileProvider(SimpleRegisterReceiver registrar, File[] files) {
        super(null);
        archives = new IArchiveFile[files.length];
        for (int n = 0; n < files.length; n++) {
            archives[n] = new DatabaseFileArchive(files[n]);
        }
    }

    /** The archives it reads. */
    public IArchiveFile[] getArchives() {
        return archives;
    }
}
