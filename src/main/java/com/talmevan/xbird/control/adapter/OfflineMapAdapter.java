/*
 * Supplies the rows of a list of four offline map types, each with a text label and an icon. A
 * row's position is the map-type code. The row whose position equals the int "map_type" in the
 * "google_map_code" preferences (default 0) has its icon marked selected.
 */
package com.talmevan.xbird.control.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.util.PreferenceHelper;

/**
 * 离线地图适配器
 */
public class OfflineMapAdapter extends BaseAdapter {
    /**
     * labelIds and iconIds are parallel arrays in the same order. Index 0 is the default map type.
     */
    private int[] labelIds = {R.string.Google_standard, R.string.Google_satellite, R.string.Google_terrain, R.string.OpenStreetMap};
    private int[] iconIds = {R.drawable.google_standard, R.drawable.google_satellite, R.drawable.google_terrain, R.drawable.osm};
    private int[] labels,icons;
    private Context context;
    private LayoutInflater inflater;

    public OfflineMapAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(this.context);
        labels = labelIds;
        icons = iconIds;
    }

    @Override
    public int getCount() {
        return labels.length;
    }

    @Override
    public Object getItem(int position) {
        return labels[position];
    }

    @Override
    public long getItemId(int position) {
        // Uses the label's string resource id as the row id, which is distinct for each of the
        // four rows.
        return labels[position];
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MapItemHolder gridHolder;
        if (convertView == null) {
            gridHolder = new MapItemHolder();
            convertView = inflater.inflate(R.layout.pupopwindow_offline_map_item, null);
            gridHolder.icon = convertView.findViewById(R.id.mapType_img);
            gridHolder.title = convertView.findViewById(R.id.offlineMap_Tx);
            convertView.setTag(gridHolder);
        } else {
            gridHolder = (MapItemHolder) convertView.getTag();
        }
        gridHolder.title.setText(labels[position]);
        // The preference is read on every bind, so a notifyDataSetChanged after the preference
        // changes moves the highlight.
        int id = PreferenceHelper.getInstance(context, "google_map_code").getInt("map_type", 0);
        if (id == position) {
            gridHolder.icon.setSelected(true);
        } else {
            gridHolder.icon.setSelected(false);
        }
        gridHolder.icon.setBackgroundResource(iconIds[position]);
        return convertView;
    }

    class MapItemHolder {
        BaseTextView title;
        ImageView icon;
    }
}
