/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): the SQLite tile archive writer.
 */
package org.osmdroid.tileprovider.modules;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

import org.osmdroid.tileprovider.MapTile;

public class SqliteArchiveTileWriter {

    private final SQLiteDatabase database;

    public SqliteArchiveTileWriter(String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS tiles (key INTEGER, provider TEXT, tile BLOB, PRIMARY KEY (key, provider))");
    }

    /** Stores one tile of a source. */
    public synchronized void put(String provider, MapTile tile, byte[] data) {
        long z = tile.getZoomLevel();
        ContentValues values = new ContentValues();
        values.put("key", (((z << z) + tile.getX()) << z) + tile.getY());
        values.put("provider", provider);
        values.put("tile", data);
        database.insertWithOnConflict("tiles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Closes the archive. */
    public synchronized void onDetach() {
        if (database.isOpen()) {
            database.close();
        }
    }
}
