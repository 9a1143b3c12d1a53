/*
 * Stand-in for the osmdroid map library in the variant the app was built against (the served
 * releases lack members it calls): an SQLite tile archive reader.
 */
package org.osmdroid.tileprovider.modules;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.util.LinkedHashSet;
import java.util.Set;

public class DatabaseFileArchive implements IArchiveFile {

    private final File file;

    public DatabaseFileArchive(File file) {
        this.file = file;
    }

    @Override
    public Set<String> getTileSources() {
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
