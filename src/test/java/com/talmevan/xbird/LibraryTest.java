/*
 * Checks the bundled SDK calls the app depends on. These are the update check and its dialog, the
 * update SDK's preference cache, and the analytics agent's event forwarding and configuration
 * store. Host's reset of the SDKs' static fields means each test begins with empty caches and no
 * recorded events.
 */
package com.talmevan.xbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;

import com.pgyersdk.prefs.SharedPrefs;
import com.pgyersdk.task.UpdateTask;
import com.pgyersdk.update.UpdateChecker;
import com.talmevan.xbird.control.activity.TraceListActivity;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.ConfigStore;
import com.umeng.analytics.InternalAgent;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

/** The library calls the app keeps: the update check, the SDK's preferences and the analytics calls. */
public class LibraryTest extends Host {

    /**
     * The update check finishes off the main thread. This polls, for at most 100 rounds of 20 ms
     * each, about 2 s of real time, and idles the looper each round so that the dialog posted to
     * it gets shown. It returns null if no dialog appeared.
     */
    private AlertDialog awaitUpdateDialog() throws InterruptedException {
        for (int n = 0; n < 100 && ShadowAlertDialog.getLatestAlertDialog() == null; n++) {
            Thread.sleep(20);
            idle();
        }
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void updateCheckShowsItsResultAndResetDismissesIt() throws Exception {
        TraceListActivity screen = launch(TraceListActivity.class);
        UpdateChecker.check(screen);
        AlertDialog result = awaitUpdateDialog();
        assertEquals("No new version", org.robolectric.Shadows.shadowOf(result).getMessage().toString());
        // By the time the result dialog is shown, the checker no longer reports itself as running.
        assertFalse(UpdateChecker.isRunning());
        UpdateChecker.reset();
        assertFalse(result.isShowing());
    }

    @Test
    public void sdkPreferencesKeepValuesOnceLoaded() {
        // A value cached before the preferences are loaded is lost, so the first read gives the
        // empty string.
        SharedPrefs.putCached("channel", "lost");
        assertEquals("", SharedPrefs.get(app, "channel"));
        SharedPrefs.put(app, "channel", "beta");
        // Once put has loaded the preferences, a value passed to putCached is kept and can be read
        // back.
        SharedPrefs.putCached("build", "42");
        assertEquals("beta", SharedPrefs.get(app, "channel"));
        assertEquals("42", SharedPrefs.get(app, "build"));
    }

    @Test
    public void analyticsCallsAreForwardedAndEmptyOnesDropped() {
        MobclickAgent.onPageStart("MainScreen");
        // An empty page name and a null context are dropped. So of the six calls, four show up in
        // the recorded events.
        MobclickAgent.onPageStart("");
        MobclickAgent.onPageEnd("MainScreen");
        MobclickAgent.onResume(null);
        MobclickAgent.onResume(app);
        MobclickAgent.onPause(app);
        assertEquals(Arrays.asList("pageStart:MainScreen", "pageEnd:MainScreen", "resume", "pause"),
                InternalAgent.get().events);
    }

    @Test
    public void analyticsStoreValuesAreReadAndKept() {
        ConfigStore.get(app).setVerticalType(7);
        assertEquals(7, AnalyticsConfig.getVerticalType(app));
        // The first value read is kept, so a later setter leaves the config's answer at 7. No
        // channel is stored, so getChannel returns null.
        ConfigStore.get(app).setVerticalType(9);
        assertEquals(7, AnalyticsConfig.getVerticalType(app));
        assertEquals(null, AnalyticsConfig.getChannel(app));
    }
}
