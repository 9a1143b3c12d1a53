/*
 * Runs the Map tab of the home screen through the system services that Robolectric simulates.
 * These cover GPS fixes for centring and altitude, sensor events for the compass, connectivity
 * broadcasts and a local archive for the tile source, and the map-type popup. They also include
 * recording a trace, which is saved to the trace database. Each test first calls openMap, which
 * sets the shared home field that map() reads. Fixes come through Host.fix, which also moves the
 * clock forward by one second. This is why walk gives points one second apart and why the
 * recordings have a duration.
 */
package com.talmevan.xbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.talmevan.xbird.app.database.trace.TraceDao;
import com.talmevan.xbird.app.storage.TilePaths;
import com.talmevan.xbird.app.util.PreferenceHelper;
import com.talmevan.xbird.control.activity.GoogleMapDownloadListActivity;
import com.talmevan.xbird.control.activity.HomeActivity;
import com.talmevan.xbird.mode.bean.CacheTrace;
import com.talmevan.xbird.osm.CustomOpenStreetMapView;

import org.junit.Test;
import org.osmdroid.tileprovider.modules.OfflineTileProvider;
import org.osmdroid.tileprovider.modules.SqliteArchiveTileWriter;
import org.osmdroid.tileprovider.MapTile;
import org.osmdroid.tileprovider.MapTileProviderBase;
import org.osmdroid.util.GeoPoint;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

/** The Map tab: position, zoom, compass, altitude, tile sources, map types and recording a trace. */
public class MapTest extends Host {

    private HomeActivity home;

    private CustomOpenStreetMapView map() {
        return home.findViewById(R.id.osmapView);
    }

    private void openMap() {
        home = launch(HomeActivity.class);
    }

    @Test
    public void locationButtonCentresOnTheLastFixAndZoomButtonsZoom() {
        openMap();
        fix(48.1, 11.5, 500);
        // Moving the centre away from the fix first proves that it is the location button that
        // brings the map back to 48.1, 11.5.
        map().getController().setCenter(new GeoPoint(0, 0));
        click(home.findViewById(R.id.location_icon));
        assertEquals(48.1, map().getMapCenter().getLatitude(), 1e-9);
        assertEquals(11.5, map().getMapCenter().getLongitude(), 1e-9);

        // The zoom button goes up one level, to 17, and toasts the new level. The reduce button
        // goes down one level.
        click(home.findViewById(R.id.zoom));
        assertEquals(17, map().getZoomLevel());
        assertEquals("17 level", ShadowToast.getTextOfLatestToast());
        click(home.findViewById(R.id.reduce));
        assertEquals(16, map().getZoomLevel());
    }

