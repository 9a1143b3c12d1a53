/*
 * Generic ORMLite access for the trace database, following the same open, run and close pattern
 * under this class's own LOCK. insertAndTrim keeps the table bounded by inserting one row and then
 * deleting everything past the first limit rows of a chosen order. queryRange reads one page by
 * offset and limit. LOCK is static per base class, so trace operations do not share a lock with
 * the offline-map DAO.
 */
package com.talmevan.xbird.app.database.trace;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.talmevan.xbird.app.util.Logger;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public abstract class TraceBaseDao <T>{

	protected TraceCacheOpenHelper helper;
	
	public TraceBaseDao(Context context){
	}
	
	/**
	 * 为了数据库连接打开和关闭逻辑的正确执行，需要保证各操作方法的线程安全，使用如下锁对象
	 */
	public static Object LOCK = new Object();
	
	/**
	 * 打开操作
	 */
	protected boolean open() {
		helper = TraceCacheOpenHelper.getInstance();
		return helper != null && helper.isOpen();
	}
	
	/**
	 * 关闭操作
	 */
	protected void close() {
		if (helper != null && helper.isOpen()) helper.close();
	}

	/**
	 * 插入一条数据，并按排序只保留前 limit 条
	 */
	public void insertAndTrim(final Class<T> clazz, final T data, final int limit,String sortField,boolean ascending) throws Exception {
		synchronized (LOCK) {
			if (!open() || clazz == null)
				return;

			try {
				final Dao<T, Integer> dao = helper.getDao(clazz);
				if (dao != null) {
					// callBatchTasks runs the insert as one batch; its Boolean result is not used.
					dao.callBatchTasks(new Callable<Object>() {
						@Override
						public Boolean call() throws SQLException {
							dao.create(data);
							return true;
						}
					});
					QueryBuilder<T, Integer> queryBuilder = dao.queryBuilder();
					queryBuilder.orderBy(sortField, ascending);
					// Loads the whole table in sortField order so that the rows beyond limit can
					// be picked out by position.
					List<T> caches = dao.query(queryBuilder.prepare());
					// Example: limit 3 with five rows after the insert keeps indexes 0 to 2 and
					// deletes 3 and 4. Limit 0 removes every row, including the new one. A
					// negative limit makes subList throw IndexOutOfBoundsException, which is not
					// caught here and propagates after close().
					if(caches.size() > limit){
						List<T> subcaches = caches.subList(limit,caches.size());
						dao.delete(subcaches);
					}
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}
	}
	
	/**
	 * 删除指定条目
	 * 
	 * @param clazz
	 *            指定表对应实体类
	 * @param data
	 *            条目实体
	 * @return 是否删除成功
	 */
	public boolean delete(Class<T> clazz, T data) {
		// True once dao.delete returns without throwing, regardless of how many rows it removed.
		boolean result = false;

		synchronized (LOCK) {
			if (!open() || clazz == null || data == null)
				return result;

			try {
				Dao<T, Integer> dao = helper.getDao(clazz);
				if (dao != null) {
					dao.delete(data);
					result = true;
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (SQLException e) {
			} finally {
				close();
			}
		}
		return result;
	}
	
	public List<T> queryRange(Class<T> clazz, Long offset,Long limit,String orderBy,boolean ascending){
		List<T> result = null;

		synchronized (LOCK) {
			if (!open() || clazz == null)
				return result;

			try {
				long start = System.currentTimeMillis();
				Dao<T, Integer> dao = helper.getDao(clazz);
				if (dao != null) {
					QueryBuilder<T, Integer> builder = dao.queryBuilder();
					// Offset and limit page through the ordered result; for example, offset 20
					// with limit 10 returns rows 21 to 30 of that order.
					builder.offset(offset);
					builder.limit(limit);
					if (!TextUtils.isEmpty(orderBy)) {
						builder.orderBy(orderBy, ascending);
					}
					result = builder.query();
				}
				long end = System.currentTimeMillis();
				Logger.errorWithTag("测试", "数据库读取222：" + (end - start));
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}

		return result;
	}
}
