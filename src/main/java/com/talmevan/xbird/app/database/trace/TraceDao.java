/*
 * Binds TraceBaseDao to CacheTrace and turns any exception into a printed stack trace, so callers
 * get null or nothing back instead of exceptions.
 */
package com.talmevan.xbird.app.database.trace;

import android.content.Context;

import com.talmevan.xbird.mode.bean.CacheTrace;

import java.util.List;

public class TraceDao extends TraceBaseDao<CacheTrace>{
	
	private Context context;

	public TraceDao(Context context) {
		super(context);
		this.context = context;
	}

	public List<CacheTrace> queryLatest(long limit,String sortField,boolean ascending){
		List<CacheTrace> cacheTraces = null;
		try {
			// Offset 0 returns the first limit rows of the given order; they are the newest only
			// if sortField and ascending put newer rows first.
			cacheTraces = queryRange(CacheTrace.class,0L,limit,sortField,ascending);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return cacheTraces;
	}
	
	public void addTrimmed(CacheTrace cacheTrace,int limit,String sortField,boolean ascending){
		try {
			// Exceptions from insertAndTrim are caught and printed here, including the
			// IndexOutOfBoundsException that a negative limit causes.
			this.insertAndTrim(CacheTrace.class, cacheTrace, limit, sortField, ascending);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	//删除
	public void remove(CacheTrace trace) {
		delete(CacheTrace.class,trace);
	}

}
