/*
 * Lets the user turn the device's hands-free mode on or off and choose one of four modes.
 * initListeners fills the mode names, registers the receiver and queries the current mode, and the
 * reply sets the label and the switch. Device codes are the name index plus 2, with 0 for off. The
 * switch listener opens the picker when turned on without a mode and sends off when turned off,
 * and closing the picker sends the chosen mode.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Switch;

import com.talmevan.xbird.BaseApplication;
import com.talmevan.xbird.R;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.widget.ItemAdapter;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.app.widget.ViewHolder;
import com.talmevan.xbird.control.service.SunnyService;

import java.util.ArrayList;

public class HandsFreeModeActivity extends BaseActivity {
  private TopView topView;
  private BaseTextView modeText;
  private Switch directionSwitch;
  /**
   * The order fixes the device codes: indexes 0 to 3 stand for codes 2 to 5.
   */
  private ArrayList<String> modeNames = new ArrayList<>();
  /**
   * Index into modeNames; reset to 0 when the switch is turned off.
   */
  private int selectedMode = 0;
  /**
   * True while a mode is set, so checking the switch from code does not open the picker.
   */
  private boolean modeSelected;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
  }

  @Override
  public void initViews() {
    // Added to the application's activity list; onDestroy removes it.
    BaseApplication.getInstance().activities.add(this);
  }

  @Override
  public void initListeners() {
    modeNames.add(getString(R.string.normal_conversation));
    modeNames.add(getString(R.string.busy_traffic));
    modeNames.add(getString(R.string.busy_street));
    modeNames.add(getString(R.string.shrill_voices));
    // Registered before the query so its reply is received.
    registerModeReceiver();
    SunnyService.getInstance().queryHandsFreeMode();
  }

  private void registerModeReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("hands_free_mode");
    registerReceiver(modeReceiver, filter);
  }

  BroadcastReceiver modeReceiver = new BroadcastReceiver() {

    @Override
    public void onReceive(Context context, Intent intent) {
      Bundle bundle = intent.getExtras();
      String mode = bundle.getString("mode");
      if (TextUtils.isEmpty(mode)) return;
      // Code 0 means off. If the switch was checked, unchecking it runs the switch listener, which
      // resets the fields and sends off to the device.
      if (mode.equals("0")) {
        modeText.setText("");
        directionSwitch.setChecked(false);
      } else {
        int index = -1;
        // Maps codes 2 to 5 to list indexes 0 to 3. Any other code leaves -1 and keeps the label
        // as it was.
        switch (mode) {
        case "2":
          index = 0;
          break;
        case "3":
          index = 1;
          break;
        case "4":
          index = 2;
          break;
        case "5":
          index = 3;
          break;
        }
        switch (index) {
        case 0:
          modeText.setText(getString(R.string.normal_conversation));
          break;
        case 1:
          modeText.setText(getString(R.string.busy_traffic));
          break;
        case 2:
          modeText.setText(getString(R.string.busy_street));
          break;
        case 3:
          modeText.setText(getString(R.string.shrill_voices));
          break;
        }
        // For example, code 4 gives index 2, the busy street entry.
        selectedMode = Integer.parseInt(mode) - 2;
        // Set before the switch is checked, so the switch listener skips the picker.
        modeSelected = true;
        directionSwitch.setChecked(true);
      }
    }
  };

  @Override
  public void initData() {
    setContentView(R.layout.activity_hands_free);
    topView = (TopView) findViewById(R.id.topview);
    topView.setTitle(getString(R.string.action_settings));
    modeText = (BaseTextView) findViewById(R.id.name_tx);
    directionSwitch = (Switch) findViewById(R.id.direction);
    directionSwitch
        .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

          @Override
          public void onCheckedChanged(CompoundButton buttonView,
              boolean isChecked) {
            // Turning the switch on opens the picker only when no mode is set. Turning it off
            // clears the label and selection and sends off with code 0.
            if (isChecked) {
              if (!modeSelected) showModeDialog();
            } else {
              modeText.setText("");
              selectedMode = 0;
              modeSelected = false;
              SunnyService.getInstance().setHandsFreeMode(isChecked, 0);
            }
          }
        });

    modeText.setOnClickListener(new DebouncedClickListener() {

      @Override
      public void onSingleClick(View v) {
        // A tap on the label opens the picker whether the switch is on or off.
        showModeDialog();
      }
    });
  }

  private void showModeDialog() {
    final AlertDialog dialog = new AlertDialog.Builder(this, R.style.theme_dialog)
        .create();
    dialog.setView(LayoutInflater.from(activity).inflate(
        R.layout.dialog_hands_free_mode, null));
    dialog.show();
    Window window = dialog.getWindow();
    // The list layout replaces the window content after show(), and the ListView is found only
    // after that.
    window.setContentView(R.layout.dialog_hands_free_mode);
    final ListView listView = (ListView) dialog
        .findViewById(R.id.hands_free_listview);
    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position,
          long id) {
        // A tap only records the index; the mode is sent by the dismiss listener below.
        selectedMode = position;
        dialog.dismiss();
      }
    });
    // Every dismissal sends a mode, including back or an outside tap. That uses the previous
    // selectedMode, so after a reset it sends 0 + 2 = 2. The switch is checked to match, without
    // opening the picker again.
    dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

      @Override
      public void onDismiss(DialogInterface dialog) {
        modeText.setText(modeNames.get(selectedMode));
        modeSelected = true;
        directionSwitch.setChecked(true);
        // device mode codes are the list index plus 2
        SunnyService.getInstance().setHandsFreeMode(true, selectedMode + 2);
      }
    });
    setModeAdapter(listView);
  }

  private void setModeAdapter(ListView listView) {
    // Rows show the mode names, with a check mark on selectedMode; resource 0 clears the image on
    // the others.
    listView.setAdapter(new ItemAdapter<String>(this, modeNames, R.layout.dialog_hands_free_mode_item) {

      @Override
      public void bindView(ViewHolder holder, int pos) {
        holder.setText(R.id.item_tx, modeNames.get(pos));
        holder.setImageResource(R.id.selected_img, (selectedMode == pos ? R.drawable.ic_confirm : 0));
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
    // Pairs with registerModeReceiver in initListeners.
    if (modeReceiver != null) this.unregisterReceiver(modeReceiver);
    BaseApplication.getInstance().activities.remove(this);
  }
}
