/*
 * Bottom sheet that shows a device name and MAC address with caller-labelled confirm and cancel
 * buttons. A confirm tap calls StatusCallback.onStart, and either button closes the sheet. The
 * constructor stores the texts before initViews writes them into the inflated layout, then
 * initWindow applies the shared bottom-sheet settings.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.control.listener.StatusCallback;

public class DeviceEditPopup extends PopupWindow {

    private String name, mac, confirmLabel, cancelLabel;
    private View contentView;
    private BaseTextView nameText, macText, cancelButton, confirmButton;
    private StatusCallback listener;

    public DeviceEditPopup(Context context, String name, String mac, String confirmLabel,
                           String cancelLabel, StatusCallback listener) {
        super(context);
        // All fields are assigned before initViews, because it reads name, mac and both labels to
        // fill the views.
        this.listener = listener;
        this.name = name;
        this.mac = mac;
        this.confirmLabel = confirmLabel;
        this.cancelLabel = cancelLabel;
        initViews(context);
        initWindow();
    }


    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.pupopwindow_device_connect_edit, null);
        nameText = (BaseTextView) contentView.findViewById(R.id.device_name_tx);
        macText = (BaseTextView) contentView.findViewById(R.id.device_mac_tx);
        cancelButton = (BaseTextView) contentView.findViewById(R.id.cancel_tx);
        confirmButton = (BaseTextView) contentView.findViewById(R.id.confirm_tx);

        nameText.setText(name);
        macText.setText(mac);
        // Button captions come from the caller, so the same layout serves different confirm and
        // cancel wording.
        cancelButton.setText(cancelLabel);
        confirmButton.setText(confirmLabel);

        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
    }

    private void initWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a transparent drawable, so the back key or a tap
        // outside closes the sheet without calling onStart.
        setFocusable(true);
        setAnimationStyle(R.style.popupwindowTranslationBottomStyle);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }

    /**
     * Shared by both buttons and told apart by view id. Cancel falls straight through to dismiss,
     * confirm calls onStart first, and a null listener only skips the callback.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel_tx) {

            } else if (id == R.id.confirm_tx) {
                if (listener != null) {
                    listener.onStart();
                }
            }
            dismiss();
        }
    };
}
