/*
 * Lets the user pick the radio's talk channel in one of three modes: remote (1), public (2) or
 * custom (3). Each row's click opens a picker built from resource arrays that depend on
 * FormatUtils.isChinaSim. A choice shows its frequency in that row, blanks the other two and sends
 * the mode plus the first eight characters to SunnyService. Device reports arrive as
 * "channel_settting" broadcasts and update the rows through the same setters, so only one row ever
 * shows a frequency.
 */
package com.talmevan.xbird.control.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.talmevan.xbird.BaseApplication;
import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.FormatUtils;
import com.talmevan.xbird.app.widget.ChannelSettingPopup;
import com.talmevan.xbird.app.widget.CustomChannelPopup;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.control.service.SunnyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能：对讲频道设置
 *
 */
public class ChannelSettingsActivity extends BaseActivity {
    private TopView topView;
    private RelativeLayout remoteChannelLayout;
    private RelativeLayout customChannelLayout;
    private RelativeLayout publicChannelLayout;
    private BaseTextView remoteName;
    private BaseTextView customName;
    private BaseTextView publicName;
    private BaseTextView remoteChannelTx;
    private BaseTextView customChannelTx;
    private BaseTextView publicChannelTx;
    /**
     * The three lists are filled in initListeners and passed to the popups on click.
     */
    private ArrayList<String> remoteChannels;
    private ArrayList<String> publicChannels;
    private ArrayList<String> customChannels;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {
        // The activity is added to the application-wide activities list here and removed in
        // onDestroy.
        BaseApplication.getInstance().activities.add(this);
    }

    @Override
    public void initListeners() {
        // topView is assigned in initData, so initData has to have run before this call or it
        // throws a NullPointerException.
        topView.setTitle(getString(R.string.channel_mode));
        registerChannelReceiver();
        SunnyService.getInstance().requestStatus();
        // A China SIM gets the China public and remote arrays, and any other SIM gets the FRS/GMRS
        // and GMRS arrays.
        List list = Arrays.asList(activity.getResources().getStringArray(FormatUtils.isChinaSim(this)
                ? R.array.public_channel_china : R.array.FRS_GMRS_channel_us));
        publicChannels = new ArrayList<>(list);
        List remoteList = new ArrayList();
        remoteList.addAll(Arrays.asList(activity.getResources().getStringArray(FormatUtils.isChinaSim(this)
                ? R.array.remote_channel_china : R.array.GMRS_channel_us)));
        remoteChannels = new ArrayList<>(remoteList);
        // The FRS list is always loaded, but the custom row uses it only when isChinaSim is false.
        List customList = Arrays.asList(activity.getResources().getStringArray(R.array.FRS_channel_us));
        customChannels = new ArrayList<>(customList);
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_channel_settings);

