/*
 * Runs the map screen: it wires the location, zoom, team, offline-map, SOS, altitude and trace
 * buttons to one CustomOpenStreetMapView and to the SunnyService singleton. When the view is
 * created, the map is handed to the service, and this fragment becomes the recorder's listener so
 * each incoming MapPoint becomes a marker through onBeanReceived. Recording state lives in
 * SunnyService.running, not in the fragment. The trace buttons set and clear it, and it decides
 * whether the offline-map popup may open and whether the GPS-signal receiver is unregistered. The
 * compass and the connectivity receiver follow onResume and onPause, while the local GPS-signal
 * receiver follows recording.
 */
package com.talmevan.xbird.control.devices;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.talmevan.xbird.R;
import com.talmevan.xbird.app.base.BaseFragment;
import com.talmevan.xbird.app.base.DebouncedClickListener;
import com.talmevan.xbird.app.util.AnalyticsHelper;
import com.talmevan.xbird.app.util.DensityUtil;
import com.talmevan.xbird.app.util.DialogUtils;
import com.talmevan.xbird.app.util.ToastUtils;
import com.talmevan.xbird.app.widget.AltitudePopup;
import com.talmevan.xbird.app.widget.OfflineMapPopup;
import com.talmevan.xbird.app.widget.OrientationSensorListener;
import com.talmevan.xbird.control.activity.HomeActivity;
import com.talmevan.xbird.control.activity.TeamMemberActivity;
import com.talmevan.xbird.control.listener.NetworkStateListener;
import com.talmevan.xbird.control.listener.TaskCallback;
import com.talmevan.xbird.control.receiver.NetBroadcastReceiver;
import com.talmevan.xbird.control.service.SunnyService;
import com.talmevan.xbird.mode.ble.MessageHandler;
import com.talmevan.xbird.mode.bean.CacheTrace;
import com.talmevan.xbird.mode.bean.MapPoint;
import com.talmevan.xbird.osm.CustomOpenStreetMapView;
import com.talmevan.xbird.osm.TraceOverlay;

