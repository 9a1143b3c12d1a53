/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  the SQLite tile archive writer.
 */
package org.osmdroid.d.b;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;

public class s {

    private final SQLiteDatabase database;

    public s(String path) {
        File file = new File(path);
        File folder = file.getParentFile();
        if (folder != null) {
            folder.mkdirs();
        }
        database = SQLiteDatabase.openOrCreateDatabase(file, null);
        database.execSQL("CREATE TABLE IF NOT EXISTS tiles (key INTEGER, provider TEXT, tile BLOB, PRIMARY KEY (key, provider))");
    }

    /** Stores one tile of a source. */
    public synchronized void put(String provider, org.osmdroid.d.f tile, byte[] data) {
        long z = tile.b();
        ContentValues values = new ContentValues();
        values.put("key", (((z << z) + tile.c()) << z) + tile.d());
        values.put("provider", provider);
        values.put("tile", data);
        database.insertWithOnConflict("tiles", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** Closes the archive. */
    public synchronized void a() {
        if (database.isOpen()) {
            database.close();
        }
    }
}
