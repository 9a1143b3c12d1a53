/*
 * Generic ORMLite data access over the Bluetooth device cache database. Every operation holds the
 * class-wide lock, opens the shared helper, gets a Dao for the entity class and closes the helper
 * in finally, so each call reopens the database. SQL and illegal-state errors are printed and
 * turned into a default result.
 */
package com.talmevan.xbird.app.database.bluetooth;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class BaseDao<T> {

    protected BluetoothDeviceCacheOpenHelper helper;


    /**
     * The context argument is not used; the helper is reached through its own singleton.
     */
    public BaseDao(Context context) {

    }

    protected boolean openDatabase() {
        // getInstance builds a fresh helper whenever the previous one was closed, which every
        // operation here does on exit.
        helper = BluetoothDeviceCacheOpenHelper.getInstance();
        return (helper != null && helper.isOpen());
    }

    protected void closeDatabase() {
        if (helper != null && helper.isOpen()) {
            helper.close();
        }
    }

    /**
     * Static, so all BaseDao instances and subclasses serialize their database work on this one
     * monitor.
     */
    public static Object lock = new Object();

    public void insertAndKeepLatest(final Class<T> entityClass,
                                    final T item, final int keepSize, final String orderByItemName, final boolean inAscending) throws Exception {
        synchronized (lock) {
            if (!openDatabase() || entityClass == null) {
                return;
            }

            try {
                long t = System.currentTimeMillis();
                final Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(entityClass);
                if (dao != null) {
                    // The insert runs through callBatchTasks, which ORMLite executes in batch mode
                    // on the connection.
                    dao.callBatchTasks(new Callable() {
                        @Override
                        public Object call() throws SQLException {
                            return insert();
                        }

                        public Boolean insert() throws SQLException {
                            dao.create(item);
                            return true;
                        }
                    });

                    // 排除前n个计算，删除剩下的
                    QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
                    // Rows are sorted so the first keepSize are kept. With keepSize 5, inAscending
                    // false on a time column and seven rows, the two oldest at indices 5 and 6 are
                    // deleted. A keepSize of 0 deletes every row, including the new one.
                    queryBuilder.orderBy(orderByItemName, inAscending);
                    List<T> list = dao.query(queryBuilder.prepare());
                    if (list.size() > keepSize) {
                        dao.delete(list.subList(keepSize, list.size()));
                    }
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * 创建或更新数据*
     */
    public void saveOrUpdate(Class<T> entityClass, T item) {
        synchronized (lock) {
            if (!openDatabase() || entityClass == null || item == null) {
                return;
            }
            try {
                Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(entityClass);
                if (dao != null) {
                    dao.createOrUpdate(item);
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
        }
    }

    /**
     * 删除一条数据
     */
    public boolean deleteItem(final Class<T> entityClass, final T item) {
        synchronized (lock) {
            if (!openDatabase() || entityClass == null || item == null) {
                return false;
            }

            boolean result = false;
            try {
                Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(entityClass);
                if (dao != null) {
                    dao.delete(item);
                    // True whenever delete ran without an exception, even if no row matched the
                    // item.
                    result = true;
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
            return result;
        }
    }

    /**
     * 查询所有内容*
     */
    public List<T> queryAll(Class<T> entityClass) {
        synchronized (lock) {
            if (!openDatabase() || entityClass == null) {
                // Callers get null both here and after a caught error, rather than an empty list.
                return null;
            }

            List<T> result = null;
            try {
                Dao<T, Integer> dao = (Dao<T, Integer>) helper.getDao(entityClass);
                if (dao != null) {
                    result = dao.queryForAll();
                }
            } catch (IllegalStateException e) {
                e.printStackTrace();
            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                closeDatabase();
            }
            return result;
        }

    }
}