        topView = (TopView) findViewById(R.id.topVew);
        remoteChannelLayout = (RelativeLayout) findViewById(R.id.remote_channel_layout);
        publicChannelLayout = (RelativeLayout) findViewById(R.id.public_channel_layout);
        customChannelLayout = (RelativeLayout) findViewById(R.id.custom_channel_layout);
        remoteName = (BaseTextView) findViewById(R.id.remote_name);
        publicName = (BaseTextView) findViewById(R.id.public_name);
        customName = (BaseTextView) findViewById(R.id.custom_name);
        remoteChannelTx = (BaseTextView) findViewById(R.id.remote_channel_tx);
        publicChannelTx = (BaseTextView) findViewById(R.id.public_channel_tx);
        customChannelTx = (BaseTextView) findViewById(R.id.custom_channel_tx);
        remoteChannelLayout.setOnClickListener(channelClickListener);
        publicChannelLayout.setOnClickListener(channelClickListener);
        customChannelLayout.setOnClickListener(channelClickListener);
        // Row titles follow the same SIM check: remote/custom on a China SIM and GMRS/FRS
        // otherwise.
        refreshChannelNames();
    }
    DebouncedClickListener channelClickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            // Each row passes its mode number, which ends up as the first argument of
            // sendNamedCommand.
            switch (v.getId()){
                case R.id.remote_channel_layout:
                    showRemoteChannelPicker(v,1,remoteChannels);
                    break;
                case R.id.public_channel_layout:
                    showPublicChannelPicker(v,2,publicChannels);
                    break;
                case R.id.custom_channel_layout:
                    // On a China SIM the custom row takes a free frequency entry. Otherwise it
                    // becomes an FRS list picker that still sends mode 3.
                    if(FormatUtils.isChinaSim(ChannelSettingsActivity.this)){
                        showCustomChannelPicker(v,3);
                    }else {
                        showPublicChannelPicker(v,3,customChannels);
                    }
                    break;
            }
        }
    };

    private void showRemoteChannelPicker(View v,final int mode,ArrayList<String> remoteChannels){
        ChannelSettingPopup channelSettingPopup = new ChannelSettingPopup(ChannelSettingsActivity.this,remoteChannels,
                new ChannelSettingPopup.ChannelSelectListener() {
            @Override
            public void onSelect(String frequency) {
                setRemoteChannelText(frequency);
                sendChannelSelection(mode,frequency);


            }
        });
        channelSettingPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        // The popup is told the current label text so it can mark it, with null when the row is
        // empty.
        channelSettingPopup.selectChannel(TextUtils.isEmpty(remoteChannelTx.getText())?null:
                remoteChannelTx.getText().toString());
    }
    private void showPublicChannelPicker(View v,final int mode,ArrayList<String> publicChannels){
        ChannelSettingPopup channelSettingPopup =new ChannelSettingPopup(this,publicChannels,
                new ChannelSettingPopup.ChannelSelectListener() {
            @Override
            public void onSelect(String frequency) {
                // This picker serves both mode 2 and mode 3, and mode decides which row shows the
                // choice.
                if(mode==2){
                    setPublicChannelText(frequency);
                }else {
                    setCustomChannelText(frequency);
                }
                sendChannelSelection(mode,frequency);
            }
        });

        channelSettingPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        // Mode 3 lists the FRS channels here, and its current one is in the custom label.
        BaseTextView currentChannelTx = mode == 2 ? publicChannelTx : customChannelTx;
        channelSettingPopup.selectChannel(TextUtils.isEmpty(currentChannelTx.getText())?null:
                currentChannelTx.getText().toString());
    }
    private void showCustomChannelPicker(View v,final int mode){
        CustomChannelPopup customChannelPopup = new CustomChannelPopup(this, new CustomChannelPopup.FrequencyConfirmListener() {
            @Override
            public void onConfirm(String frequency) {
                setCustomChannelText(frequency);
                sendChannelSelection(mode,frequency);
            }
        });
        customChannelPopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);
        // Seeds the entry popup with the current custom label, or null when the label is empty.
        customChannelPopup.setFrequency(TextUtils.isEmpty(customChannelTx.getText())?null:customChannelTx.getText().toString());
    }
    private void sendChannelSelection(int mode,String frequency){
        // Keeps the first eight characters, so "462.5625 MHZ" is sent as "462.5625". A frequency
        // shorter than eight characters throws StringIndexOutOfBoundsException.
        SunnyService.getInstance().sendNamedCommand(mode,frequency.substring(0,8));
    }
    private void refreshChannelNames(){
        remoteName.setText(getString(FormatUtils.isChinaSim(this)?R.string.remote_channel:R.string.gmrs_channel));
        publicName.setText(getString(R.string.public_channel));
        customName.setText(getString(FormatUtils.isChinaSim(this)?R.string.custom_channel:R.string.frs_channel));
    }
    /**
     * Each of the three setters fills one row and blanks the other two, so the selected mode is
     * whichever row is non-empty.
     */
    private void setRemoteChannelText(String frequency){
        remoteChannelTx.setText(frequency);
        publicChannelTx.setText("");
        customChannelTx.setText("");
    }
    private void setPublicChannelText(String frequency){
        remoteChannelTx.setText("");
        publicChannelTx.setText(frequency);
        customChannelTx.setText("");
    }
    private void setCustomChannelText(String frequency){
        remoteChannelTx.setText("");
        publicChannelTx.setText("");
        customChannelTx.setText(frequency);
    }

    BroadcastReceiver channelReceiver =new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The action is matched exactly as spelled, triple t included, and has to be the same
            // string used in registerChannelReceiver.
            if("channel_settting".equals(action)){
                Bundle bd = intent.getExtras();
                if (bd == null) {
                    return;
                }
                String mode = bd.getString("mode");
                if (TextUtils.isEmpty(mode)){
                    return;
                }
                // The first digit of "mode" selects the row and the rest is the frequency. For
                // example "2462.5625" shows "462.5625 MHZ" in the public row. A first character
                // outside 1 to 3 leaves chnannel at -1 and changes nothing.
                int chnannel=-1;
                switch (mode.substring(0,1)){
                    case "1":
                        chnannel=0;
                        break;
                    case "2":
                        chnannel=1;
                        break;
                    case "3":
                        chnannel=2;
                        break;
                }
                switch (chnannel){
                    case 0:
                        setRemoteChannelText(mode.substring(1)+" MHZ");
                        break;
                    case 1:
                        setPublicChannelText(mode.substring(1)+" MHZ");
                        break;
                    case 2:
                        setCustomChannelText(mode.substring(1)+" MHZ");
                        break;
                }
            }
        }
    };
    private void registerChannelReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("channel_settting");
        registerReceiver(channelReceiver,filter);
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
        // Undoes the registration made in initListeners.
        if(channelReceiver!=null){
            unregisterReceiver(channelReceiver);
        }
        BaseApplication.getInstance().activities.remove(this);
    }
}
