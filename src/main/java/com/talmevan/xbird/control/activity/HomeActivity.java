/*
 * Hosts the three tab fragments in one container and forwards broadcasts to them. initData builds
 * the layout and the fragments, then initListeners uses them to register the bottom-bar listener
 * and two receivers, and onDestroy unregisters both receivers. A "firmware_upgrade" broadcast
 * opens the upgrade dialog, whose progress views are kept so that local "upgrade_progress"
 * broadcasts can fill them. Back opens a dialog whose callbacks either exit the application or
 * move the task to the background.
 */
package com.talmevan.xbird.control.activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.ProgressBar;
import android.widget.RadioButton;

import com.clj.fastble.data.ScanResult;
import com.talmevan.xbird.BaseApplication;
import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.DialogUtils;
import com.talmevan.xbird.app.widget.BottomBar;
import com.talmevan.xbird.control.devices.DevicesFragment;
import com.talmevan.xbird.control.devices.MapFragment;
import com.talmevan.xbird.control.devices.MineFragment;
import com.talmevan.xbird.control.listener.ProgressTextListener;
import com.talmevan.xbird.control.listener.TaskCallback;
import com.talmevan.xbird.mode.bean.CacheTrace;

/**
 * 功能：主页. The bottom bar switches the Map, Devices and Mine tabs; the service's broadcasts are
 * handed to them, and a firmware upgrade shows its progress in a dialog.
 */
public class HomeActivity extends BaseActivity implements BottomBar.OnBottomBarCheckListener {

    private BottomBar bottomBar;
    private MapFragment mapFragment;
    private DevicesFragment devicesFragment;
    private MineFragment mineFragment;
    /**
     * These three stay null until the first upgrade dialog binds them, and progressReceiver
     * ignores updates before then.
     */
    private AlertDialog upgradeDialog;
    private ProgressBar upgradeBar;
    private BaseTextView upgradePercent;

    @Override
    public void initViews() {

    }

    @Override
    public void initData() {
        // The views, and so bottomBar, exist only after this runs, and initListeners relies on
        // that.
        setContentView(R.layout.activity_home);
        bottomBar = findViewById(R.id.bottom_bar);
        mapFragment = new MapFragment();
        devicesFragment = new DevicesFragment();
        mineFragment = new MineFragment();
        // All three are added at once, so the Devices tab reconnects and every tab hears the
        // broadcasts before it is first shown.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.home_content, mapFragment)
                .add(R.id.home_content, devicesFragment).hide(devicesFragment)
                .add(R.id.home_content, mineFragment).hide(mineFragment)
                .commit();
    }

    @Override
    public void initListeners() {
        bottomBar.setOnBottomBarCheckListener(this);
        IntentFilter filter = new IntentFilter();
        // The switch in receiver matches these same strings; an action added here without a case
        // there only triggers the Mine refresh.
        filter.addAction("bt_device_discovery");
        filter.addAction("bt_device_discovery_finished");
        filter.addAction("bt_device_connecting");
        filter.addAction("bt_device_connected_success");
        filter.addAction("bt_device_connected_fail");
        filter.addAction("firmware_upgrade");
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        registerReceiver(receiver, filter);
        // Progress comes through LocalBroadcastManager while the other actions use the global
        // registration, so each receiver must be unregistered with its own manager, as onDestroy
        // does.
        LocalBroadcastManager.getInstance(this).registerReceiver(progressReceiver, new IntentFilter("upgrade_progress"));
    }

