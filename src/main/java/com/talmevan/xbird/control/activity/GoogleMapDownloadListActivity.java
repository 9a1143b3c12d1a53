/*
 * Lists the offline map downloads for one tile source, chosen by the type extra, from the records
 * OfflinemapDao holds for that sourceType. initData finds the views and attaches listeners.
 * initListeners then builds a tile provider for the type, hands it to SunnyService when no overlay
 * exists, loads the records and fills the list. The add button opens TileMapDownloadActivity for
 * request 100, and a returned bean is downloaded and added. A long press asks to delete a record,
 * its file and any unfinished download.
 */
package com.talmevan.xbird.control.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.database.offlinemap.OfflinemapDao;
import com.talmevan.xbird.app.storage.MapConfig;
import com.talmevan.xbird.app.widget.ItemAdapter;
import com.talmevan.xbird.app.widget.OSMDownloadOfflineButtonsView;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.app.widget.ViewHolder;
import com.talmevan.xbird.control.service.SunnyService;
import com.talmevan.xbird.osm.FormattedTileSource;
import com.talmevan.xbird.osm.OfflineMapBean;

import java.io.File;
import java.util.ArrayList;

import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.tileprovider.MapTileProviderBasic;

public class GoogleMapDownloadListActivity extends BaseActivity {
  private TopView topView;
  private ListView listView;
  private BaseTextView emptyText;
  private MapTileProviderBase tileProvider;
  private OfflinemapDao offlineMapDao;
  private OSMDownloadOfflineButtonsView downloadButtons;
  private ItemAdapter<OfflineMapBean> mapAdapter;
  /**
   * Tile source type: 0 Google-Roads, 1 Google-Hybrid, 2 Google-Terrain, 3 MAPNIK. It also filters
   * the stored records and is passed on to the download screen.
   */
  private int mapType;
  /**
   * The adapter is built over the list passed to the first refreshList call, so adds and removes
   * on that same object appear after notifyDataSetChanged.
   */
  private ArrayList<OfflineMapBean> offlineMaps = new ArrayList<>();

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initViews() {

  }

  @Override
  public void initListeners() {
    topView.setRightImageDrawable(R.drawable.ic_add_more);
    if (getIntent() != null) {
      // A missing extra gives type 0.
      mapType = getIntent().getIntExtra("type", 0);
      switch (mapType) {
      case 0:
        tileProvider = new MapTileProviderBasic(this, new FormattedTileSource("Google-Roads",
            0, 19, 512, ".jpg", MapConfig.TILE_BASE_URLS, "m"));
        break;
      case 1:
        tileProvider = new MapTileProviderBasic(this, new FormattedTileSource("Google-Hybrid",
            0, 19, 512, ".png", MapConfig.TILE_BASE_URLS, "y"));
        break;
      case 2:
        tileProvider = new MapTileProviderBasic(this, new FormattedTileSource("Google-Terrain",
            0, 19, 512, ".jpg", MapConfig.TILE_BASE_URLS, "p"));
        break;
      case 3:
        tileProvider = new MapTileProviderBasic(this, TileSourceFactory.MAPNIK);
        break;
      // Any other type leaves tileProvider null, and that null is what initTileOverlay receives
      // when no overlay exists yet.
      default:
        break;
      }
      offlineMapDao = new OfflinemapDao(this);
      // Loads the stored records whose sourceType equals mapType.
      offlineMaps = (ArrayList<OfflineMapBean>) offlineMapDao.queryByField(
          "sourceType", mapType, null, true);
    }
    // A provider already set on the service is kept; this one is installed only when none is set,
    // and then belongs to the service, so onDestroy leaves it attached.
    if (SunnyService.getInstance().tileOverlay == null) {
      SunnyService.getInstance().initTileOverlay(tileProvider);
      tileProvider = null;
    }
    refreshList(offlineMaps);
  }

  @Override
  public void initData() {
    setContentView(R.layout.activity_google_map_download_list);
    topView = (TopView) findViewById(R.id.topview);
    topView.setTitle(getString(R.string.offline_map_list));
    listView = (ListView) findViewById(R.id.offline_map_list);
    emptyText = (BaseTextView) findViewById(R.id.default_tx);
    downloadButtons = (OSMDownloadOfflineButtonsView) findViewById(R.id.download_View);
    topView.getRightImg().setOnClickListener(clickListener);
    listView.setOnItemLongClickListener(longClickListener);
  }

