/*
 * A title bar built by inflating R.layout.top_view into this layout. Both constructors call
 * initViews, which caches the four child views that the setters and getters then use. The back
 * area calls onBackPressed on the hosting activity, so a screen that overrides it, as HomeActivity
 * does, gets its own back handling there.
 */
package com.talmevan.xbird.app.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmevan.xbird.R;

/**
 * Title bar: a back area on the left that closes the screen, the title, and a text and an image on
 * the right that stay hidden until they are given content.
 */
public class TopView extends RelativeLayout {

    private LinearLayout leftLayout;
    private TextView titleText;
    private TextView rightText;
    private ImageView rightImage;

    public TopView(Context context) {
        super(context);
        initViews(context);
    }

    public TopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(final Context context) {
        // Attaching to this view makes the inflated views its children, which the findViewById
        // calls below rely on.
        LayoutInflater.from(context).inflate(R.layout.top_view, this, true);
        leftLayout = findViewById(R.id.left_layout);
        titleText = findViewById(R.id.app_title);
        rightText = findViewById(R.id.txt_right);
        rightImage = findViewById(R.id.img_right);
        leftLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // If the bar was built with a context that is not itself an Activity, the tap does
                // nothing.
                if (context instanceof Activity) {
                    ((Activity) context).onBackPressed();
                }
            }
        });
    }

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public TextView getAppTitle() {
        return titleText;
    }

    public void setRightTextViewText(String text) {
        rightText.setText(text);
        // The view is shown only once text is set, and nothing in this class hides it again.
        rightText.setVisibility(VISIBLE);
    }

    public TextView getRightText() {
        return rightText;
    }

    public TextView getRightTextView() {
        return rightText;
    }

    public void setRightImageDrawable(int drawableId) {
        rightImage.setImageResource(drawableId);
        rightImage.setVisibility(VISIBLE);
    }

    public ImageView getRightImg() {
        return rightImage;
    }

    public LinearLayout getLeftlayout() {
        return leftLayout;
    }
}
