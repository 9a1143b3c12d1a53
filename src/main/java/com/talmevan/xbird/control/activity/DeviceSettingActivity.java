/*
 * Settings screen for the connected device. initData looks up the rows and attaches one shared
 * click listener and one checked listener. initListeners then shows or hides rows by a mode number
 * read from SunnyService, registers the broadcast receiver and sends that mode's queries. Device
 * replies arrive as broadcasts that set the switches, the power label and the headset language,
 * and user changes go back through SunnyService setters. The receiver and this screen's entry in
 * the application's activity list are both released in onDestroy.
 */
package com.talmevan.xbird.control.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Switch;

import com.talmevan.xbird.BaseApplication;
import com.talmevan.xbird.R;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.widget.HandsFreeModePopup;
import com.talmevan.xbird.app.widget.ItemAdapter;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.app.widget.ViewHolder;
import com.talmevan.xbird.control.service.SunnyService;

import java.util.ArrayList;

public class DeviceSettingActivity extends BaseActivity {
  private TopView topView;

  private RelativeLayout teamLayout, channelLayout, stopSendLayout, handsFreeLayout, adLayout, passwordLayout,
      autoAnswerLayout, languageLayout;
  private BaseTextView powerValue;
  private Switch stopSendSwitch, autoAnswerSwitch;
  private LinearLayout headsetLayout;
  private BaseTextView languageValue;
  /**
   * The index in this list is the power choice: 0 is 0.5W and 1 is 2W, the same order the power
   * reply and the picker rows use.
   */
  private ArrayList<String> powerOptions = new ArrayList<>();
  /**
   * Index into powerOptions of the current power. -1 means none is known yet, so no row in the
   * picker shows a check mark.
   */
  private int selectedPower = -1;
  /**
   * Starts false so the first checked change, caused by the device's reported state, is not sent
   * back. It is set true by that first change or by a CLOSE reply.
   */
  private boolean stopSendReady;
  private boolean autoAnswerReady;
  /**
   * Created only in device mode 3 by updateViewsByMode, so it stays null in every other mode.
   */
  private HandsFreeModePopup languagePopup;

  @Override
  public void initViews() {
    // Registers this screen in the application's activity list; onDestroy removes it.
    BaseApplication.getInstance().activities.add(this);
  }

  @Override
  public void initListeners() {
    // Relies on topView and the layouts already being assigned in initData, which runs first.
    topView.setTitle(getString(R.string.action_settings));
    updateViewsByMode();
    // Added in the order that maps index 0 to 0.5W and index 1 to 2W.
    powerOptions.add("0.5W");
    powerOptions.add("2W");
  }

  @Override
  public void initData() {
    setContentView(R.layout.activity_device_settings);
    topView = (TopView) findViewById(R.id.topVew);
    teamLayout = (RelativeLayout) findViewById(R.id.team_layout);
    channelLayout = (RelativeLayout) findViewById(R.id.channel_layout);
    stopSendLayout = (RelativeLayout) findViewById(R.id.stop_send_layout);
    handsFreeLayout = (RelativeLayout) findViewById(R.id.hands_free_layout);
    adLayout = (RelativeLayout) findViewById(R.id.ad_layout);
    stopSendSwitch = (Switch) findViewById(R.id.stop_send_switch);
    // power layout, shown on a long press of the title
    passwordLayout = (RelativeLayout) findViewById(R.id.pw_layout);
    powerValue = (BaseTextView) findViewById(R.id.pw_value);
    // headset views, shown only in device mode 3
    headsetLayout = (LinearLayout) findViewById(R.id.headset_layout);
    autoAnswerLayout = (RelativeLayout) findViewById(R.id.autoAnswer_layout);
    languageLayout = (RelativeLayout) findViewById(R.id.language_layout);
    autoAnswerSwitch = (Switch) findViewById(R.id.autoAnswer_switch);
    languageValue = (BaseTextView) findViewById(R.id.language_value);
    teamLayout.setOnClickListener(clickListener);
    channelLayout.setOnClickListener(clickListener);
    handsFreeLayout.setOnClickListener(clickListener);
    adLayout.setOnClickListener(clickListener);
    autoAnswerLayout.setOnClickListener(clickListener);
    languageLayout.setOnClickListener(clickListener);
    stopSendSwitch.setOnCheckedChangeListener(checkedListener);
    autoAnswerSwitch.setOnCheckedChangeListener(checkedListener);

    // A long press on the title reveals the power row, wires it to the shared click listener and
    // asks the device for its power. The reply comes back as a device_pw_requestcode broadcast.
    // Returning false reports the long press as not consumed.
    topView.getAppTitle().setOnLongClickListener(new View.OnLongClickListener() {

      @Override
      public boolean onLongClick(View v) {
        passwordLayout.setVisibility(View.VISIBLE);
        passwordLayout.setOnClickListener(clickListener);
        SunnyService.getInstance().queryDevicePower();
        return false;
      }
    });
  }

