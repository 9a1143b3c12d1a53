/*
 * Builds tile cache directory paths under external storage. getTileDir maps a tile type to a
 * folder and creates that folder if it does not exist.
 */
package com.talmevan.xbird.app.storage;

import android.os.Environment;

import java.io.File;

public class TilePaths {

	public static final File externalDir = Environment
			.getExternalStorageDirectory();

	public static final String tilesRoot = externalDir + File.separator
			+ "osmdroid/tiles" + File.separator;
	
	public static final String standardDir = "google_standard" + File.separator;
	public static final String satelliteDir = "google_statellite" + File.separator;
	public static final String terrainDir = "google_terrain" + File.separator;
	public static final String streetDir = "osmstreetmap" + File.separator;

	/**
	 * Types 0 to 3 map to standard, satellite, terrain and street folders, so 1 gives tilesRoot
	 * plus google_statellite/. Any other value returns an empty string.
	 */
	public static String getTileDir(int TileType) {
		String dirPath = "";
		switch (TileType) {
		case 0:
			dirPath = tilesRoot + standardDir;
			break;
		case 1:
			dirPath = tilesRoot + satelliteDir;
			break;
		case 2:
			dirPath = tilesRoot + terrainDir;
			break;
		case 3:
			dirPath = tilesRoot + streetDir;
			break;
		}
		if (!new File(dirPath).exists()) {
			// mkdir creates only the last folder and its result is ignored, so osmdroid/tiles must
			// already exist.
			new File(dirPath).mkdir();
		}
		return dirPath;
	}
}
