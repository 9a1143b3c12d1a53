/*
 * Sends team commands to the device and shows its replies. Six views share one debounced click
 * listener that maps each view id to one SunnyService call, and the screen keeps no team state of
 * its own. Replies arrive as "receive_team" broadcasts through a receiver that is registered in
 * initListeners and unregistered in onDestroy.
 */
package com.talmevan.xbird.control.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.DialogUtils;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.control.service.SunnyService;

/**
 * 功能：团队设置. Each control sends one team command to the device; each "receive_team" reply is
 * shown in a dialog.
 */
public class TeamSettingActivty extends BaseActivity {
    private TopView topView;

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_team_setting);
        topView = findViewById(R.id.topview);
        topView.setTitle(getString(R.string.team_setting));
    }

    @Override
    public void initListeners() {
        // An id added here also needs a case in the switch below, or its clicks do nothing.
        for (int id : new int[]{R.id.send_team_tx, R.id.receive_team_tx, R.id.stop_team_tx, R.id.accept_team_tx,
                R.id.cancel_team_tx, R.id.end_team_tx}) {
            findViewById(id).setOnClickListener(clickListener);
        }
        // Registered globally, matching unregisterReceiver in onDestroy.
        registerReceiver(teamReceiver, new IntentFilter("receive_team"));
    }

    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Only these six ids have a case; any other view reaching this listener is ignored.
            switch (v.getId()) {
                case R.id.send_team_tx:
                    SunnyService.getInstance().sendTeam();
                    break;
                case R.id.receive_team_tx:
                    SunnyService.getInstance().receiveTeam();
                    break;
                case R.id.stop_team_tx:
                    SunnyService.getInstance().stopTeam();
                    break;
                case R.id.accept_team_tx:
                    SunnyService.getInstance().acceptTeam();
                    break;
                case R.id.cancel_team_tx:
                    SunnyService.getInstance().cancelTeam();
                    break;
                case R.id.end_team_tx:
                    SunnyService.getInstance().endTeam();
                    break;
            }
        }
    };

    BroadcastReceiver teamReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "receive" extra gives a null message.
            DialogUtils.showAlertDialog(TeamSettingActivty.this, getString(R.string.team_setting),
                    intent.getStringExtra("receive"), getString(R.string.i_know), null);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so analytics sees each span the screen is in front.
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
        // Unregistering here ends delivery of replies once the screen is gone.
        unregisterReceiver(teamReceiver);
    }
}
