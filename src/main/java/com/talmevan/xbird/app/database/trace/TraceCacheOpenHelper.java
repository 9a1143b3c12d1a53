/*
 * Singleton SQLite open helper for the trace database, named and versioned through StorageConfig,
 * whose only table holds CacheTrace rows. getInstance builds a new helper whenever the held one is
 * null or closed, so TraceBaseDao can close it after each operation and reopen it on the next.
 * onCreate builds the table and its Dao. onUpgrade drops the table and calls onCreate, so cached
 * traces are lost on any version increase.
 */
package com.talmevan.xbird.app.database.trace;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talmevan.xbird.BaseApplication;
import com.talmevan.xbird.app.storage.StorageConfig;
import com.talmevan.xbird.mode.bean.CacheTrace;

import java.sql.SQLException;

public class TraceCacheOpenHelper extends OrmLiteSqliteOpenHelper{

	/** 单实例，关闭后重新创建 */
	private static TraceCacheOpenHelper instance = null;
	
	/** 此数据库对应的管理表类对象 */
	private static Class<?>[] tableClasses = new Class[] {
		CacheTrace.class
	};
	
	public static TraceCacheOpenHelper getInstance() {
		return getInstance(BaseApplication.getInstance());
	}
	
	public static TraceCacheOpenHelper getInstance(Context context) {
		// Not synchronized; TraceBaseDao reaches it only through open(), while holding its LOCK.
		if (instance == null || !instance.isOpen()) {
			instance = new TraceCacheOpenHelper();
		}
		return instance;
	}
	
	public TraceCacheOpenHelper() {
		super(BaseApplication.getInstance(), StorageConfig.DbFile.TRACE.getFileName(), null,
			StorageConfig.DbFile.TRACE.getVersion());
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		for (Class<?> c : tableClasses) {
			try {
				TableUtils.createTable(connectionSource, c);
				DaoManager.createDao(connectionSource, c);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase database,
			ConnectionSource connectionSource, int oldVersion, int newVersion) {
		for (Class<?> c : tableClasses) {
			try {
				// ignoreErrors is true, so a missing table does not stop the rebuild through
				// onCreate.
				TableUtils.dropTable(connectionSource, c, true);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		onCreate(database, connectionSource);
	}
}
