/*
 * Binds OfflinemapBaseDao to OfflineMapBean, so callers pass only the entity or the query values.
 * Each method forwards to one base operation and inherits its locking and open/close handling.
 */
package com.talmevan.xbird.app.database.offlinemap;

import android.content.Context;

import com.talmevan.xbird.osm.OfflineMapBean;

import java.util.List;

public class OfflinemapDao extends OfflinemapBaseDao<OfflineMapBean>{
	
	private Context context;

	public OfflinemapDao(Context context) {
		super(context);
		this.context = context;
	}

	/*根据指定字段查询*/
	public List<OfflineMapBean> queryByField(String field,Object object,String sortField,boolean ascending){
		List<OfflineMapBean> cacheMsgs = null;
		// A null value returns null without touching the database, matching what the base query
		// returns for it.
		if(object != null){
			try {
				cacheMsgs = query(OfflineMapBean.class,field,object,sortField,ascending);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return cacheMsgs;
	}
	
	/*增加入库*/
	public int add(OfflineMapBean cacheMsg){
		return insert(OfflineMapBean.class, cacheMsg);
	}
	
	/*修改或保存*/
	public void save(OfflineMapBean cacheMsg){
		createOrUpdate(OfflineMapBean.class, cacheMsg);
	}

	//删除
	public void remove(OfflineMapBean client) {
		// The boolean from delete is dropped, so callers cannot tell whether the delete ran.
		delete(OfflineMapBean.class,client);
	}

}
