/*
 * Edits a Bluetooth device's name, received as a parcelable "device" extra, under a limit of 15
 * bytes in GBK encoding. A text watcher cuts the text back whenever an edit goes over the limit.
 * The complete button checks the name with NicknameValidator, then sends it through SunnyService
 * and closes, or shows a toast. initListeners fills the field and uses the views found in
 * initData, so it must run after it.
 */
package com.talmevan.xbird.control.activity;

import android.bluetooth.BluetoothDevice;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.NicknameValidator;
import com.talmevan.xbird.app.util.ToastUtils;
import com.talmevan.xbird.app.base.BaseActivity;
import com.talmevan.xbird.app.base.BaseEditText;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.control.service.SunnyService;

import java.io.UnsupportedEncodingException;

public class UserImformationActivity extends BaseActivity {
    private TopView topView;
    private BaseEditText nameEdit;
    private BaseTextView byteCountView;
    private BluetoothDevice device;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews() {

    }

    @Override
    public void initListeners() {
        topView.setTitle(getResources().getString(R.string.device_info));
        if (getIntent() != null) {
            device = getIntent().getParcelableExtra("device");
            // Prefills the current device name and puts the cursor at its end.
            nameEdit.setText(device.getName());
            nameEdit.setSelection(nameEdit.length());
        }
        // The shown maximum of 15 matches the byte limit enforced in the watcher.
        byteCountView.setText(String.format(getResources().getString(R.string.max_edit_info_enter), 15));
    }

    @Override
    public void initData() {
        setContentView(R.layout.activity_user_imformation);
        topView = findViewById(R.id.topview);
        nameEdit = findViewById(R.id.user_edt);
        byteCountView = findViewById(R.id.user_byte);
        nameEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                int num = 0;
                try {
                    num = s.toString().getBytes("GBK").length;// 中文算两个字符
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // An edit that goes over 15 bytes cuts the text back to what precedes the change
                // position, dropping any text after it as well. For example, 14 ASCII bytes plus
                // one typed Chinese character make 16, so the 14 are restored. The setText call
                // fires this watcher again, but the shorter text passes.
                if (num > 15) {
                    nameEdit.setText(s.toString().substring(0, start));
                    nameEdit.setSelection(nameEdit.length());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        topView.setRightTextViewText(getResources().getString(R.string.complete));

        // Closes on ACTION_UP; returning true consumes the gesture so that the up event arrives
        // here.
        topView.getLeftlayout().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    finish();
                }
                return true;
            }
        });

        topView.getRightTextView().setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onSingleClick(View v) {
                // Only a name the validator accepts is sent to the device; the screen then closes.
                // Otherwise the screen stays open with the current text.
                if (NicknameValidator.isValidNickname(UserImformationActivity.this, nameEdit.getText().toString())) {
                    SunnyService.getInstance().sendText(nameEdit.getText().toString());
                    finish();
                } else {
                    ToastUtils.showToast(getString(R.string.device_name_regular));
                }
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
