/*
 * Shows the download control for one offline map tile: a play or pause button, a circular progress
 * bar or a text label, with only one visible at a time. setData stores the tile's bean and renders
 * its state. While the view is attached to a window it is registered as an overlay listener on
 * SunnyService, and each notification for the same tile name renders again. A click asks the
 * service to download when the stored bean's state is 1, 2 or 3.
 */
package com.talmevan.xbird.app.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseTextView;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.util.JsonUtils;
import com.talmevan.xbird.app.util.Logger;
import com.talmevan.xbird.control.listener.Notifier;
import com.talmevan.xbird.control.listener.Observer;
import com.talmevan.xbird.control.service.SunnyService;
import com.talmevan.xbird.osm.OfflineMapBean;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.osmdroid.util.BoundingBox;

public class OSMDownloadOfflineButtonsView extends FrameLayout implements Observer {
    private Context context;
    private ImageView playButton;
    private CircleProgressBarView progressBar;
    private BaseTextView waitText;
    private OfflineMapBean bean;
    private String label = "";
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public OSMDownloadOfflineButtonsView(Context context) {
        super(context);
        initView(context);
    }

    public OSMDownloadOfflineButtonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public OSMDownloadOfflineButtonsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // With attachToRoot true, the inflated children are added to this FrameLayout, and the
        // returned view is this layout itself.
        View view = LayoutInflater.from(context).inflate(R.layout.download_buttons_view_layout, this, true);
        waitText = view.findViewById(R.id.wait_tx);
        progressBar = view.findViewById(R.id.downloading_bar);
        playButton = findViewById(R.id.download_play);
        playButton.setVisibility(View.VISIBLE);
        // The debounced listener is set on this frame rather than on the button, so it covers the
        // whole control.
        setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onSingleClick(View v) {
                startDownload();
            }
        });
    }

    /**
     * Picks which child to show from the download state code. A null bean changes nothing, and any
     * code outside 0 to 6 falls to the default start icon.
     */
    private void updateState(OfflineMapBean bean) {
        if (bean != null) {
            Logger.errorWithTag("OSM", "bean.getDownloadState():" + bean.getDownloadState());
            switch (bean.getDownloadState()) {
                case 0:
                    // The date put into the label is today's, read at the moment the state is
                    // rendered.
                    waitText.setText(String.format(context.getResources().getString(R.string.downloaded_time), dateFormat.format(new Date(System.currentTimeMillis()))));
                    showOnly(waitText);
                    break;
                case 1:
                case 6:
                    progressBar.setProgress(bean.getProgress());
                    showOnly(progressBar);
                    break;
                case 2:
                case 3:
                    playButton.setImageResource(R.drawable.ic_download_pause);
                    showOnly(playButton);
                    break;
                case 4:
                case 5:
                    waitText.setText(context.getResources().getString(R.string.waiting));
                    showOnly(waitText);
                    break;
                default:
                    playButton.setImageResource(R.drawable.ic_download_start);
                    showOnly(playButton);
                    break;
            }
        }
    }

    /**
     * Hides every direct child of this frame and then shows the given one. If that view is already
     * visible it returns at once, so the other children keep their visibility. With no children
     * nothing changes.
     */
    private void showOnly(View view) {
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        int childCount = getChildCount();
        if (childCount > 0) {
            for (int i = 0; i < childCount; i++) {
                View childAt = getChildAt(i);
                childAt.setVisibility(View.GONE);
            }
            view.setVisibility(View.VISIBLE);
        }
    }

    public void setData(OfflineMapBean bean) {
        this.bean = bean;
        updateState(bean);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Logger.errorWithTag("OSM", "onDetachedFromWindow");
        if (context != null) {
            // Unregistering on detach and registering again on attach stop the shared service from
            // notifying a view that is off screen.
            SunnyService.getInstance().removeOverlayListener(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (context != null) {
            SunnyService.getInstance().addOverlayListener(this);
        }
    }

    private void startDownload() {
        if (bean != null) {
            // Clicks in any other state, or before setData, do nothing.
            switch (bean.getDownloadState()) {
                case 1:
                case 2:
                case 3:
                    // The box is parsed from its JSON text once and cached on the bean before the
                    // overlay item is added.
                    if (bean.getBox() == null) {
                        bean.setBox(JsonUtils.fromJson(bean.getBoxText(), BoundingBox.class));
                    }
                    SunnyService.getInstance().startDownload(bean);
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public void update(Notifier notifier, Object arg) {
        // The argument must be an OfflineMapBean or the cast throws, and a null one is ignored.
        OfflineMapBean data = (OfflineMapBean) arg;
        if (data != null && bean != null) {
            // The service notifies every registered view, so matching on tile name keeps each
            // control to its own tile. The notified bean is rendered but not stored, so clicks
            // still read the state of the bean given to setData.
            if (data.getTileName().equals(bean.getTileName())) {
                updateState(data);
            }
        }
    }
}
