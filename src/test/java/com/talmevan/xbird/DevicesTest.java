/*
 * Drives the Devices tab of the home screen against simulated radios: a scan that lists only the
 * radio the app accepts, connecting from the list, and the app remembering the connected device in
 * its store and preferences. It also covers reconnection on the next start, disconnecting,
 * unpairing, the ten-device limit and a refused connection. Each test opens the tab through
 * openDevicesTab. Each test then waits on the main looper with idle or idleFor, so that work the
 * app posts has run before the test checks the views, the broadcasts and the service's device
 * store.
 */
package com.talmevan.xbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talmevan.xbird.app.util.PreferenceHelper;
import com.talmevan.xbird.control.activity.HomeActivity;
import com.talmevan.xbird.mode.bean.ConnectBtDeviceBean;
import com.talmevan.xbird.standin.Radio;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

public class DevicesTest extends Host {

    /**
     * Launches the home screen and clicks the devices radio button, so that the tab's views and
     * lists exist before a test looks them up.
     */
    private HomeActivity openDevicesTab() {
        HomeActivity home = launch(HomeActivity.class);
        click(home.findViewById(R.id.devices_rbt));
        return home;
    }

    /**
     * Reads the connect-state label of the first row. The row must already be laid out, or
     * getChildAt(0) returns null.
     */
    private String stateLabel(ListView list) {
        return ((TextView) list.getChildAt(0).findViewById(R.id.connect_state)).getText().toString();
    }

    @Test
    public void scanListsTheRadioAndConnectingRemembersIt() {
        Radio radio = radio();
        // This radio's address differs from RADIO_ADDRESS, so the scan filter should drop it, and
        // the found list holds one row.
        Radio other = new Radio("11:22:33:44:55:66", "Speaker");
        HomeActivity home = openDevicesTab();
        Button scan = home.findViewById(R.id.scan);
        click(scan);
        // While a scan runs, the scan button's label changes to the cancel text.
        assertEquals(home.getString(R.string.cancel_search_bt), scan.getText().toString());
        radio.advertise();
        other.advertise();
        idle();
        ListView found = home.findViewById(R.id.visibleMembersListview);
        assertEquals(1, found.getAdapter().getCount());

        shadowOf(found).performItemClick(0);
        idle();
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        // Both actions come from the app's broadcasts in the order they were sent. The connecting
        // broadcast must come before the success broadcast.
        assertTrue(actions.indexOf("bt_device_connecting") < actions.indexOf("bt_device_connected_success"));
        assertEquals(home.getString(R.string.connect_bt_success), ShadowToast.getTextOfLatestToast());
        ListView remembered = home.findViewById(R.id.connectedMemberListview);
        assertEquals(home.getString(R.string.connected), stateLabel(remembered));
        assertEquals(RADIO_ADDRESS, service.deviceStore.loadAll().get(0).getDeviceAddress());
        // The same address is kept in two places: the device store and the preference file, which
        // the next start reads.
        assertEquals(RADIO_ADDRESS, PreferenceHelper.getInstance(app, "memory_bt_device").getString("memory_device_mac", ""));

        // The first frame reaches the radio only after time passes on the looper. The 600 ms here
        // lets it through before the frames are read.
        idleFor(600);
        assertEquals("BA0B2C3REQBA", radio.frames.get(0));
    }

    @Test
    public void scanButtonTogglesAndNeedsBluetooth() {
        HomeActivity home = openDevicesTab();
        Button scan = home.findViewById(R.id.scan);
        click(scan);
        // The wait of 600 ms lets the running scan settle before the second click stops it, and
        // the label returns to the search text.
        idleFor(600);
        click(scan);
        assertEquals(home.getString(R.string.search_bt), scan.getText().toString());

        // With the adapter off, the next click gives the toast asking to open Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        idleFor(600);
        click(scan);
        assertEquals(home.getString(R.string.unopen_bluetooth), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void nextStartReconnectsAndTheDeviceCanBeDisconnectedAndUnpaired() {
        Radio radio = radio();
        // The radio advertises once before the tab opens and again after the scan starts, so that
        // the running scan sees it.
        radio.advertise();
        HomeActivity first = openDevicesTab();
        click(first.findViewById(R.id.scan));
        radio.advertise();
        idle();
        shadowOf((ListView) first.findViewById(R.id.visibleMembersListview)).performItemClick(0);
        idle();
        // Disconnecting and finishing the first screen keeps the remembered device in the store.
        // The second launch should reconnect to it without a scan.
        service.disconnect();
        first.finish();

        HomeActivity home = openDevicesTab();
        ListView remembered = home.findViewById(R.id.connectedMemberListview);
        assertEquals(home.getString(R.string.connected), stateLabel(remembered));
        assertTrue(service.isConnected());

        // Tapping a connected remembered row disconnects it. The row's state label is then hidden,
        // and the Mine tab's name shows the disconnected text.
        shadowOf(remembered).performItemClick(0);
        idle();
        assertEquals(null, service.getConnectedDevice());
        assertEquals(View.GONE, remembered.getChildAt(0).findViewById(R.id.connect_state).getVisibility());
        TextView mineName = home.findViewById(R.id.device_name);
        assertEquals(home.getString(R.string.device_disconnect), mineName.getText().toString());

        // The settings button of the row opens a popup; its confirm unpairs the device, which
        // empties the store and hides the connection layout.
        click(remembered.getChildAt(0).findViewById(R.id.deviceSettings));
        View popup = shadowOf(app).getLatestPopupWindow().getContentView();
        click(popup.findViewById(R.id.confirm_tx));
        assertEquals(0, service.deviceStore.loadAll().size());
        assertEquals(View.GONE, home.findViewById(R.id.connection_layout).getVisibility());
    }

    @Test
    public void theTenNewestDevicesAreRemembered() {
        // Ten old entries fill the store, with addresses ending 00 to 09. Each is added with the
        // limit 10, ordered by "date", and n goes from 0 to 9.
        for (int n = 0; n < 10; n++) {
            service.deviceStore.addAndTrim(new ConnectBtDeviceBean("old", "00:0D:00:00:00:0" + n, n), 10, "date", false);
        }
        // Connecting adds an eleventh device. The store is trimmed back to 10, and the old entry
        // at 00:0D:00:00:00:00 is the one dropped.
        connectRadio(2);
        List<String> addresses = new ArrayList<>();
        for (ConnectBtDeviceBean device : service.deviceStore.loadAll()) {
            addresses.add(device.getDeviceAddress());
        }
        assertEquals(10, addresses.size());
        assertTrue(addresses.contains(RADIO_ADDRESS));
        assertFalse(addresses.contains("00:0D:00:00:00:00"));
    }

    @Test
    public void refusedConnectionGivesTheFailureToast() {
        Radio radio = radio();
        // With refuse set, the radio turns the connection down. The failure toast carries the
        // radio's name, and the store stays empty.
        radio.refuse = true;
        HomeActivity home = openDevicesTab();
        click(home.findViewById(R.id.scan));
        radio.advertise();
        idle();
        shadowOf((ListView) home.findViewById(R.id.visibleMembersListview)).performItemClick(0);
        idle();
        assertEquals(String.format(home.getString(R.string.connect_bt_failed), "XBird-R1"), ShadowToast.getTextOfLatestToast());
        assertEquals(0, service.deviceStore.loadAll().size());
    }
}
