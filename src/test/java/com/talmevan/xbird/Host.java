/*
 * Base class for every Robolectric test here. It gives each test a fresh process and acts on the
 * app the way the system would. Before each test it resets the app's and libraries' static fields,
 * grants permissions, turns GPS on, mounts storage with free space, and creates the service that
 * the application asked to start. After each test it tears down the activities it launched and
 * then the service. Helpers launch activities, step the main looper, click views, connect the
 * radio and feed GPS fixes. Tests share the app and service fields.
 */
package com.talmevan.xbird;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.clj.fastble.data.ScanResult;
import com.talmevan.xbird.app.storage.TilePaths;
import com.talmevan.xbird.control.service.SunnyService;
import com.talmevan.xbird.standin.Radio;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays Android's part for the tests and the launch: a fresh process (the app's static state
 * cleared), the permissions a user grants, the service the application started, and activities
 * launched as the system launches them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class Host {

    /**
     * The address that radio() gives its radio; the app's scan filter accepts it.
     */
    public static final String RADIO_ADDRESS = "00:0D:18:A1:B2:C3";

    protected BaseApplication app;
    protected SunnyService service;
    private ServiceController<SunnyService> serviceController;
    /**
     * Every controller that launch created, so that endProcess can destroy any activity a test
     * left open.
     */
    private final List<ActivityController<?>> activities = new ArrayList<>();

    @Before
    public void startProcess() throws Exception {
        // The statics must be cleared before the application and the service are read. Otherwise
        // singletons left by the previous test would leak into this one.
        clearStatics();
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_SETTINGS,
                Manifest.permission.CHANGE_CONFIGURATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers free space for the external tile folder; the offline-map code checks this.
        // OfflineMapTest lowers the figures to make a download wait.
        ShadowStatFs.registerStats(TilePaths.externalDir, 100000, 100000, 100000);
        // Uses the intent the application passed to startService. Only create runs on the service;
        // onStartCommand is never called here.
        serviceController = Robolectric.buildService(SunnyService.class, shadowOf(app).getNextStartedService()).create();
        service = serviceController.get();
    }

    @After
    public void endProcess() {
        for (ActivityController<?> controller : activities) {
            // An activity that a test already finished and destroyed is skipped; taking it through
            // pause, stop and destroy a second time would fail.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        serviceController.destroy();
        // Runs the work that the destroyed components posted, so that none of it spills into the
        // next test.
        idle();
    }

    /** Launches an activity as the system does and brings it to the front. */
    protected <T extends Activity> T launch(Class<T> type, Intent intent) {
        // setup takes the activity through create, start, resume and becoming visible. The idle
        // call then runs what it posted while doing so.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        activities.add(controller);
        idle();
        return controller.get();
    }

    protected <T extends Activity> T launch(Class<T> type) {
        return launch(type, new Intent(app, type));
    }

    /** Launches the activity that the app last started, which must be of the given type. */
    protected <T extends Activity> T follow(Class<T> type) {
        // Takes the next activity intent that the app started; each call uses it up. The
        // component's class name must match the expected type, or the test fails with the intent
        // it got.
        Intent intent = shadowOf(app).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            throw new AssertionError("expected " + type.getSimpleName() + " to be started, got " + intent);
        }
        return launch(type, intent);
    }

    protected static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long millis) {
        // Moves the looper's clock forward by the given time and runs each task that falls due,
        // including delayed posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    protected static void click(View view) {
        // performClick only queues some of the work. The idle call that follows runs it, so the
        // test sees the result.
        view.performClick();
        idle();
    }

    /** A radio in range whose address the app's scan filter accepts. */
    protected Radio radio() {
        return new Radio(RADIO_ADDRESS, "XBird-R1");
    }

    /** Connects the radio through the service, which asks its mode; the radio answers with it. */
    protected Radio connectRadio(int mode) {
        Radio radio = radio();
        // Connects as though the scan had found the radio, with a signal of -60. The first wait of
        // 600 ms lets the service send its mode request.
        service.connect(new ScanResult(radio.device, -60, null, 0L));
        idleFor(600);
        // The radio answers with a frame that carries the mode. The frames are then cleared, so a
        // test sees only what the app writes after connecting.
        radio.send("BA0B2C3" + mode + "BA");
        idleFor(600);
        radio.frames.clear();
        return radio;
    }

    /** A GPS fix, one second of device time after the one before. */
    protected void fix(double latitude, double longitude, double altitude) {
        // Moving the clock by 1000 ms first makes each fix one second after the previous one. The
        // time and elapsed-time fields are read from the clocks the looper just moved.
        idleFor(1000);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
    }

    /** The frames a radio received, once every pending write has run. */
    protected static List<String> written(Radio radio) {
        // Idling first lets writes still queued on the looper reach the radio before the list is
        // returned.
        idle();
        return radio.frames;
    }

    /**
     * Sets static fields back to null, false, 0 or a new Notifier, in the app and in the bundled
     * SDKs, and empties three static collections. In this way each test starts as though in a new
     * process.
     */
    private static void clearStatics() throws Exception {
        set("com.talmevan.xbird.app.util.PreferenceHelper", "instance", null);
        set("com.talmevan.xbird.osm.MapTileManager", "instance", null);
        set("com.talmevan.xbird.app.widget.RecordingNotifier", "instance", null);
        set("com.talmevan.xbird.app.util.DialogUtils", "upgrading", false);
        set("com.talmevan.xbird.control.devices.DevicesFragment", "connectedDevice", null);
        set("com.talmevan.xbird.mode.ble.FrameProtocol", "pendingData", null);
        set("com.talmevan.xbird.osm.OfflineMapManager", "notifier", new com.talmevan.xbird.control.listener.Notifier());
        set("com.talmevan.xbird.control.service.SunnyService", "instance", null);
        set("com.pgyersdk.prefs.SharedPrefs", "prefs", null);
        set("com.pgyersdk.update.UpdateChecker", "task", null);
        set("com.umeng.analytics.AnalyticsConfig", "channel", null);
        set("com.umeng.analytics.AnalyticsConfig", "verticalType", 0);
        com.talmevan.xbird.app.util.ActivityStack.activities.clear();
        com.umeng.analytics.InternalAgent.get().events.clear();
        com.pgyersdk.task.UpdateTask.latestVersion = null;
    }

    private static void set(String className, String field, Object value) throws Exception {
        // getDeclaredField finds private fields too, and setAccessible opens them to writing.
        // Passing null as the target works only because each field is static.
        Field f = Class.forName(className).getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, value);
    }
}
