/*
 * Shows and changes a device's receive and send tone codes and its SOS switch, talking to the
 * device through SunnyService. Changes go out either from the tone code popup, which calls
 * setParameter, or from the SOS switch, which calls setSos. Device state comes back as "tone_code"
 * and "sos" broadcasts that toneReceiver turns into label text and switch state. The receiver
 * relies on the views set in initData and on the toneCodes table loaded in initListeners. It is
 * registered in initListeners and unregistered in onDestroy.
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
import android.widget.CompoundButton;
import android.widget.Switch;

import com.talmevan.xbird.BaseApplication;
import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.app.widget.ToneCodePopup;
import com.talmevan.xbird.control.service.SunnyService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 功能：高级功能设置界面
 */
public class AdvancedSettingsActivity extends BaseActivity{

    private TopView topView;
    private BaseTextView toneCodeTx;
    private BaseTextView receiveTx;
    private BaseTextView sendTx;
    private Switch sosSwitch;
    private ArrayList<String> toneCodeList;
    private String receiveToneCode = "0";//接收亚音码
    private String sendToneCode = "0";//发送亚音码
    private boolean sosSwitchInitialized;//为true时SOS开关的变化才会下发给设备
    private String[] toneCodes;


    @Override
    public void initViews() {
        // The activity is added to the application-wide activities list here and taken out again
        // in onDestroy.
        BaseApplication.getInstance().activities.add(this);
    }

    @Override
    public void initListeners() {
        // Index table for the tone codes: a code such as "5" is shown as toneCodes[5], and while
        // this is null every label lookup fails.
        toneCodes = activity.getResources().getStringArray(R.array.tone_code);
        registerToneReceiver();
        // The receiver is registered before this query, so any "sos" or "tone_code" broadcast that
        // follows it reaches toneReceiver.
        SunnyService.getInstance().querySos();

    }