  DebouncedClickListener clickListener = new DebouncedClickListener() {

    @Override
    public void onSingleClick(View v) {
      switch (v.getId()) {
      case R.id.img_right:
        Bundle mapBundle = new Bundle();
        mapBundle.putInt("type", mapType);
        // Request code 100 is the one onActivityResult handles.
        navigateForResult(TileMapDownloadActivity.class, mapBundle, 100);
        break;
      default:
        break;
      }
    }
  };

  AdapterView.OnItemLongClickListener longClickListener = new AdapterView.OnItemLongClickListener() {

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view,
        int position, long id) {
      // The position indexes offlineMaps, the list the adapter shows. Returning false leaves the
      // long press unconsumed.
      OfflineMapBean offlineMap = offlineMaps.get(position);
      confirmDelete(offlineMap);
      return false;
    }
  };

  private void confirmDelete(final OfflineMapBean bean) {
    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
    alertDialog.setMessage(getString(R.string.delect_offlinemap));
    // Cancel has no handler, so nothing is removed.
    alertDialog.setNegativeButton(getString(R.string.cancel), null);
    alertDialog.setPositiveButton(getString(R.string.confirm),
        new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The record and the file are removed first. An unfinished download (state other than
            // 0, done) is then cancelled, and a failed cancel is only logged, so the entry still leaves
            // the list.
            offlineMapDao.remove(bean);
            File file = new File(bean.getPath());
            if (file.exists()) file.delete();
            if (bean.getDownloadState() != 0) {
              try {
                SunnyService.getInstance().cancelDownload(bean);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }
            offlineMaps.remove(bean);
            refreshList(offlineMaps);
          }
        });
    alertDialog.show();
  }

  private void refreshList(final ArrayList<OfflineMapBean> list) {
    // A null or empty list shows the placeholder text in place of the list.
    if (list == null || list.size() <= 0) {
      emptyText.setVisibility(View.VISIBLE);
      listView.setVisibility(View.GONE);
      return;
    } else {
      emptyText.setVisibility(View.GONE);
      listView.setVisibility(View.VISIBLE);
      // The adapter is made once. Later calls only notify it, so it keeps reading the list object
      // it was built with.
      if (mapAdapter == null) {
        mapAdapter = new ItemAdapter<OfflineMapBean>(this, list,
            R.layout.download_offlinemap_item) {

          @Override
          public void bindView(ViewHolder holder, int position) {
            OfflineMapBean offlineBean = list.get(position);
            holder.setText(R.id.mapName_tx, offlineBean.getTileName());
            // Row text is the tile count and tile size, formatted with the tile_size_num string.
            holder.setText(
                R.id.tileSize_tx,
                String.format(getString(R.string.tile_size_num),
                    offlineBean.getTileCount(), offlineBean.getTileSize()));
            OSMDownloadOfflineButtonsView downloadView = (OSMDownloadOfflineButtonsView) holder
                .findView(R.id.download_View);
            // Each row's download view is bound to that row's bean.
            downloadView.setData(offlineBean);
          }
        };
        listView.setAdapter(mapAdapter);
      } else mapAdapter.notifyDataSetChanged();
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    switch (requestCode) {
    case 100:
      if (resultCode == Activity.RESULT_OK) {
        // The picked map arrives as a Serializable under the bean key.
        Bundle bundle = data.getExtras();
        OfflineMapBean offlineBean = (OfflineMapBean) bundle
            .getSerializable("bean");
        if (offlineBean != null) {
          // The download starts even when the bean is already listed. Only the list add is skipped
          // for a bean that contains() finds by equals.
          SunnyService.getInstance().startDownload(offlineBean);
          if (offlineMaps == null) {
            offlineMaps = new ArrayList<>();
            offlineMaps.add(offlineBean);
            refreshList(offlineMaps);
          } else {
            if (!offlineMaps.contains(offlineBean)) {
              offlineMaps.add(offlineBean);
              refreshList(offlineMaps);
            }
          }
        }
      }
      break;
    default:
      break;
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
    AnalyticsHelper.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    AnalyticsHelper.onPause(this);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Detaches the provider only when it was not handed to SunnyService, since initListeners nulls
    // the field after handing it over.
    if (tileProvider != null) tileProvider.detach();
  }
}