  DebouncedClickListener clickListener = new DebouncedClickListener() {

    @Override
    public void onSingleClick(View v) {
      switch (v.getId()) {
      case R.id.team_layout:
        navigateTo(TeamSettingActivty.class);
        break;
      case R.id.channel_layout:
        navigateTo(ChannelSettingsActivity.class);
        break;
      case R.id.hands_free_layout:
        navigateTo(HandsFreeModeActivity.class);
        break;
      case R.id.ad_layout:
        navigateTo(AdvancedSettingsActivity.class);
        break;
      case R.id.pw_layout:
        showPasswordDialog();
        break;
      case R.id.language_layout:
        // Outside mode 3 the popup is null, so a tap on the language row does nothing.
        if (languagePopup != null) languagePopup.showAtLocation(v, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        break;
      default:
        break;
      }
    }
  };

  CompoundButton.OnCheckedChangeListener checkedListener = new CompoundButton.OnCheckedChangeListener() {

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      // the first change only arms the listener, so the initial state is not sent back to the device
      if (buttonView.getId() == R.id.stop_send_switch) {
        if (stopSendReady) {
          SunnyService.getInstance().setBusyChannelLockOut(isChecked);
        }
        stopSendReady = true;
      } else if (buttonView.getId() == R.id.autoAnswer_switch) {
        if (autoAnswerReady) SunnyService.getInstance().setAutoAnswer(isChecked);
        autoAnswerReady = true;
      }
    }
  };

