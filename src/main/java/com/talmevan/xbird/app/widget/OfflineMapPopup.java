/*
 * Popup with a grid of map types and an entry that opens the offline download list. Picking a grid
 * cell loads that tile source into the map view passed to setMapView, saves the position as
 * map_type in the google_map_code preferences and closes the popup. The enter text opens
 * GoogleMapDownloadListActivity with the saved type as its "type" extra. The grid handler passes
 * whatever mapView was last set, which is null if setMapView was never called.
 */
package com.talmevan.xbird.app.widget;

import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.base.DebouncedItemClickListener;
import com.talmevan.xbird.app.util.PreferenceHelper;
import com.talmevan.xbird.control.activity.GoogleMapDownloadListActivity;
import com.talmevan.xbird.control.adapter.OfflineMapAdapter;
import com.talmevan.xbird.osm.CustomOpenStreetMapView;
import com.talmevan.xbird.osm.MapTileManager;

public class OfflineMapPopup extends PopupWindow {

    private Context context;
    private GridView gridView;
    private BaseTextView enterText;
    Handler handler = new Handler();
    private CustomOpenStreetMapView mapView;

    public OfflineMapPopup(Context context) {
        super(context);
        this.context = context;
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.pupopwindow_offline_map, null);
        gridView = (GridView) view.findViewById(R.id.offline_map_gridview);
        enterText = (BaseTextView) view.findViewById(R.id.enter_tx);
        gridView.setOnItemClickListener(gridClickListener);
        enterText.setOnClickListener(enterClickListener);
        // The adapter is attached before initWindow makes the inflated view the popup's content.
        initAdapter(context);
        initWindow(view);
    }

    private void initWindow(View view) {
        setContentView(view);
        this.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        this.setWidth(ActionBar.LayoutParams.WRAP_CONTENT);
        this.setHeight(ActionBar.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.popupwindowScaleStyle);
        // The rounded white drawable serves as the background, which together with outside touch
        // lets a tap outside close the popup.
        this.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.large_rounded_white_bg));
        this.setOutsideTouchable(true);
    }

    DebouncedItemClickListener gridClickListener = new DebouncedItemClickListener() {
        @Override
        public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The grid position is used directly both as the tile source index and as the saved
            // map_type, so the two always agree.
            MapTileManager.getInstance(context).loadTileSource(position, mapView);
            PreferenceHelper.getInstance(context, "google_map_code").putInt("map_type", position);
            dismiss();
        }
    };

    DebouncedClickListener enterClickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.enter_tx) {
                // Reads the last saved map_type, defaulting to 0 when nothing was saved yet, so
                // the download list opens on the type picked last.
                context.startActivity(new Intent(context, GoogleMapDownloadListActivity.class).putExtra("type",
                        PreferenceHelper.getInstance(context, "google_map_code").getInt("map_type", 0)));
            }
            // Dismisses whichever view was clicked.
            dismiss();
        }
    };

    private void initAdapter(Context context) {
        OfflineMapAdapter adapter = new OfflineMapAdapter(context);
        gridView.setAdapter(adapter);
    }

    public void setMapView(CustomOpenStreetMapView mapView) {
        this.mapView = mapView;
    }
}
