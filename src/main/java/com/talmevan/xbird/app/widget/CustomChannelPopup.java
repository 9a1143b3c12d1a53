/*
 * Bottom sheet for entering a custom frequency of the form 43X.YZDE followed by " MHZ". Three
 * wheels offer the digits 0–9 for hundreds, tens and ones, a fourth limits the decimal digit to 0,
 * 2, 5 or 7, and endText shows the trailing digit that goes with it. Each wheel listener copies
 * its current entry into a string field, and the decimal listener also rewrites endText. Confirm
 * concatenates those fields into the string sent to FrequencyConfirmListener. setFrequency does
 * the reverse, reading characters at fixed offsets of a string in that format to position the
 * wheels.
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
import java.util.Arrays;
import java.util.List;

public class CustomChannelPopup extends PopupWindow {

    private View contentView;
    private LoopView hundredsLoop, tensLoop, onesLoop, decimalLoop;
    private BaseTextView cancelButton, confirmButton, secondText, firstText, endText;
    private FrequencyConfirmListener listener;

    /**
     * Current wheel values. Each stays empty until its loop listener fires, so confirm joins only
     * what the listeners have reported.
     */
    private String first = "", hundreds = "", tens = "", ones = "", decimal = "";

    private String[] digits = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9"};
    /**
     * Only these four values are offered for the decimal digit; paired with endText, the last two
     * digits are always 00, 25, 50 or 75.
     */
    private String[] decimalDigits = new String[]{"0", "2", "5", "7"};
    private List<String> digitList, decimalList;

    public CustomChannelPopup(Context context, FrequencyConfirmListener listener) {
        super(context);
        this.listener = listener;
        initViews(context);
        initWindow();
    }

    private void initViews(Context context) {
        contentView = LayoutInflater.from(context).inflate(R.layout.cutsom_channel_setting_layout, null);
        cancelButton = (BaseTextView) contentView.findViewById(R.id.cancel);
        confirmButton = (BaseTextView) contentView.findViewById(R.id.confirm);
        firstText = (BaseTextView) contentView.findViewById(R.id.frist_tx);
        endText = (BaseTextView) contentView.findViewById(R.id.end_tx);
        secondText = (BaseTextView) contentView.findViewById(R.id.secord_tx);
        hundredsLoop = (LoopView) contentView.findViewById(R.id.loopView2);
        tensLoop = (LoopView) contentView.findViewById(R.id.loopView3);
        onesLoop = (LoopView) contentView.findViewById(R.id.loopView4);
        decimalLoop = (LoopView) contentView.findViewById(R.id.loopView5);
        cancelButton.setOnClickListener(clickListener);
        confirmButton.setOnClickListener(clickListener);
        // Each wheel receives its own ArrayList copy, while the listeners and setFrequency read
        // positions back from these two fixed-size lists.
        digitList = Arrays.asList(digits);
        decimalList = Arrays.asList(decimalDigits);
        hundredsLoop.setDataList(new ArrayList<>(digitList));
        hundredsLoop.setInitPosition(0);
        tensLoop.setDataList(new ArrayList<>(digitList));
        tensLoop.setInitPosition(0);
        onesLoop.setDataList(new ArrayList<>(digitList));
        onesLoop.setInitPosition(0);
        decimalLoop.setDataList(new ArrayList<>(decimalList));
        decimalLoop.setInitPosition(0);

        hundredsLoop.setLoopListener(new OnLoopChangeListener() {
            @Override
            public void onChanged(int position) {
                hundreds = digitList != null ? digitList.get(position) : null;
            }
        });
        tensLoop.setLoopListener(new OnLoopChangeListener() {
            @Override
            public void onChanged(int position) {
                tens = digitList != null ? digitList.get(position) : null;
            }
        });
        onesLoop.setLoopListener(new OnLoopChangeListener() {
            @Override
            public void onChanged(int position) {
                ones = digitList != null ? digitList.get(position) : null;
            }
        });
        decimalLoop.setLoopListener(new OnLoopChangeListener() {
            @Override
            public void onChanged(int position) {
                // Digits 0 and 5 are followed by 0, digits 2 and 7 by 5
                if (!decimalList.get(position).equals("0") && !decimalList.get(position).equals("5")) {
                    endText.setText("5");
                } else {
                    endText.setText("0");
                }
                // The stored decimal comes from the same position that chose endText, so the two
                // stay paired.
                decimal = decimalList != null ? decimalList.get(position) : null;
            }
        });
    }

    private void initWindow() {
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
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
                // Worked example: hundreds 3, tens 0, ones 5, decimal 2 and endText 5 give
                // "433.0525 MHZ"; the "43" prefix and the dot are fixed.
                String frequency = "43" + hundreds + "." + tens + ones + decimal + endText.getText().toString().trim() + " MHZ";
                if (listener != null) {
                    listener.onConfirm(frequency);
                }
            }
            dismiss();
        }
    };

    public interface FrequencyConfirmListener {
        void onConfirm(String frequency);
    }

    public void setFrequency(String frequencyValue) {
        if (TextUtils.isEmpty(frequencyValue)) return;
        // These offsets mirror the confirm string: index 2 is the hundreds digit, 3 the dot, 4 to
        // 6 tens, ones and decimal, and 7 the end digit. The input must be at least eight
        // characters long, or charAt throws.
        char hundredsValue = frequencyValue.charAt(2);
        char tensValue = frequencyValue.charAt(4);
        char onesValue = frequencyValue.charAt(5);
        char decimalValue = frequencyValue.charAt(6);
        char endNumber = frequencyValue.charAt(7);
        // No break here, because each of the three characters must be checked against all ten
        // entries; a character that is not a listed digit leaves its wheel unchanged.
        for (int i = 0; i < digitList.size(); i++) {
            if (digitList.get(i).equals(String.valueOf(hundredsValue))) {
                hundredsLoop.setInitPosition(i);
            }
            if (digitList.get(i).equals(String.valueOf(tensValue))) {
                tensLoop.setInitPosition(i);
            }
            if (digitList.get(i).equals(String.valueOf(onesValue))) {
                onesLoop.setInitPosition(i);
            }
        }
        // Stops at the first match; a decimal character outside 0, 2, 5 and 7 leaves the decimal
        // wheel unchanged.
        for (int i = 0; i < decimalList.size(); i++) {
            if (decimalList.get(i).equals(String.valueOf(decimalValue))) {
                decimalLoop.setInitPosition(i);
                break;
            }
        }
        // endText is copied straight from the input rather than derived from the decimal digit, as
        // the wheel listener would do it.
        endText.setText(String.valueOf(endNumber));
    }
}
