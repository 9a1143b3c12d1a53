/*
 * Stand-in for the map library in the variant the app was built against (not served by any
 * registry under these names):  a tile archive reader.
 */
package org.osmdroid.d.b;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class e {

    private final File file;

    public e(File file) {
        this.file = file;
    }

    /** The names of the tile sources stored in the archive. */
    public Set<String> a() {
        Set<String> names = new LinkedHashSet<>();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor cursor = database.rawQuery("SELECT DISTINCT provider FROM tiles", null)) {
            while (cursor.moveToNext()) {
                names.add(cursor.getString(0));
            }
        } finally {
            database.close();
        }
        return names;
    }
}
