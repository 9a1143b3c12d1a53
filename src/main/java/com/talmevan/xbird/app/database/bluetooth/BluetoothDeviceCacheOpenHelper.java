/*
 * SQLite open helper for the Bluetooth device cache, built through ORMLite. getInstance hands out
 * one shared helper and replaces it once it has been closed; the file name and schema version come
 * from StorageConfig. onCreate makes a table and a Dao for each class in entityClasses. onUpgrade
 * drops those tables and rebuilds them, so stored rows are lost whenever the version rises.
 */
package com.talmevan.xbird.app.database.bluetooth;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.DaoManager;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.talmevan.xbird.BaseApplication;
import com.talmevan.xbird.app.storage.StorageConfig;
import com.talmevan.xbird.mode.bean.ConnectBtDeviceBean;

import java.sql.SQLException;

public class BluetoothDeviceCacheOpenHelper extends OrmLiteSqliteOpenHelper {

    /**
     * Adding an entity class here gives it a table on creation and on the next upgrade.
     */
    private static Class<?>[] entityClasses = {
            ConnectBtDeviceBean.class
    };

    private static BluetoothDeviceCacheOpenHelper instance;

    public static BluetoothDeviceCacheOpenHelper getInstance() {
        return getInstance(BaseApplication.getInstance());
    }

    /**
     * The context argument is ignored; the helper is always built on the application instance.
     */
    public static BluetoothDeviceCacheOpenHelper getInstance(Context context) {
        if(instance == null || !instance.isOpen()) {
            instance = new BluetoothDeviceCacheOpenHelper();
        }
        return instance;
    }

    public BluetoothDeviceCacheOpenHelper() {
        super(BaseApplication.getInstance(), StorageConfig.DbFile.CONNECTEDBT.getFileName(), null,
                StorageConfig.DbFile.CONNECTEDBT.getVersion());
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        for (Class<?> entityClass : entityClasses) {
            try {
                TableUtils.createTable(connectionSource, entityClass);
                DaoManager.createDao(connectionSource, entityClass);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int i,
                          int i1) {
        for (Class<?> entityClass : entityClasses) {
            try {
                // Passing true makes a missing table not an error, so the loop goes on to the
                // remaining classes.
                TableUtils.dropTable(connectionSource, entityClass, true);
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        onCreate(database, connectionSource);
    }
}
