/*
 * List adapter for saved trace records. Each row shows its start and end places by reverse
 * geocoding, plus the date and the distance. The edit flag from updateRecords slides a delete icon
 * in or out on each bound row. Tapping the delete icon slides the row out. When that animation
 * ends, the listener gets the record and the pre-removal count, then the record is removed from
 * the list and the view refreshes. Tapping the trace area reports the row's position.
 */
package com.talmevan.xbird.control.adapter;

import android.content.Context;
import android.location.Address;
import android.location.Location;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.util.LocationUtils;
import com.talmevan.xbird.mode.bean.CacheTrace;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class TravelPlanAdapter extends BaseAdapter {

    /**
     * Formats record dates in the device's default time zone. It is used only from getView.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private Context context;
    private LayoutInflater inflater;
    /**
     * Overwritten on every bind. Click handlers therefore capture a local copy, not this field.
     */
    private CacheTrace currentRecord;
    private List<CacheTrace> records;
    private boolean editMode;
    private OnTravelPlanActionListener listener;

    public TravelPlanAdapter(Context context, List<CacheTrace> plans) {
        this.context = context;
        this.records = plans;
        this.inflater = LayoutInflater.from(this.context);
    }

    /**
     * Keeps the given list by reference, so later changes by the caller show on the next refresh.
     * notifyDataSetChanged rebinds the rows, and each row then animates its delete icon toward the
     * new edit state.
     */
    public void updateRecords(List<CacheTrace> records, boolean param) {
        this.records = records;
        this.editMode = param;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids come from the record's hashCode, so two records may share an id.
        return records.get(position).hashCode();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        TravelItemHolder holder;
        if (convertView == null) {
            holder = new TravelItemHolder();
            convertView = inflater.inflate(R.layout.travel_plan_item, null);
            holder.rootLayout = convertView.findViewById(R.id.root_layout);
            holder.deleteIcon = convertView.findViewById(R.id.delected);
            holder.startPoint = convertView.findViewById(R.id.start_point);
            holder.endPoint = convertView.findViewById(R.id.end_point);
            holder.traceLayout = convertView.findViewById(R.id.trace_layout);
            holder.recordDate = convertView.findViewById(R.id.record_date);
            holder.recordDistance = convertView.findViewById(R.id.record_distance);
            convertView.setTag(holder);
        } else {
            holder = (TravelItemHolder) convertView.getTag();
        }
        // holder is assigned in two branches, so the anonymous classes below need this
        // single-assignment copy.
        TravelItemHolder finalHolder = holder;
        currentRecord = records.get(position);
        holder.traceLayout.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (listener != null) {
                    // position is captured at bind time. After a removal the refresh rebinds the
                    // rows, so each listener gets the current index.
                    listener.onTraceClick(position);
                }
            }
        });

        // Captured per row so the delete handler removes the record this row showed, not whichever
        // row was bound last.
        final CacheTrace record = currentRecord;
        holder.deleteIcon.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.translate_left_minus_out);
                finalHolder.rootLayout.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (listener != null) {
                            // The count is taken before removal. Deleting one of 3 records reports
                            // 3, and the list then holds 2.
                            listener.onRecordDeleted(record, records.size());
                        }
                        // The row's own record, so a second row deleted meanwhile cannot shift it.
                        records.remove(record);
                        notifyDataSetChanged();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        });

        // Icon visibility is the current state, so the slide animation runs only when edit mode
        // differs from what the row shows. A gone view runs no animation, so the icon is shown
        // before it slides in; it is hidden only when the slide out ends.
        if (editMode) {
            if (finalHolder.deleteIcon.getVisibility() == View.GONE) {
                AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.translate_left_minus_in);
                finalHolder.deleteIcon.setVisibility(View.VISIBLE);
                finalHolder.deleteIcon.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finalHolder.deleteIcon.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        } else {
            if (finalHolder.deleteIcon.getVisibility() == View.VISIBLE) {
                AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(context, R.anim.translate_left_minus_out);
                finalHolder.deleteIcon.startAnimation(animationSet);
                animationSet.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        finalHolder.deleteIcon.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
        }

        // 将文本中的 "%s" 替换为地址
        Location sLocation = LocationUtils.parseLocation(currentRecord.getStartPointText());
        // Start and end points are stored as text and parsed back into Locations before geocoding,
        // on every bind.
        Location eLocation = LocationUtils.parseLocation(currentRecord.getEndPointText());
        // The formatted string is parsed as HTML, so markup in the string resource takes effect.
        // The place name goes into the %s placeholder.
        holder.startPoint.setText(Html.fromHtml(context.getString(R.string.start_point, resolveAddress(sLocation))));
        holder.endPoint.setText(Html.fromHtml(context.getString(R.string.end_point, resolveAddress(eLocation))));
        // getDate is taken as milliseconds since the epoch, since that is what Date(long) expects.
        holder.recordDate.setText(dateFormat.format(new Date(currentRecord.getDate())));
        // The distance is printed as stored, with no rounding.
        holder.recordDistance.setText(currentRecord.getDistance() + "km");
        return convertView;
    }

    /**
     * Uses only the first geocoder result. It prefers the feature name, then the sub-locality,
     * then the locality. Example: an empty feature name with sub-locality "Old Town" gives "Old
     * Town". No results gives "". If all three fields are empty, the locality is returned as it
     * is, even if null.
     */
    private String resolveAddress(Location mLocation) {
        List<Address> addresses = LocationUtils.reverseGeocode(context, mLocation);
        if (addresses == null || addresses.size() == 0) return "";
        Address address = addresses.get(0);
        String name = address.getFeatureName();
        String subLocality = address.getSubLocality();
        String locality = address.getLocality();
        if (!TextUtils.isEmpty(name)) {
            locality = name;
        } else if (!TextUtils.isEmpty(subLocality)) {
            locality = subLocality;
        }
        return locality;
    }

    public void setOnTravelPlanActionListener(OnTravelPlanActionListener listener) {
        this.listener = listener;
    }

    public interface OnTravelPlanActionListener {
        void onTraceClick(int position);

        void onRecordDeleted(CacheTrace plan, int size);
    }

    class TravelItemHolder {
        RelativeLayout rootLayout;
        ImageView deleteIcon;
        BaseTextView startPoint, endPoint;
        BaseTextView recordDate, recordDistance;
        RelativeLayout traceLayout;
    }
}
