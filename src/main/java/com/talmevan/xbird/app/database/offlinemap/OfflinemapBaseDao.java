/*
 * Generic ORMLite access for the offline-map database. Every public operation takes the class-wide
 * LOCK, calls open() to fetch the shared helper, looks up the entity's Dao, runs one statement and
 * calls close() in a finally block, so the database is opened and closed around each call.
 * SQLException and IllegalStateException are caught and printed, so failures show up only as the
 * return value: -1, false or null. Subclasses bind T to a concrete entity class.
 */
package com.talmevan.xbird.app.database.offlinemap;

import android.content.Context;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public abstract class OfflinemapBaseDao <T>{

	/**
	 * Set by each open() and read by the operation and close() that follow it, so it is only
	 * meaningful while LOCK is held.
	 */
	protected OfflinemapCacheOpenHelper helper;
	
	public OfflinemapBaseDao(Context context){
	}
	
	/**
	 * 为了数据库连接打开和关闭逻辑的正确执行，需要保证各操作方法的线程安全，使用如下锁对象
	 */
	public static Object LOCK = new Object();
	
	/**
	 * 打开操作
	 */
	protected boolean open() {
		// getInstance replaces a helper that has already been closed, so after the previous call's
		// close() this yields a new, open helper.
		helper = OfflinemapCacheOpenHelper.getInstance();
		return helper != null && helper.isOpen();
	}
	
	/**
	 * 关闭操作
	 */
	protected void close() {
		if (helper != null && helper.isOpen()) helper.close();
	}
	
	/**
	 * 插入单条数据，返回插入的行数，失败时返回 -1
	 */
	public int insert(Class<T> clazz, T data) {
		// Stays -1 if the helper is not open, clazz is null, no Dao is found or the insert throws;
		// otherwise it holds the row count returned by create.
		int result = -1;

		synchronized (LOCK) {
			if (!open() || clazz == null)
				return result;

			try {
				Dao<T, Integer> dao = helper.getDao(clazz);
				if (dao != null) {
					result = dao.create(data);
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				// Closing here is what makes the next operation's open() obtain a fresh helper
				// instance.
				close();
			}
		}
		return result;
	}

	/**
	 * Inserts local, or updates the stored row with the same id, through ORMLite's createOrUpdate.
	 * Null arguments or a closed helper make it return without doing anything, and nothing tells
	 * the caller which case happened.
	 */
	public void createOrUpdate(Class<T> clazz, T local) {

		synchronized (LOCK) {
			if (!open() || clazz == null || local == null)
				return;

			try {
				Dao<T, Integer> dao = helper.getDao(clazz);
				if (dao != null) {
					dao.createOrUpdate(local);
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
		// Becomes true as soon as dao.delete returns without throwing. The number of rows it
		// removed is not checked, so deleting an entity that is no longer stored still reports
		// true.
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
				e.printStackTrace();
			} finally {
				close();
			}
		}
		return result;
	}

	/**
	 * 获取指定表中满足 where 条件的数据，可指定排序字段及排序方式
	 * 
	 * @param clazz
	 *            指定表对应实体类
	 * @param column
	 *            作为 where 条件的字段名称
	 * @param object
	 *            where 条件的值
	 * @param orderBy
	 *            作为 order by 条件的字段名称
	 * @param ascending
	 *            升序或降序
	 * @return List<T> 字段数据
	 */
	public List<T> query(Class<T> clazz, String column, Object object,
			String orderBy, boolean ascending) {
		// Null for any failed precondition or caught exception; an empty list instead means the
		// query ran and matched nothing.
		List<T> result = null;

		synchronized (LOCK) {
			if (!open() || clazz == null || TextUtils.isEmpty(column)
					|| object == null)
				return result;

			try {
				Dao<T, Integer> dao = helper.getDao(clazz);
				if (dao != null) {
					// Builds "WHERE column = object" plus an optional ORDER BY. An empty orderBy
					// leaves the rows in whatever order the database returns.
					QueryBuilder<T, Integer> builder = dao.queryBuilder();
					Where<T, Integer> where = builder.where();
					where.eq(column, object);
					if (!TextUtils.isEmpty(orderBy)) {
						builder.orderBy(orderBy, ascending);
					}
					result = builder.query();
				}
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (SQLException e) {
				e.printStackTrace();
			} finally {
				close();
			}
		}

		return result;
	}
}
