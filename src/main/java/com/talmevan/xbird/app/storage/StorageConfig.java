/*
 * Holds the file name and schema version of each local database, exposed through the DbFile enum.
 */
package com.talmevan.xbird.app.storage;

public class StorageConfig {

	protected static int traceVersion = 1;
	protected static int offlineMapVersion = 1;
	protected static int connectedBtVersion = 1;
	protected static String traceFile = "trace.db";
	protected static String offlineMapFile = "offlinemap.db";
	protected static String connectedBtFile = "connected_bt.db";
	
	/**
	 * Each constant copies the static fields when the enum is initialized, so later changes to
	 * those fields do not reach the enum.
	 */
	public enum DbFile {
		TRACE(traceFile, traceVersion), OFFLINEMAP(offlineMapFile,
				offlineMapVersion), CONNECTEDBT(connectedBtFile,
				connectedBtVersion);

		private String fileName = "";
		private int version = 0;

		private DbFile(String file, int version) {
			this.fileName = file;
			this.version = version;
		}

		public String getFileName() {
			return fileName;
		}

		public int getVersion() {
			return version;
		}

	};
}