    @Test
    public void compassTurnsTheIconAndAltitudePopupShowsTheFixAltitude() {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        // The compass needs both sensors registered before the home screen opens, because it
        // registers its listeners as it starts.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        Sensor magnetometer = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accelerometer);
        shadowOf(sensors).addSensor(magnetometer);
        openMap();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{0f, 0f, 9.81f}).build());
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(magnetometer).setValues(new float[]{20f, 0f, -40f}).build());
        assertEquals(450f, home.findViewById(R.id.compass_icon).getRotation(), 1f);

        fix(48.1, 11.5, 123.456);
        click(home.findViewById(R.id.altitude_icon));
        TextView banner = (TextView) shadowOf(app).getLatestPopupWindow().getContentView();
        // The popup shows the last fix's altitude to two decimals, so 123.456 appears as 123.46.
        assertEquals(" Current altitude: 123.46m", banner.getText().toString());
    }

    @Test
    public void networkComingBackRefreshesTheTileSource() {
        openMap();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        MapTileProviderBase before = map().getTileProvider();
        // Losing the network leaves the same provider in place. Only the connected broadcast that
        // follows makes the map build a new one.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals(before, map().getTileProvider());
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNotSame(before, map().getTileProvider());
    }

    /** No network, and an archive in the tile folder that holds one tile of a source. */
    private void offlineWithAnArchiveOf(String source) {
        File folder = new File(TilePaths.getTileDir(0));
        folder.mkdirs();
        // Writes a single tile, at zoom 1 and x 0, y 1, under the given source name into
        // home.sqlite in tile folder 0. onDetach closes the writer, so the archive is complete
        // before the map reads it.
        SqliteArchiveTileWriter archive = new SqliteArchiveTileWriter(new File(folder, "home.sqlite").getPath());
        archive.put(source, new MapTile(1, 0, 1), new byte[]{1});
        archive.onDetach();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    @Test
    public void withoutNetworkTheMapUsesTheArchivesInTheTileFolder() {
        offlineWithAnArchiveOf("Google-Roads");
        openMap();
        assertTrue(map().getTileProvider() instanceof OfflineTileProvider);
    }

    @Test
    public void withoutNetworkAnArchiveOfAnUnknownSourceGivesTheOnlineSource() {
        offlineWithAnArchiveOf("Unknown-Source");
        openMap();
        // No source in the archive is known, so the map stays on the online Google-Roads source
        // even without a network.
        assertEquals("Google-Roads", map().getTileProvider().getTileSource().name());
    }

    @Test
    public void mapTypePickIsKeptAndEnterOpensTheOfflineList() {
        openMap();
        click(home.findViewById(R.id.offline_map_icon));
        GridView types = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.offline_map_gridview);
        // The third cell, index 2, is the pick. It is saved as map_type 2 in the google_map_code
        // preferences and switches the source to Google-Terrain.
        shadowOf(types).performItemClick(2);
        idle();
        assertEquals(2, PreferenceHelper.getInstance(app, "google_map_code").getInt("map_type", 0));
        assertEquals("Google-Terrain", map().getTileProvider().getTileSource().name());

        // A new home screen reads the saved type and so starts on Google-Terrain. Then enter opens
        // the download list, with the type as its extra.
        home = launch(HomeActivity.class);
        assertEquals("Google-Terrain", map().getTileProvider().getTileSource().name());
        click(home.findViewById(R.id.offline_map_icon));
        click(shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.enter_tx));
        assertEquals(2, follow(GoogleMapDownloadListActivity.class).getIntent().getIntExtra("type", 0));
    }

    private void startRecording() {
        // The wait of 1000 ms after the click moves the clock on, so the first fix of the walk
        // comes after recording has started.
        click(home.findViewById(R.id.trace_pause));
        idleFor(1000);
    }

    private void walk(int fixes, double fromLatitude) {
        for (int n = 0; n < fixes; n++) {
            // Each fix lies 0.0001° of latitude north of the last, about 11.1 m, and one metre
            // higher.
            fix(fromLatitude + n * 0.0001, 11.5, 500 + n);
        }
    }

    private void stop(int button) {
        click(home.findViewById(R.id.trace_stop));
        // The stop button opens a dialog. The given button, confirm or cancel, decides whether the
        // trace is saved.
        click(ShadowDialog.getLatestDialog().findViewById(button));
    }

    private List<CacheTrace> savedTraces() throws InterruptedException {
        // Saving runs off the main thread. This polls the ten newest traces for up to 2 s of real
        // time, idling each round, until one appears.
        for (int n = 0; n < 100 && new TraceDao(app).queryLatest(10, "date", false).isEmpty(); n++) {
            Thread.sleep(20);
            idle();
        }
        idle();
        return new TraceDao(app).queryLatest(10, "date", false);
    }

    @Test
    public void recordingPausedAndResumedIsSavedAsOneTrace() throws Exception {
        openMap();
        startRecording();
        assertEquals("XBird is recording your movement", shadowOf((android.app.NotificationManager)
                app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(110).extras.getString("android.text"));
        // The first 12 fixes run from 48.1000 to 48.1011. The next 12 fixes, after the resume, go
        // on from 48.1012. This gives one line of 24 points.
        walk(12, 48.1);
        click(home.findViewById(R.id.trace_play));
        assertEquals(home.getString(R.string.pause_record_trace), ShadowToast.getTextOfLatestToast());
        // These 5 fixes come while recording is paused, so they are not kept: the saved trace has
        // 12 + 12 points.
        walk(5, 48.2);
        click(home.findViewById(R.id.trace_play));
        assertEquals(home.getString(R.string.start_record_trace), ShadowToast.getTextOfLatestToast());
        walk(12, 48.1012);
        // Sleeps 1.1 s of real time. The assertion below then expects a duration of at least one
        // second, which the speed is divided by.
        Thread.sleep(1100);
        stop(R.id.confirm_tx);

        List<CacheTrace> traces = savedTraces();
        assertEquals(1, traces.size());
        CacheTrace trace = traces.get(0);
        assertEquals(24, trace.getPathLinePointsText().split(";").length);
        // 23 steps of 0.0001° come to about 23 × 11.1 m ≈ 256 m, which gives 0.26 km. The average
        // speed is then checked as 256 divided by the duration, to within 2.
        assertEquals("0.26", trace.getDistance());
        long seconds = Long.parseLong(trace.getDuration());
        assertTrue(seconds >= 1);
        assertEquals(256.0 / seconds, Double.parseDouble(trace.getAverageSpeed()), 2.0);
        // Once the trace is saved, the recording notification, id 110, has been taken down.
        assertNull(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(110));
    }

    @Test
    public void shortRecordingGivesTheToastAndUnsavedRecordingIsDropped() throws Exception {
        openMap();
        startRecording();
        // A walk of 20 fixes counts as too short to record, and the app toasts instead of saving.
        // A later walk of 22 fixes is saved.
        walk(20, 48.1);
        stop(R.id.confirm_tx);
        Thread.sleep(200);
        idle();
        assertEquals(home.getString(R.string.not_record_trace), ShadowToast.getTextOfLatestToast());

        idleFor(1000);
        startRecording();
        walk(25, 48.1);
        // Cancel throws the recording away: nothing is saved, and the notification is removed.
        stop(R.id.cancel_tx);
        Thread.sleep(200);
        idle();
        assertTrue(new TraceDao(app).queryLatest(10, "date", false).isEmpty());
        assertNull(shadowOf((android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(110));

        // Moving the clock a second before each new recording keeps its fixes after the previous
        // one.
        idleFor(1000);
        startRecording();
        walk(22, 48.3);
        stop(R.id.confirm_tx);
        assertEquals(22, savedTraces().get(0).getPathLinePointsText().split(";").length);
    }

    @Test
    public void weakSatelliteSignalWhileRecordingWarnsOnce() {
        openMap();
        startRecording();
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // A single GPS satellite with a signal value of 20 and used in the fix. The app treats
        // this as weak while recording.
        GnssStatus weak = new GnssStatus.Builder()
                .addSatellite(GnssStatus.CONSTELLATION_GPS, 1, 20f, 10f, 10f, false, false, true, false, 0f, false, 0f)
                .build();
        shadowOf(locations).simulateGnssStatus(weak);
        idle();
        android.app.Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals(home.getString(R.string.weak_satellite_signal),
                ((TextView) warning.findViewById(R.id.content_tx)).getText().toString());
        // The same weak status a second time opens no new dialog, so the latest dialog stays the
        // first warning.
        shadowOf(locations).simulateGnssStatus(weak);
        idle();
        assertEquals(warning, ShadowDialog.getLatestDialog());
    }

    @Test
    public void aDestroyedServiceNoLongerHearsTheSatellites() {
        openMap();
        startRecording();
        // After the service's onDestroy, a satellite status sent through the location manager no
        // longer reaches it, and no dialog appears.
        service.onDestroy();
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateGnssStatus(new GnssStatus.Builder().build());
        idle();
        assertEquals(null, ShadowDialog.getLatestDialog());
    }
}