    @Override
    public void onItemChecked(int checkedId) {
        // Hiding all three before showing one leaves exactly one visible, whatever was shown
        // before; any id other than the Devices or Mine button shows the Map tab.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .hide(mapFragment).hide(devicesFragment).hide(mineFragment);
        if (checkedId == R.id.devices_rbt) {
            transaction.show(devicesFragment);
        } else if (checkedId == R.id.mine_rbt) {
            transaction.show(mineFragment);
            // Refreshed on each switch, so the Mine tab shows the current device.
            mineFragment.refreshDeviceInfo();
        } else {
            transaction.show(mapFragment);
        }
        transaction.commit();
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            switch (intent.getAction()) {
                case "bt_device_discovery":
                    devicesFragment.onDeviceFound((ScanResult) intent.getParcelableExtra("scanResult"));
                    break;
                case "bt_device_discovery_finished":
                    devicesFragment.onScanFinished();
                    break;
                case "bt_device_connecting":
                    devicesFragment.onConnecting((BluetoothDevice) intent.getParcelableExtra("device"));
                    break;
                case "bt_device_connected_success":
                    devicesFragment.onConnectedDeviceChanged();
                    devicesFragment.onConnectSuccess();
                    break;
                case "bt_device_connected_fail":
                    devicesFragment.onConnectFailed();
                    // A failed connection also resets the Map tab.
                    mapFragment.resetMap();
                    break;
                case "firmware_upgrade":
                    showUpgradeDialog();
                    break;
                case BluetoothAdapter.ACTION_STATE_CHANGED:
                    // ERROR is the fallback when the extra is missing; the turning-on and
                    // turning-off states change nothing here.
                    int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    if (state == BluetoothAdapter.STATE_ON) {
                        devicesFragment.refreshLists();
                    } else if (state == BluetoothAdapter.STATE_OFF) {
                        devicesFragment.hideLists();
                    }
                    break;
            }
            // Runs after every broadcast, whichever action it carried.
            mineFragment.refreshDeviceInfo();
        }
    };

    private void showUpgradeDialog() {
        upgradeDialog = DialogUtils.showUpgradeDialog(this, new ProgressTextListener() {
            @Override
            public void bindProgress(ProgressBar progressBar, BaseTextView textView) {
                // Kept so progressReceiver can update the dialog's bar and text from later
                // broadcasts.
                upgradeBar = progressBar;
                upgradePercent = textView;
            }
        });
    }

    // progress and totleSize are the bytes sent and the size of the firmware file
    BroadcastReceiver progressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int totalSize = intent.getIntExtra("totleSize", 0);
            // A size of 0, which is also the value when the extra is missing, would divide by
            // zero, so such updates are dropped.
            if (upgradeBar == null || totalSize <= 0) {
                return;
            }
            // Integer math, multiplied before dividing: 51200 of 204800 bytes gives 5120000 /
            // 204800 = 25.
            int percent = intent.getIntExtra("progress", 0) * 100 / totalSize;
            upgradeBar.setProgress(percent);
            upgradePercent.setText(percent + "%");
            // The dialog cannot be cancelled, so it is closed here once the whole file is sent.
            if (percent >= 100 && upgradeDialog != null) {
                upgradeDialog.dismiss();
            }
        }
    };

    @Override
    public void onBackPressed() {
        DialogUtils.showFinishDialog(this, getString(R.string.exit_app), new TaskCallback() {
            @Override
            public void onStart() {
                // The callbacks split the choice: onStart exits the whole application, onSuccess
                // only sends the task to the background, and onFailure does nothing.
                BaseApplication.getInstance().exit();
            }

            @Override
            public void onSuccess() {
                // moveTaskToBack(true) backgrounds the task without finishing this activity, so it
                // comes back as it was.
                moveTaskToBack(true);
            }

            @Override
            public void onFailure() {

            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // onResume runs after this and reads getIntent, so without setIntent a trace in the new
        // intent would be missed.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPause, so analytics sees each span the screen is in front.
        AnalyticsHelper.onResume(this);
        // A trace sent from the trace preview is shown on the Map tab.
        CacheTrace trace = (CacheTrace) getIntent().getSerializableExtra("traceBean");
        if (trace != null) {
            // Removing the extra keeps the same trace from being shown again on later resumes.
            getIntent().removeExtra("traceBean");
            ((RadioButton) findViewById(R.id.map_rbt)).setChecked(true);
            mapFragment.showTrace(trace);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyticsHelper.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(receiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(progressReceiver);
    }
}
