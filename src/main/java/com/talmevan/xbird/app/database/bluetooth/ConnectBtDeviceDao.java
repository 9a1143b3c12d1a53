/*
 * Binds BaseDao to ConnectBtDeviceBean, giving callers load, save, delete and a bounded insert
 * without passing the entity class themselves.
 */
package com.talmevan.xbird.app.database.bluetooth;

import android.content.Context;

import com.talmevan.xbird.mode.bean.ConnectBtDeviceBean;

import java.util.List;

public class ConnectBtDeviceDao extends BaseDao<ConnectBtDeviceBean> {

  private Context context;

  public ConnectBtDeviceDao(Context context) {
    super(context);
    this.context = context;
  }

  public List<ConnectBtDeviceBean> loadAll() {
    List<ConnectBtDeviceBean> result = queryAll(ConnectBtDeviceBean.class);
    // May be null when the database could not be opened or the query failed.
    return result;
  }

  public void addAndTrim(ConnectBtDeviceBean item, final int keepCount,
                          final String orderByItemName, final boolean inAscending) {
    try {
      // Exceptions are printed and dropped, so callers cannot tell whether the insert and trim
      // took place.
      insertAndKeepLatest(ConnectBtDeviceBean.class, item, keepCount, orderByItemName, inAscending);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void save(ConnectBtDeviceBean item) {
    saveOrUpdate(ConnectBtDeviceBean.class, item);
  }

  public void delete(ConnectBtDeviceBean item) {
    // The boolean result of deleteItem is discarded.
    deleteItem(ConnectBtDeviceBean.class, item);
  }
}