    @Override
    public void initData() {
        // The views found here are the ones toneReceiver and the tone code setters write to, so
        // this must run before any broadcast arrives.
        setContentView(R.layout.activity_advance_settings);
        topView = (TopView) findViewById(R.id.topView);
        toneCodeTx = (BaseTextView) findViewById(R.id.tone_code_tx);
        receiveTx = (BaseTextView) findViewById(R.id.receive_tx);
        sendTx = (BaseTextView) findViewById(R.id.send_tx);
        sosSwitch = (Switch) findViewById(R.id.sos_switch);
        topView.setTitle(getResources().getString(R.string.ad_function));
        toneCodeTx.setOnClickListener(toneCodeClickListener);
        List list = Arrays.asList(activity.getResources().getStringArray(R.array.tone_code));
        toneCodeList = new ArrayList<>(list);
        // The first checked change after creation only arms the flag and is never sent to the
        // device. Every later change, whether from the user or from the sos broadcast, calls
        // setSos.
        sosSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if( buttonView.getId() == R.id.sos_switch && sosSwitchInitialized ){
                    SunnyService.getInstance().setSos(isChecked);
                }
                sosSwitchInitialized = true;
            }
        });
    }
    /**
     * An empty text hides the label, which is how a tone code of "0" ends up showing no receive
     * row.
     */
    private void  setReceiveText(String text){
        if( TextUtils.isEmpty(text) ){
            receiveTx.setVisibility(View.GONE);
        }else {
            receiveTx.setVisibility(View.VISIBLE);
        }
        receiveTx.setText(text);
    }

    private void setSendText(String text){
        if(TextUtils.isEmpty(text)){
            sendTx.setVisibility(View.GONE);
        }else {
            sendTx.setVisibility(View.VISIBLE);
        }
        sendTx.setText(text);
    }

    /**
     * 亚音码监听
     */
    DebouncedClickListener toneCodeClickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            switch (v.getId()){
                case R.id.tone_code_tx:
                    showToneCodePicker(v);
                    break;
            }
        }
    };

    /**
     * 提示"发送"和"接收"亚音码设置
     */
    private void showToneCodePicker(View v){
        ToneCodePopup toneCodePopup = new ToneCodePopup(this, new ToneCodePopup.OnToneCodeSelectedListener() {
            @Override
            public void onToneCodeSelected(int channel, String toneCode, int selectedIndex) {
                // Channel 2 is send and channel 1 is receive; the index is turned into a string so
                // that it goes through the same setters as codes from the broadcast.
                if (channel == 2) {
                    setSendToneCode(String.valueOf(selectedIndex));
                } else if (channel == 1) {
                    setReceiveToneCode(String.valueOf(selectedIndex));
                }
                // The device is told the new value for whatever channel the popup reports, even
                // one that neither branch above handled.
                SunnyService.getInstance().setParameter(channel,selectedIndex);
            }
        });
        toneCodePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,0,0);


    }

    /**
     * "0" clears the label and is stored as is, while a code with no entry in toneCodes is ignored
     * and leaves both sendToneCode and the label unchanged.
     */
    private void setSendToneCode(String code){
        if ("0".equals(code.trim())) {
            sendToneCode = code;
            setSendText("");
            return;
        }
        String label = toneCodeLabel(code);
        if (label == null) {
            return;
        }
        sendToneCode = code;
        setSendText(getString(R.string.send_tone_code)+":" + label);
    }

    /**
     * Same rules as setSendToneCode, applied to the receive label and receiveToneCode.
     */
    private void setReceiveToneCode(String code) {
        if ("0".equals(code.trim())) {
            receiveToneCode = code;
            setReceiveText("");
            return;
        }
        String label = toneCodeLabel(code);
        if (label == null) {
            return;
        }
        receiveToneCode = code;
        setReceiveText(getString(R.string.receiver_tone_code) + ":" + label);
    }

    /**
     * Trims and parses the code and looks it up, so " 3" gives toneCodes[3]. A non-number, a
     * negative index, an index at or past the array length, or a table not yet loaded all give
     * null.
     */
    private String toneCodeLabel(String code) {
        try {
            int index = Integer.parseInt(code.trim());
            if (toneCodes != null && index >= 0 && index < toneCodes.length) {
                return toneCodes[index];
            }
        } catch (NumberFormatException e) {
            return null;
        }
        return null;
    }

    // 接收服务发来的"tone_code"(发送和接收亚音码)和"sos"广播
    BroadcastReceiver toneReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The "mode" extra is a channel digit followed by the code, so "213" sets the send
            // code to 13 and "10" clears the receive code.
            if("tone_code".equals(action)){
                Bundle bd = intent.getExtras();
                if (bd == null) {
                    return;
                }
                String mode = bd.getString("mode");
                if( TextUtils.isEmpty(mode) ){
                    return;
                }
                // Any first character other than "1" or "2" is ignored.
                switch(mode.substring(0,1)){
                    case "1":
                        setReceiveToneCode(mode.substring(1));
                        break;
                    case "2":
                        setSendToneCode(mode.substring(1));
                        break;
                }
            }
            else if( "sos".equals(action) ){
                Bundle bd = intent.getExtras();
                if (bd == null) {
                    return;
                }
                String value = bd.getString("sos");
                if(TextUtils.isEmpty(value)){
                    return;
                }
                // "8" turns the switch on and "9" turns it off. Any other non-empty value leaves
                // the switch alone but still reaches requestConfig below.
                if("8".equals(value)){
                    sosSwitch.setChecked(true);
                }
                else if( "9".equals(value) ){
                    sosSwitch.setChecked(false);
                    // If the switch was already off, setChecked(false) fires no listener, so the
                    // flag is set directly to make the user's next toggle reach the device.
                    sosSwitchInitialized = true;
                }

                // Runs after every non-empty "sos" value, including ones that matched neither "8"
                // nor "9".
                SunnyService.getInstance().requestConfig();
            }
        }
    };

    /**
     * 注册服务传送过来的亚音码和SOS广播
     */
    private void registerToneReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("tone_code");
        filter.addAction("sos");
        // Both actions share one receiver, and onDestroy unregisters it.
        registerReceiver(toneReceiver, filter);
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
        if(toneReceiver!=null){
            unregisterReceiver(toneReceiver);
        }
        // Matches the add in initViews.
        BaseApplication.getInstance().activities.remove(this);
    }
}
