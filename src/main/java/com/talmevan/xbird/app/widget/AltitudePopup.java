/*
 * Shows a full-width green strip that reads the current altitude in metres, slides in with a
 * left-translation animation and closes itself five seconds after being shown. The constructor
 * builds the text view first and then applies the window settings. showAtLocation is where the
 * delayed dismissal is scheduled, on the handler created with the popup.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmevan.xbird.R;

public class AltitudePopup extends PopupWindow {

    private Context context;
    /**
     * Bound to the looper of the thread that builds the popup, so the delayed dismiss runs on that
     * same thread.
     */
    Handler handler = new Handler();

    public AltitudePopup(Context context, double altitude) {
        super(context);
        this.context = context;
        initView(context, altitude);
        initWindow();
    }

    private void initView(Context context, double altitude) {
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        TextView textView = new TextView(context);
        // The label is a leading space, the localized prefix, then the double as Java prints it
        // with no rounding, then "m"; for example, 12.5 gives " <prefix>12.5m".
        textView.setText(" " + context.getString(R.string.current_altitude) + altitude + "m");
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(16f);
        textView.setLayoutParams(layoutParams);
        setContentView(textView);
    }

    private void initWindow() {
        this.setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        this.setHeight(RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Not focusable, so key events keep going to the screen underneath while the reading is
        // shown.
        this.setFocusable(false);
        this.setAnimationStyle(R.style.popupwindowTranslationLeftStyle);
        ColorDrawable dw = new ColorDrawable(context.getResources().getColor(R.color.green));
        this.setBackgroundDrawable(dw);
        this.setOutsideTouchable(false);
        this.setOutsideTouchable(false);
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        // Hide the popup again after five seconds
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                dismiss();
            }
        }, 5000);
    }
}
