/*
 * Lists the team members held by SunnyService, or shows an empty text when there are none. The
 * list object the service returns is used directly by the adapter, the click handler and the edit
 * dialog. When the edit dialog calls onStart, every record is flagged, numbered by its position
 * and handed back through setRecords, and the list is redrawn.
 */
package com.talmevan.xbird.control.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedItemClickListener;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.DialogUtils;
import com.talmevan.xbird.app.widget.ItemAdapter;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.app.widget.ViewHolder;
import com.talmevan.xbird.control.listener.TaskCallback;
import com.talmevan.xbird.control.service.SunnyService;
import com.talmevan.xbird.mode.bean.MapPoint;

import java.util.ArrayList;

/**
 * 功能：团队成员. Lists the team members the device reported; tapping one gives it a name, which
 * its marker on the map then shows.
 */
public class TeamMemberActivity extends BaseActivity {
    private TopView topView;
    private ListView listView;
    private BaseTextView emptyText;
    /**
     * The list getRecords returned; adapter rows and click positions index into it.
     */
    private ArrayList<MapPoint> members;
    private ItemAdapter<MapPoint> adapter;

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_team_member);
        topView = findViewById(R.id.topview);
        listView = findViewById(R.id.member_listview);
        emptyText = findViewById(R.id.default_tx);
        topView.setTitle(getString(R.string.team_member));
    }

    @Override
    public void initListeners() {
        // Read once here, so records arriving later appear only when the screen is opened again.
        members = SunnyService.getInstance().getRecords();
        // A null result counts as empty, and returning here leaves no adapter or click listener
        // set.
        if (members == null || members.isEmpty()) {
            emptyText.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            return;
        }
        adapter = new ItemAdapter<MapPoint>(this, members, R.layout.team_member_item) {
            @Override
            public void bindView(ViewHolder holder, int position) {
                MapPoint member = members.get(position);
                // An unnamed member shows its label as the name too.
                holder.setText(R.id.member_name, TextUtils.isEmpty(member.getName()) ? member.getLabel() : member.getName());
                holder.setText(R.id.member_label, member.getLabel());
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new DebouncedItemClickListener() {
            @Override
            public void onSingleItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog gets the tapped record object itself, so any change it makes to that
                // object is already in members.
                DialogUtils.showEditDialog(TeamMemberActivity.this, members.get(position), new TaskCallback() {
                    @Override
                    public void onStart() {
                        // Replayed to the map with each point replacing its own marker.
                        for (int i = 0; i < members.size(); i++) {
                            members.get(i).setHighlighted(true);
                            // Each index equals the record's list position; for example, the third
                            // row gets 2.
                            members.get(i).setIndex(i);
                        }
                        // The same list goes back to the service, and the refresh redraws the rows
                        // with their new names.
                        SunnyService.getInstance().setRecords(members);
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });
            }
        });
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
}