public class MapFragment
    extends BaseFragment implements NetworkStateListener, MessageHandler.ItemListener {

    /**
     * Assigned only in registerGpsReceiver, so it is null until a recording has been started or
     * restored by updateRecordingView.
     */
    private LocalBroadcastManager localBroadcastManager;

    /**
     * Set only when the host is a HomeActivity; popups, dialogs, animations, receivers and
     * analytics all use it as their Context.
     */
    private HomeActivity homeActivity;

    private CustomOpenStreetMapView mapView;

    /**
     * Created lazily by the first showTrace and reused after that; each showTrace clears the
     * previous trace before drawing the new one.
     */
    private TraceOverlay trackOverlay;

    /**
     * Created on the first onResume and kept across pauses. releaseCompass drops it in
     * onDestroyView, so a later view gets a sensor bound to its own compassIcon.
     */
    private OrientationSensorListener compassSensor;

    /**
     * Non-null only while a popup instance exists; both the toggle and the dismiss listener reset
     * it, so every new opening reads the current GPS altitude.
     */
    private AltitudePopup altitudePopup;

    private ImageView locationIcon, teamIcon, sosIcon, offlineMapIcon, zoomIcon, reduceIcon,
        tracePauseIcon, tracePlayIcon, traceStopIcon, compassIcon, altitudeIcon;

    private OfflineMapPopup offlineMapPopup;

    /**
     * Dimming view, made visible when the offline-map popup opens and hidden again by that popup's
     * dismiss listener.
     */
    private View popupBackground;

    /**
     * Holds the play and stop buttons; it is shown in place of tracePauseIcon while a recording is
     * running.
     */
    private LinearLayout traceLayout;

    /**
     * Set true when recording starts or resumes and false when it is paused or ended.
     */
    private boolean paused;

    /**
     * Toggled by the SOS icon and mirrored to the icon's selected state, the map's sensor flag and
     * the service.
     */
    private boolean sosEnabled;

    /**
     * A new receiver is created on every onResume and unregistered in onPause.
     */
    private NetBroadcastReceiver netReceiver;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HomeActivity) {
            homeActivity = (HomeActivity) context;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        initViews(view, savedInstanceState);

        // The service singleton keeps a reference to this map; each new view replaces the previous
        // one.
        SunnyService.getInstance().setMapView(mapView);

        // One popup is built per view. Its dismiss listener hides popupBackground, so the dimming
        // clears however the popup is closed.
        offlineMapPopup = new OfflineMapPopup(homeActivity);
        offlineMapPopup.setMapView(mapView);
        offlineMapPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                popupBackground.setVisibility(View.GONE);
            }
        });

        return view;
    }

    private void initViews(View view, Bundle savedInstanceState) {
        mapView = (CustomOpenStreetMapView) view.findViewById(R.id.osmapView);

        locationIcon = (ImageView) view.findViewById(R.id.location_icon);
        teamIcon = (ImageView) view.findViewById(R.id.team_icon);
        offlineMapIcon = (ImageView) view.findViewById(R.id.offline_map_icon);
        compassIcon = (ImageView) view.findViewById(R.id.compass_icon);
        zoomIcon = (ImageView) view.findViewById(R.id.zoom);
        reduceIcon = (ImageView) view.findViewById(R.id.reduce);
        sosIcon = (ImageView) view.findViewById(R.id.sos_icon);
        altitudeIcon = (ImageView) view.findViewById(R.id.altitude_icon);

        tracePauseIcon = (ImageView) view.findViewById(R.id.trace_pause);
        tracePlayIcon = (ImageView) view.findViewById(R.id.trace_play);
        traceStopIcon = (ImageView) view.findViewById(R.id.trace_stop);
        traceLayout = (LinearLayout) view.findViewById(R.id.trace_layout);
        popupBackground = view.findViewById(R.id.popupwindow_bg);

        locationIcon.setOnClickListener(clickListener);
        teamIcon.setOnClickListener(clickListener);
        offlineMapIcon.setOnClickListener(clickListener);
        zoomIcon.setOnClickListener(clickListener);
        reduceIcon.setOnClickListener(clickListener);
        tracePauseIcon.setOnClickListener(clickListener);
        tracePlayIcon.setOnClickListener(clickListener);
        traceStopIcon.setOnClickListener(clickListener);
        sosIcon.setOnClickListener(clickListener);
        altitudeIcon.setOnClickListener(clickListener);
        // The recorder may be null. When it exists, this fragment becomes its ItemListener, which
        // routes each recorded MapPoint to onBeanReceived.
        if (SunnyService.getInstance().recorder != null) {
            SunnyService.getInstance().recorder.setListener(this);
        }
        // Must run after the trace views have been found above, because it changes their
        // visibility.
        updateRecordingView();
    }

    // Restores the trace controls when a recording is already running
    private void updateRecordingView() {
        if (SunnyService.getInstance().running) {
            tracePauseIcon.setVisibility(View.GONE);
            traceLayout.setVisibility(View.VISIBLE);
            // A recreated view must register the GPS-signal receiver again and put the map back
            // into record mode to match the running service.
            registerGpsReceiver();
            paused = true;
            mapView.setRecord(true);
        } else {
            traceLayout.setVisibility(View.GONE);
            tracePauseIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reuses an existing sensor instead of creating a second one, and hands it to the map on every
     * resume.
     */
    private void startCompass() {
        if (compassSensor == null) {
            compassSensor = new OrientationSensorListener(homeActivity, compassIcon);
            compassSensor.start();
        } else {
            compassSensor.start();
        }
        mapView.setSensorListener(compassSensor);
    }

    private void stopCompass() {
        if (compassSensor != null) {
            compassSensor.stop();
        }
    }

    /**
     * Does nothing before the view exists. Otherwise it replaces whatever trace was shown with the
     * given one.
     */
    public void showTrace(CacheTrace trace) {
        if (mapView != null) {
            if (trackOverlay == null) {
                trackOverlay = new TraceOverlay(homeActivity, mapView);
            }
            trackOverlay.clearTrace();
            trackOverlay.showTrace(trace);
        }
    }

    /**
     * Clears the service's records even when there is no map view; markers are removed only when
     * the map exists.
     */
    public void resetMap() {
        SunnyService.getInstance().clearRecords();

        if (mapView != null) {
            mapView.clearMarkers();
        }
    }

    /**
     * Drops the reference without calling stop; onPause has already stopped the sensor, because it
     * always runs before onDestroyView.
     */
    public void releaseCompass() {
        if (compassSensor != null) {
            compassSensor = null;
        }
    }

    /**
     * Dispatches on the clicked view's id; every button registered in initViews has a case here.
     */
    DebouncedClickListener clickListener = new DebouncedClickListener() {

        @Override
        public void onSingleClick(View view) {
            switch (view.getId()) {
            case R.id.location_icon:
                mapView.centerOnLocation();
                break;
            case R.id.team_icon:
                navigateTo(TeamMemberActivity.class);
                break;
            case R.id.offline_map_icon:
                // Changing the offline map is refused while a recording runs, and a toast explains
                // why.
                if (SunnyService.getInstance().running) {
                    ToastUtils.showToast(getString(R.string.stop_cut_map_type));
                } else {
                    int[] location = new int[2];
                    view.getLocationInWindow(location);
                    offlineMapPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
                    popupBackground.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.zoom:
                mapView.zoomIn();
                break;
            case R.id.reduce:
                mapView.zoomOut();
                break;
            case R.id.sos_icon:
                // Flips the flag; for example false becomes true, which selects the icon, enables
                // the map sensor and sends true to the service.
                if (sosEnabled) {
                    sosEnabled = false;
                } else {
                    sosEnabled = true;
                }
                sosIcon.setSelected(sosEnabled);
                mapView.setSensorEnabled(sosEnabled);
                SunnyService.getInstance().setSos(sosEnabled);
                break;
            case R.id.altitude_icon:
                // Toggle trace: the first tap creates a popup with the current GPS altitude and
                // shows it at the top with a 72 offset converted by DensityUtil.dp2px. A second
                // tap while it shows dismisses it and nulls the field. A dismissal from elsewhere
                // also nulls it through the listener, so the next tap builds a fresh popup.
                if (altitudePopup == null) {
                    altitudePopup = new AltitudePopup(homeActivity, mapView.getGpsAltitude());
                    altitudePopup.setOnDismissListener(new PopupWindow.OnDismissListener() {

                        @Override
                        public void onDismiss() {
                            altitudePopup = null;
                        }
                    });
                }
                if (altitudePopup.isShowing()) {
                    altitudePopup.dismiss();
                    altitudePopup = null;
                } else {
                    altitudePopup.showAtLocation(view, Gravity.TOP, 0, DensityUtil.dp2px(homeActivity, 72));
                }
                break;
            // Starts a recording. The controls animate in, the GPS-signal receiver is registered,
            // GPS listening and the progress indicator start, the map enters record mode, and the
            // service is marked running last.
            case R.id.trace_pause:
                showTraceControls();
                registerGpsReceiver();
                SunnyService.getInstance().startGpsListening();
                SunnyService.getInstance().showProgress();
                paused = true;
                mapView.setRecord(true);
                SunnyService.getInstance().running = true;
                break;
            // A selected play icon means paused. For example, while recording the icon is
            // unselected; a tap selects it, sets paused to false, shows the pause toast and calls
            // setRecord(false). The next tap reverses each step and calls setRecord(true).
            case R.id.trace_play:
                if (tracePlayIcon.isSelected()) {
                    paused = true;
                    tracePlayIcon.setSelected(false);
                    ToastUtils.showToast(homeActivity.getString(R.string.start_record_trace));
                } else {
                    paused = false;
                    tracePlayIcon.setSelected(true);
                    ToastUtils.showToast(homeActivity.getString(R.string.pause_record_trace));
                }
                mapView.setRecord(!tracePlayIcon.isSelected());
                break;
            // The dialog decides how the recording ends. unregisterGpsReceiver and
            // stopGpsListening are called right after showMessageDialog returns, and
            // unregisterGpsReceiver acts only while running is still true.
            case R.id.trace_stop:
                confirmSaveTrace();
                unregisterGpsReceiver();
                SunnyService.getInstance().stopGpsListening();
                break;
            }
        }
    };

    /**
     * Starts the compass and the connectivity receiver, which onPause stops again, so each is
     * active only while the fragment is resumed.
     */
    @Override
    public void onResume() {
        super.onResume();
        startCompass();
        registerNetReceiver();
        AnalyticsHelper.onPageStart(homeActivity);
    }

    @Override
    public void onPause() {
        super.onPause();
        stopCompass();
        unregisterNetReceiver();
        AnalyticsHelper.onPageEnd(homeActivity);
    }

    /**
     * Detaching from the recorder and dropping the compass keep the service and sensor from
     * holding on to this view's widgets.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        releaseCompass();
        // The service outlives this view, so it stops handing points to its map.
        if (SunnyService.getInstance().recorder != null) {
            SunnyService.getInstance().recorder.setListener(null);
        }
        unregisterGpsReceiver();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Both callbacks hide the controls and clear running. They differ in the flag passed to
     * setStopRecord; both hide the progress. onFailure leaves the recording state
     * untouched.
     */
    private void confirmSaveTrace() {
        DialogUtils.showMessageDialog(homeActivity, getResources().getString(R.string.is_save_exercise_trace), new TaskCallback() {

            @Override
            public void onStart() {
                hideTraceControls();
                paused = false;
                tracePlayIcon.setSelected(false);
                // onStart and onSuccess run the same steps except for this flag, which is true
                // here and false in onSuccess.
                mapView.setStopRecord(true);
                SunnyService.getInstance().running = false;
                SunnyService.getInstance().hideProgress();
            }

            @Override
            public void onSuccess() {
                hideTraceControls();
                paused = false;
                tracePlayIcon.setSelected(false);
                mapView.setStopRecord(false);
                SunnyService.getInstance().running = false;
                SunnyService.getInstance().hideProgress();
            }

            @Override
            public void onFailure() {

            }
        });
    }

    /**
     * Fades the pause icon out. When the fade ends, it swaps in traceLayout and slides the play
     * and stop icons in from opposite sides. The listener is attached after startAnimation but
     * before the end callback can fire.
     */
    private void showTraceControls() {
        AlphaAnimation animation = (AlphaAnimation) AnimationUtils.loadAnimation(homeActivity, R.anim.alpaha_out);
        tracePauseIcon.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                tracePauseIcon.clearAnimation();
                animation.cancel();
                tracePauseIcon.setVisibility(View.GONE);
                traceLayout.setVisibility(View.VISIBLE);
                AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(homeActivity, R.anim.translate_left_in);
                tracePlayIcon.startAnimation(animationSet);
                AnimationSet animationSet2 = (AnimationSet) AnimationUtils.loadAnimation(homeActivity, R.anim.translate_right_in);
                traceStopIcon.startAnimation(animationSet2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Reverse of showTraceControls. Only the stop icon's animation has a listener, so the swap
     * back to the pause icon happens when that slide ends.
     */
    private void hideTraceControls() {
        AnimationSet animationSet = (AnimationSet) AnimationUtils.loadAnimation(homeActivity, R.anim.translate_left_out);
        tracePlayIcon.startAnimation(animationSet);
        AnimationSet animationSet2 = (AnimationSet) AnimationUtils.loadAnimation(homeActivity, R.anim.translate_right_out);
        traceStopIcon.startAnimation(animationSet2);
        animationSet2.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                traceStopIcon.clearAnimation();
                animation.cancel();
                traceLayout.setVisibility(View.GONE);
                tracePauseIcon.setVisibility(View.VISIBLE);
                AlphaAnimation alpahAnimation = (AlphaAnimation) AnimationUtils.loadAnimation(homeActivity, R.anim.alpaha_in);
                tracePauseIcon.startAnimation(alpahAnimation);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Each "action_gps_statellite" broadcast opens a new weak-signal dialog; the intent's action
     * must be non-null for the comparison.
     */
    BroadcastReceiver gpsReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("action_gps_statellite")) {
                showWeakSignalWarning();
            }
        }
    };

    /**
     * Listens through LocalBroadcastManager, so only broadcasts sent inside this app reach
     * gpsReceiver.
     */
    private void registerGpsReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action_gps_statellite");
        localBroadcastManager = LocalBroadcastManager.getInstance(homeActivity);
        localBroadcastManager.registerReceiver(gpsReceiver, intentFilter);
    }

    /**
     * Acts only while SunnyService.running is true; otherwise the receiver stays registered.
     */
    private void unregisterGpsReceiver() {
        if (gpsReceiver != null && SunnyService.getInstance().running) {
            localBroadcastManager.unregisterReceiver(gpsReceiver);
        }
    }

    /**
     * All three callbacks are empty, so the dialog only informs and closing it triggers nothing.
     */
    private void showWeakSignalWarning() {
        DialogUtils.showAlertDialog(homeActivity, homeActivity.getResources().getString(R.string.warm_prompt),
            homeActivity.getResources().getString(R.string.weak_satellite_signal), homeActivity.getResources().getString(R.string.i_know), new TaskCallback() {

                @Override
                public void onStart() {

                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {

                }
            });
    }

    /**
     * Registers for the system connectivity broadcast on the activity; the listener is set right
     * after, so changes reach onNetworkChanged.
     */
    private void registerNetReceiver() {
        netReceiver = new NetBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        homeActivity.registerReceiver(netReceiver, filter);
        netReceiver.setListener(this);
    }

    private void unregisterNetReceiver() {
        if (netReceiver != null) {
            homeActivity.unregisterReceiver(netReceiver);
        }
    }

    /**
     * Passes the network type reported by NetBroadcastReceiver straight to the map.
     */
    @Override
    public void onNetworkChanged(int netType) {
        mapView.setNetType(netType);
    }

    /**
     * Called by the recorder for each point; the point is dropped when no map view exists.
     */
    @Override
    public void onBeanReceived(MapPoint bean) {
        if (mapView != null) {
            mapView.addMarker(bean);
        }
    }
}
