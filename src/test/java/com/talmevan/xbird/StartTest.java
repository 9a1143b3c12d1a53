/*
 * Walks the app from the splash screen into Home and back out: the GPS check at start, the bottom
 * tabs, the exit dialog, the Mine tab's device details and renaming the device. Robolectric
 * shadows switch GPS off and record started and stopped intents, dialogs and toasts. idleFor moves
 * the main looper on wherever the app waits on time.
 */
package com.talmevan.xbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.talmevan.xbird.control.activity.BootPageActivity;
import com.talmevan.xbird.control.activity.HomeActivity;
import com.talmevan.xbird.control.activity.UserImformationActivity;
import com.talmevan.xbird.control.service.SunnyService;
import com.talmevan.xbird.standin.Radio;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Collections;

/** The start, Home's tabs and back, and the Mine tab with renaming the device. */
public class StartTest extends Host {

    /**
     * Opens the splash, checks the version label, then lets 2 s of looper time pass so the splash
     * moves on.
     */
    private BootPageActivity splash() {
        BootPageActivity boot = launch(BootPageActivity.class);
        assertEquals("Version:1.1.1", ((TextView) boot.findViewById(R.id.version_tx)).getText().toString());
        idleFor(2000);
        return boot;
    }

    @Test
    public void splashGoesHomeWhenGpsIsOn() {
        splash();
        follow(HomeActivity.class);
    }

    @Test
    public void gpsOffAsksAndCancelGoesHome() {
        // With the GPS provider off, the splash shows a dialog before going Home.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        splash();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.open_gps_title), ((TextView) dialog.findViewById(R.id.content_tx)).getText().toString());
        click(dialog.findViewById(R.id.cancel_tx));
        follow(HomeActivity.class);
    }

