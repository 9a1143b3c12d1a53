/*
 * Bottom popup for picking a tone code and a channel. A LoopView is filled from the tone_code
 * string array, and its change callback tracks the shown code and index. Tapping either channel
 * button marks it selected and reports channel 1 (receiver) or 2 (send) with the tracked code and
 * index. Then the popup dismisses.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ToneCodePopup extends PopupWindow {

    private final OnToneCodeSelectedListener listener;
    private ArrayList<String> toneCodes;
    private ArrayList<View> buttons = new ArrayList<>();
    private String[] codes = null;
    /**
     * Only the loop listener changes selectedIndex and selectedCode. It reports the shown code as
     * soon as it is set, and again on every scroll.
     */
    private int selectedIndex = 0;
    private String selectedCode = "";
    private View contentView;
    private BaseTextView receiverButton, sendButton;
    private LoopView loopView;

    /**
     * One debounced listener serves both buttons and tells them apart by view id. It holds
     * `listener` from the outer class, so a null listener still lets the click select and dismiss.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {
        @Override
        public void onSingleClick(View v) {
            selectButton(v);
            int id = v.getId();
            if (id == R.id.receiver_tone_code_channel) {
                if (listener != null) {
                    listener.onToneCodeSelected(1, selectedCode, selectedIndex);
                }
            } else if (id == R.id.send_tone_code_channel) {
                if (listener != null) {
                    listener.onToneCodeSelected(2, selectedCode, selectedIndex);
                }
            }
            // Dismiss runs after any click, whichever branch ran.
            dismiss();
        }
    };

    public ToneCodePopup(Context context, OnToneCodeSelectedListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
        setupPopup();
    }

    private void initViews(Context context) {
        // The layout is inflated with no parent, so the root's layout params are not applied.
        // setupPopup sets width and height instead.
        contentView = LayoutInflater.from(context).inflate(R.layout.tone_code_layout, null);
        receiverButton = contentView.findViewById(R.id.receiver_tone_code_channel);
        sendButton = contentView.findViewById(R.id.send_tone_code_channel);
        loopView = contentView.findViewById(R.id.loopView);
        buttons.add(receiverButton);
        buttons.add(sendButton);
        receiverButton.setOnClickListener(clickListener);
        sendButton.setOnClickListener(clickListener);
        codes = context.getResources().getStringArray(R.array.tone_code);
        List<String> strings = Arrays.asList(codes);
        // Arrays.asList returns a fixed-size view of the array. The copy is an ordinary ArrayList
        // that the loop callback indexes into.
        toneCodes = new ArrayList<>(strings);
        loopView.setDataList(toneCodes);
        loopView.setInitPosition(0);
        loopView.setLoopListener(new OnLoopChangeListener() {
            @Override
            public void onChanged(int index) {
                selectedIndex = index;
                selectedCode = toneCodes.get(index);
            }
        });
    }

    private void setupPopup() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // A focusable popup with a background drawable and outside touch enabled is dismissed by a
        // tap outside or by the back key. The drawable is fully transparent, so nothing shows
        // behind the content.
        setFocusable(true);
        setAnimationStyle(R.style.popupwindowTranslationBottomStyle);
        setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOutsideTouchable(true);
    }

    /**
     * Selection state stays on the button after dismiss. The same popup shown again keeps its last
     * pick highlighted.
     */
    private void selectButton(View selectedView) {
        // 重置所有按钮状态
        for (View button : buttons) {
            button.setSelected(false);
        }

        // 设置当前按钮为选中状态
        selectedView.setSelected(true);
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        super.setOnDismissListener(onDismissListener);
    }

    /**
     * 监听接口
     */
    public interface OnToneCodeSelectedListener {
        void onToneCodeSelected(int channel, String code, int index);
    }
}