  BroadcastReceiver receiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      // Each action is one device reply, requested by updateViewsByMode or by the title long
      // press.
      if (action.equals("busy_channel_lock_out")) {
        Bundle bundle = intent.getExtras();
        String mode = bundle.getString("mode");
        if (TextUtils.isEmpty(mode)) return;
        // OPEN checks the switch, which runs the checked listener once and arms it without
        // sending. If the switch is already unchecked, setChecked(false) raises no change event,
        // so for CLOSE the flag is armed here directly.
        if ("OPEN".equals(mode)) stopSendSwitch.setChecked(true);
        else if ("CLOSE".equals(mode)) {
          stopSendSwitch.setChecked(false);
          stopSendReady = true;
        }
      } else if (action.equals("device_pw_requestcode")) {
        Bundle bundle = intent.getExtras();
        int power = bundle.getInt("pw");
        // A value of 1 maps to index 0 (0.5W). Every other value maps to index 1 (2W), including
        // the 0 that getInt returns for a missing extra.
        if (power == 1) {
          selectedPower = 0;
          powerValue.setText("0.5W");
        } else {
          selectedPower = 1;
          powerValue.setText("2W");
        }
      } else if (action.equals("receive_headset_auto_answer")) {
        Bundle bundle = intent.getExtras();
        String autoAnswer = bundle.getString("autoAnswer");
        // Same arming rule as the busy channel lock-out reply, applied to the auto-answer switch.
        if ("OPEN".equals(autoAnswer)) autoAnswerSwitch.setChecked(true);
        else if ("CLOSE".equals(autoAnswer)) {
          autoAnswerSwitch.setChecked(false);
          autoAnswerReady = true;
        }
        // The language query is sent only after the auto-answer reply, so the two headset replies
        // arrive in that order.
        SunnyService.getInstance().queryHeadsetLanguage();
      } else if (action.equals("receive_headset_language")) {
        Bundle bundle = intent.getExtras();
        String language = bundle.getString("language");
        // Depends on the popup built in mode 3, the only mode in which this screen sends the
        // headset queries.
        languagePopup.selectLanguage(language);
      }
    }
  };

  private void registerReceivers() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("busy_channel_lock_out");
    filter.addAction("device_pw_requestcode");
    filter.addAction("receive_headset_auto_answer");
    filter.addAction("receive_headset_language");
    // Unregistered in onDestroy.
    registerReceiver(receiver, filter);
  }

  private void updateViewsByMode() {
    // The returned number is used as a device mode. 1 shows only the hands-free row. 2 shows the
    // hands-free, channel, team, stop-send and advanced rows. 3 shows only the headset group, and
    // any other value hides all of them.
    int mode = SunnyService.getInstance().getBatteryLevel();
    handsFreeLayout.setVisibility((mode == 1 || mode == 2) ? View.VISIBLE
        : View.GONE);
    channelLayout.setVisibility((mode == 2) ? View.VISIBLE : View.GONE);
    teamLayout.setVisibility((mode == 2) ? View.VISIBLE : View.GONE);
    stopSendLayout.setVisibility((mode == 2) ? View.VISIBLE : View.GONE);
    adLayout.setVisibility((mode == 2) ? View.VISIBLE : View.GONE);
    headsetLayout.setVisibility((mode == 3) ? View.VISIBLE : View.GONE);
    // Registered before any query is sent, so a reply is not missed.
    registerReceivers();
    if (mode == 2) {
      SunnyService.getInstance().queryBusyChannelLockOut();
    } else if (mode == 3) {
      SunnyService.getInstance().queryHeadsetAutoAnswer();
      // The popup reports the chosen index. 0 shows the Chinese label and any other index shows
      // English, and the index is sent to the headset as is.
      languagePopup = new HandsFreeModePopup(this, new HandsFreeModePopup.LanguageSelectListener() {

        @Override
        public void onSelect(int which) {
          languageValue.setText((which == 0) ? "中文" : "English");
          SunnyService.getInstance().setHeadsetLanguage(which);
        }
      });
    }
  }

  private void showPasswordDialog() {
    // Picker for the device power, built from the same dialog layout as the hands-free mode
    // picker. The window content is replaced after show(), and the ListView is looked up only
    // then, from that replaced content.
    final AlertDialog dialog = new AlertDialog.Builder(this, R.style.theme_dialog).create();
    dialog.setView(LayoutInflater.from(activity).inflate(R.layout.dialog_hands_free_mode, null));
    dialog.show();
    Window window = dialog.getWindow();
    window.setContentView(R.layout.dialog_hands_free_mode);
    final ListView listView = (ListView) dialog.findViewById(R.id.hands_free_listview);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The chosen label text, 0.5W or 2W, is what gets sent to the device, not the index.
        selectedPower = position;
        powerValue.setText(powerOptions.get(selectedPower));
        SunnyService.getInstance().setDevicePower(powerValue.getText().toString());
        dialog.dismiss();
      }
    });
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {

      }
    });
    setPowerAdapter(listView);
  }

  private void setPowerAdapter(ListView listView) {
    // Each row shows its label, with a check mark only on the row equal to selectedPower; resource
    // 0 clears the image on the others.
    listView.setAdapter(new ItemAdapter<String>(this, powerOptions, R.layout.dialog_hands_free_mode_item) {

      @Override
      public void bindView(ViewHolder holder, int pos) {
        holder.setText(R.id.item_tx, powerOptions.get(pos));
        holder.setImageResource(R.id.selected_img, (selectedPower == pos ? R.drawable.ic_confirm : 0));
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    // Paired with AnalyticsHelper.onPause below.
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
    // Releases the receiver registered by updateViewsByMode.
    if (receiver != null) this.unregisterReceiver(receiver);
    BaseApplication.getInstance().activities.remove(this);
  }
}
