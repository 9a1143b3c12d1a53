/*
 * Bottom sheet that lets the user pick one channel from a caller-supplied list on a scrolling
 * LoopView and reports the choice through ChannelSelectListener. The loop listener copies each
 * scrolled-to entry into selectedChannel. The confirm button hands that stored value to the
 * listener before the shared click handler dismisses the sheet. selectChannel can move the wheel
 * to a known channel after construction.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;

import java.util.ArrayList;

public class ChannelSettingPopup extends PopupWindow {

    private ArrayList<String> channels;
    private View contentView;
    private LoopView loopView;
    private BaseTextView cancelButton, confirmButton;
    private ChannelSelectListener listener;

    /**
     * Holds the last entry reported by the wheel. It stays the empty string until the loop
     * listener first fires, and that value is what confirm passes on.
     */
    private String selectedChannel = "";

    public ChannelSettingPopup(Context context, ArrayList<String> channels, ChannelSelectListener listener) {
        super(context);
        this.channels = channels;
        this.listener = listener;
        initViews(context);
        initWindow();
    }

    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.channel_setting_layout, null);
        cancelButton = (BaseTextView) contentView.findViewById(R.id.cancel);
        confirmButton = (BaseTextView) contentView.findViewById(R.id.confirm);
        loopView = (LoopView) contentView.findViewById(R.id.loopView);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        loopView.setDataList(channels);
        loopView.setInitPosition(0);
        loopView.setLoopListener(new OnLoopChangeListener() {
            @Override
            public void onChanged(int position) {
                // Maps the wheel position back to the same list the wheel was given, so the
                // position must lie within that list.
                selectedChannel = channels != null ? channels.get(position) : null;
            }
        });
    }

    private void initWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a transparent background drawable, so the back key
        // or a tap outside closes the sheet without calling the listener.
        setFocusable(true);
        setAnimationStyle(R.style.popupwindowTranslationBottomStyle);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);
    }

    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            int id = v.getId();
            if (id == R.id.cancel) {

            } else if (id == R.id.confirm) {
                if (listener != null) {
                    listener.onSelect(selectedChannel);
                }
            }
            // Runs for both buttons: cancel only closes, while confirm reports the stored channel
            // first and then closes.
            dismiss();
        }
    };


    public void selectChannel(String channel) {
        // Null or empty text returns before the search and leaves the wheel unchanged.
        if (TextUtils.isEmpty(channel)) return;
        // Linear search by equals: the first matching entry becomes the wheel's start position,
        // and an unknown channel leaves the wheel where it is.
        for (int i = 0; i < channels.size(); i++) {
            if (channels.get(i).equals(channel)) {
                loopView.setInitPosition(i);
                return;
            }
        }
    }

    public interface ChannelSelectListener {
        void onSelect(String channel);
    }
}