    @Test
    public void gpsOffConfirmOpensLocationSettingsThenGoesHome() {
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        BootPageActivity boot = splash();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tx));
        // Confirm starts the location settings screen for a result.
        ShadowActivity.IntentForResult settings = shadowOf(boot).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, settings.intent.getAction());
        // Removes the settings start from the application's list of started activities before the
        // cancelled result is delivered.
        shadowOf(app).getNextStartedActivity();
        // Coming back with a cancelled result still leads to Home.
        shadowOf(boot).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        follow(HomeActivity.class);
    }

    @Test
    public void bottomBarShowsEachTab() {
        HomeActivity home = launch(HomeActivity.class);
        // The map is shown first, and each tab shows its own view while hiding the previous one.
        assertTrue(home.findViewById(R.id.osmapView).isShown());
        click(home.findViewById(R.id.devices_rbt));
        assertTrue(home.findViewById(R.id.scan).isShown());
        assertFalse(home.findViewById(R.id.osmapView).isShown());
        click(home.findViewById(R.id.mine_rbt));
        assertTrue(home.findViewById(R.id.device_name).isShown());
        assertFalse(home.findViewById(R.id.scan).isShown());
    }

    @Test
    public void backAsksToExitAndRunInBackgroundKeepsTheApp() {
        HomeActivity home = launch(HomeActivity.class);
        // Back opens the exit dialog, and running in the background keeps the activity alive.
        home.onBackPressed();
        idle();
        click(ShadowDialog.getLatestDialog().findViewById(R.id.background_run_tx));
        assertFalse(home.isFinishing());

        // 600 ms of looper time pass before the second back press.
        idleFor(600);
        home.onBackPressed();
        idle();
        // Exit calls System.exit, and this manager turns that call into a SecurityException so the
        // test JVM keeps running. Its empty checkPermission lets other checks pass, including
        // putting the previous manager back.
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }

            @Override
            public void checkPermission(Permission permission) {
            }
        });
        try {
            click(ShadowDialog.getLatestDialog().findViewById(R.id.confirm_tx));
            // Reaching this line means the exit call never came.
            throw new AssertionError("exit did not end the process");
        } catch (SecurityException expected) {
            assertEquals("exit 0", expected.getMessage());
        } finally {
            // The previous manager is restored even when an assertion fails.
            System.setSecurityManager(previous);
        }
        // Confirming exit also stops SunnyService.
        Intent stopped = shadowOf(app).getNextStoppedService();
        assertEquals(SunnyService.class.getName(), stopped.getComponent().getClassName());
    }

    @Test
    public void mineTabShowsTheConnectedDevice() {
        HomeActivity home = launch(HomeActivity.class);
        click(home.findViewById(R.id.mine_rbt));
        TextView name = home.findViewById(R.id.device_name);
        // Without a connection, the name row shows the disconnected text.
        assertEquals(home.getString(R.string.device_disconnect), name.getText().toString());

        connectRadio(2);
        // Switching away from the tab and back refreshes it with the connected name and address.
        click(home.findViewById(R.id.map_rbt));
        click(home.findViewById(R.id.mine_rbt));
        assertEquals("XBird-R1", name.getText().toString());
        assertEquals(RADIO_ADDRESS, ((TextView) home.findViewById(R.id.device_address)).getText().toString());
    }

    @Test
    public void deviceWithoutANameIsShownAsUnknown() {
        // A device with a null name, connected directly through the service using a scan result
        // with signal -60.
        Radio radio = new Radio("00:0D:18:A1:B2:C4", null);
        service.connect(new com.clj.fastble.data.ScanResult(radio.device, -60, null, 0L));
        HomeActivity home = launch(HomeActivity.class);
        click(home.findViewById(R.id.mine_rbt));
        assertEquals(home.getString(R.string.device_unknown), ((TextView) home.findViewById(R.id.device_name)).getText().toString());
    }

    @Test
    public void renameSendsAValidNameAndRefusesOthers() {
        Radio radio = connectRadio(2);
        HomeActivity home = launch(HomeActivity.class);
        click(home.findViewById(R.id.mine_rbt));
        // A long name whose first part the device refuses leaves no part behind for the next name.
        radio.failWrites = 1;
        // With the first write failing, the rename of the long name does not take effect.
        click(home.findViewById(R.id.mine_info_layout));
        UserImformationActivity refused = follow(UserImformationActivity.class);
        ((EditText) refused.findViewById(R.id.user_edt)).setText("Trail_Alpha_1");
        idleFor(600);
        click(refused.findViewById(R.id.txt_right));
        click(home.findViewById(R.id.mine_info_layout));
        UserImformationActivity rename = follow(UserImformationActivity.class);
        EditText name = rename.findViewById(R.id.user_edt);
        // The edit box opens with the device's current name, so the refused rename left that name
        // unchanged.
        assertEquals("XBird-R1", name.getText().toString());

        // An empty name shows the naming rule as a toast.
        name.setText("");
        click(rename.findViewById(R.id.txt_right));
        assertEquals(rename.getString(R.string.device_name_regular), ShadowToast.getTextOfLatestToast());
        // The umlaut is refused, and the screen stays open.
        name.setText("Grüße");
        idleFor(600);
        click(rename.findViewById(R.id.txt_right));
        assertFalse(rename.isFinishing());

        name.setText("");
        // Typing 中文名字abcdefgh one character at a time stops after 中文名字abcdefg, so the last letter
        // is dropped.
        for (char c : "中文名字abcdefgh".toCharArray()) {
            name.append(String.valueOf(c));
        }
        assertEquals("中文名字abcdefg", name.getText().toString());

        // A valid name of 16 frame characters fits in one write. It is sent as type b, and the
        // screen closes.
        name.setText("Trail_1");
        idleFor(600);
        click(rename.findViewById(R.id.txt_right));
        assertTrue(rename.isFinishing());
        assertEquals(Collections.singletonList("BAbB2C3Trail_1BA"), written(radio));
    }
}
