/*
 * Drives the app's screens against a Radio from connectRadio and checks both directions of the
 * link: frames the Radio sends change markers, switches and labels, and taps on the screens appear
 * as frames in written(radio). Each frame reads as BA, a one-character command type, the id B2C3
 * or the sender's label, a payload and a closing BA. Writes longer than 20 characters arrive as
 * 20-character pieces. Most tests connect and launch, send a reply, call idle() so queued work
 * runs, then assert.
 */
package com.talmevan.xbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.talmevan.xbird.app.widget.LoopView;
import com.talmevan.xbird.app.widget.TopView;
import com.talmevan.xbird.control.activity.AdvancedSettingsActivity;
import com.talmevan.xbird.control.activity.ChannelSettingsActivity;
import com.talmevan.xbird.control.activity.DeviceSettingActivity;
import com.talmevan.xbird.control.activity.HandsFreeModeActivity;
import com.talmevan.xbird.control.activity.HomeActivity;
import com.talmevan.xbird.control.activity.TeamMemberActivity;
import com.talmevan.xbird.control.activity.TeamSettingActivty;
import com.talmevan.xbird.osm.MarkerOverlay;
import com.talmevan.xbird.standin.Radio;

import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

/** The jobs that talk to the device, with the radio stand-in playing it. */
public class RadioJobsTest extends Host {

    /**
     * A whole type 2 position frame from label AB12 with latitude 48.1234567 and longitude
     * 11.5234567, which several tests use to put one member on the map.
     */
    private static final String POSITION = "BA2AB1248.1234567,11.5234567BA";

    /**
     * Returns the first MarkerOverlay on the home map and fails the test if there is none. It is
     * looked up on each call because tests compare the marker objects before and after a change.
     */
    private static MarkerOverlay markers(HomeActivity home) {
        MapView map = home.findViewById(R.id.osmapView);
        for (Overlay overlay : map.getOverlays()) {
            if (overlay instanceof MarkerOverlay) {
                return (MarkerOverlay) overlay;
            }
        }
        throw new AssertionError("no team markers");
    }

    /**
     * Content of the latest popup window that Robolectric recorded for the application. Some
     * pickers open as a popup rather than a dialog, and this reaches them.
     */
    private static View popupView() {
        return shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    /**
     * Text of the TextView with the given id under root, as a plain string.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void modeReplyDecidesTheRowsOfMineAndDeviceSettings() {
        // Connecting with 2 before the screens open shows the capacity and channel rows and hides
        // the headset row. The test that connects with 3 sees the opposite rows.
        connectRadio(2);
        HomeActivity home = launch(HomeActivity.class);
        click(home.findViewById(R.id.mine_rbt));
        assertEquals(View.VISIBLE, home.findViewById(R.id.capacity_layout).getVisibility());
        click(home.findViewById(R.id.capacity_layout));
        DeviceSettingActivity settings = follow(DeviceSettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.channel_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.headset_layout).getVisibility());
    }

    @Test
    public void positionFramesAddTeamMarkersUntilTheLinkIsLost() {
        HomeActivity home = launch(HomeActivity.class);
        Radio radio = connectRadio(2);
        // The first frame from AB12 adds one marker.
        radio.send(POSITION);
        idle();
        assertEquals(1, markers(home).size());
        Object first = markers(home).get(0);
        // The same label at a new position replaces its marker instead of adding one: the count
        // stays 1, the object differs, and the record takes the new latitude.
        radio.send("BA2AB1248.2234567,11.6234567BA");
        idle();
        assertEquals(1, markers(home).size());
        assertNotSame(first, markers(home).get(0));
        assertEquals(48.2234567, service.getRecords().get(0).getLatitude(), 1e-9);
        // A new label, CD34, adds a second marker.
        radio.send("BA2CD3448.3234567,11.7234567BA");
        idle();
        assertEquals(2, markers(home).size());
        // A label with a two-byte character, and a member in China, whose marker alone is moved.
        radio.send("BA2\u00c4B1248.4,11.8BA");
        radio.send("BA2EF5631.2304567,121.4737BA");
        idle();
        assertEquals(4, markers(home).size());
        // Records are kept in arrival order. Index 2 is the Ä label, kept whole, and index 3 is
        // the China member, whose stored latitude is the one it sent.
        assertEquals("\u00c4B12", service.getRecords().get(2).getLabel());
        assertEquals(31.2304567, service.getRecords().get(3).getLatitude(), 1e-9);

        // Losing the link clears both the markers and the records.
        radio.dropLink();
        idle();
        assertEquals(0, markers(home).size());
        assertTrue(service.getRecords().isEmpty());
        // A fresh connection adds markers again, starting from none.
        radio = connectRadio(2);
        radio.send(POSITION);
        idle();
        assertEquals(1, markers(home).size());
    }

    @Test
    public void heartbeatSendsTheOwnPositionOnceTheStatusHasCome() throws Exception {
        launch(HomeActivity.class);
        // fix sets the phone's own position. That position is written only after the type 4 status
        // reply below has come.
        fix(48.1234567, 11.5234567, 0);
        Radio radio = connectRadio(2);
        radio.send("BA4B2C35BA");
        // This is a real Thread.sleep, so the periodic send gets 5.5 s of wall-clock time, not
        // looper time.
        Thread.sleep(5500);
        // The 30-character frame arrives in two writes: its first 20 characters, then the rest
        // with the closing BA.
        assertEquals(Arrays.asList("BA2B2C348.1234567,11", ".5234567BA"), written(radio));
    }

    @Test
    public void sosIconSendsTheSosFlag() {
        HomeActivity home = launch(HomeActivity.class);
        Radio radio = connectRadio(2);
        // The tap selects the icon and writes type 3 with flag 8, which is the value buildCommand
        // uses for true.
        click(home.findViewById(R.id.sos_icon));
        assertTrue(home.findViewById(R.id.sos_icon).isSelected());
        assertTrue(written(radio).contains("BA3B2C38BA"));
    }

    @Test
    public void channelPickerSendsTheChannelAndTheReplyShowsTheDevicesChannel() {
        Radio radio = connectRadio(2);
        ChannelSettingsActivity channels = launch(ChannelSettingsActivity.class);
        // Opening the screen writes a type 8 request and nothing else.
        assertEquals(Arrays.asList("BA8B2C3REQBA"), written(radio));
        click(channels.findViewById(R.id.remote_channel_layout));
        // Confirming the picker without moving it sends payload 1 then 433.0750, and the remote
        // row shows that frequency.
        click(popupView().findViewById(R.id.confirm));
        assertEquals("BA8B2C31433.0750BA", written(radio).get(1));
        assertEquals("433.0750 MHZ", text(channels.getWindow().getDecorView(), R.id.remote_channel_tx));

        // A reply whose payload starts with 2 fills the public row and empties the remote row.
        radio.send("BA8B2C32409.7500BA");
        idle();
        assertEquals("409.7500 MHZ", text(channels.getWindow().getDecorView(), R.id.public_channel_tx));
        assertEquals("", text(channels.getWindow().getDecorView(), R.id.remote_channel_tx));
    }

    @Test
    public void handsFreeModeIsShownFromTheReplyAndSentFromThePicker() {
        Radio radio = connectRadio(2);
        HandsFreeModeActivity handsFree = launch(HandsFreeModeActivity.class);
        // Opening writes a type 6 request, and the reply comes back as type 7.
        assertEquals(Arrays.asList("BA6B2C3REQBA"), written(radio));
        // Payload 3 shows the busy traffic mode and checks the switch.
        radio.send("BA7B2C33BA");
        idle();
        TextView mode = handsFree.findViewById(R.id.name_tx);
        assertEquals(handsFree.getString(R.string.busy_traffic), mode.getText().toString());
        assertTrue(((Switch) handsFree.findViewById(R.id.direction)).isChecked());

        click(mode);
        ListView modes = ShadowDialog.getLatestDialog().findViewById(R.id.hands_free_listview);
        // List item 2 sends payload 4 and shows busy street. Unchecking the switch then sends
        // payload 0.
        shadowOf(modes).performItemClick(2);
        idle();
        assertEquals(handsFree.getString(R.string.busy_street), mode.getText().toString());
        ((Switch) handsFree.findViewById(R.id.direction)).setChecked(false);
        assertEquals(Arrays.asList("BA6B2C3REQBA", "BA6B2C34BA", "BA6B2C30BA"), written(radio));

        // After reply 5, opening the picker and cancelling it resends the shown mode as the fourth
        // write.
        radio.send("BA7B2C35BA");
        idle();
        click(mode);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertEquals(handsFree.getString(R.string.shrill_voices), mode.getText().toString());
        assertEquals("BA6B2C35BA", written(radio).get(3));

        Switch modeSwitch = handsFree.findViewById(R.id.direction);
        // Turning the switch off, then opening and cancelling the picker, leaves the switch
        // checked again.
        modeSwitch.setChecked(false);
        // Lets 600 ms of looper time pass between the earlier tap on the mode and the next one.
        idleFor(600);
        click(mode);
        ShadowDialog.getLatestDialog().cancel();
        idle();
        assertTrue(modeSwitch.isChecked());
    }

    @Test
    public void advancedSettingsSendToneCodesAndFollowTheSosReply() {
        Radio radio = connectRadio(2);
        AdvancedSettingsActivity advanced = launch(AdvancedSettingsActivity.class);
        // Opening writes a type 3 request.
        assertEquals(Arrays.asList("BA3B2C3REQBA"), written(radio));
        click(advanced.findViewById(R.id.tone_code_tx));
        LoopView wheel = popupView().findViewById(R.id.loopView);
        // Drags the wheel upward by 2.2 fifths of its height. Sending the picked entry writes
        // payload 22 and labels the send row 71.9 Hz.
        drag(wheel, -2.2f * wheel.getHeight() / 5);
        click(popupView().findViewById(R.id.send_tone_code_channel));
        assertEquals("BA9B2C322BA", written(radio).get(1));
        assertEquals(advanced.getString(R.string.send_tone_code) + ":71.9 Hz", text(advanced.getWindow().getDecorView(), R.id.send_tx));

        // A type 9 reply with payload 107 sets the receive row to 85.4 Hz.
        radio.send("BA9B2C3107BA");
        idle();
        assertEquals(advanced.getString(R.string.receiver_tone_code) + ":85.4 Hz", text(advanced.getWindow().getDecorView(), R.id.receive_tx));

        // A type 6 reply with payload 8 checks the SOS switch. Unchecking it writes type 3 with
        // flag 9, the false value; this comes after a type 9 request as the third write.
        radio.send("BA6B2C38BA");
        idle();
        Switch sos = advanced.findViewById(R.id.sos_switch);
        assertTrue(sos.isChecked());
        sos.setChecked(false);
        assertEquals(Arrays.asList("BA9B2C3REQBA", "BA3B2C39BA"), written(radio).subList(2, 4));
    }

    @Test
    public void stopSendAndPowerAreSentAndFollowTheReplies() {
        Radio radio = connectRadio(2);
        DeviceSettingActivity settings = launch(DeviceSettingActivity.class);
        // Opening writes a type 7 request, and the OPEN reply arrives as type 3. Switching off
        // sends CLOSE on type 7.
        assertEquals(Arrays.asList("BA7B2C3REQBA"), written(radio));
        radio.send("BA3B2C3OPENBA");
        idle();
        Switch stopSend = settings.findViewById(R.id.stop_send_switch);
        assertTrue(stopSend.isChecked());
        stopSend.setChecked(false);
        assertEquals("BA7B2C3CLOSEBA", written(radio).get(1));

        TopView top = settings.findViewById(R.id.topVew);
        // A long press on the title asks for the power as type c.
        top.getAppTitle().performLongClick();
        assertEquals("BAcB2C3REQBA", written(radio).get(2));
        // Reply 1 shows 0.5W. Picking list item 1 shows 2W and sends payload 2.
        radio.send("BAcB2C31BA");
        idle();
        TextView power = settings.findViewById(R.id.pw_value);
        assertEquals("0.5W", power.getText().toString());
        click(settings.findViewById(R.id.pw_layout));
        shadowOf((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.hands_free_listview)).performItemClick(1);
        assertEquals("2W", power.getText().toString());
        assertEquals("BAcB2C32BA", written(radio).get(3));
    }

    @Test
    public void headsetAutoAnswerAndLanguageFollowTheRepliesAndAreSent() {
        // Connecting with 3 swaps the rows: the headset row is shown and the channel row is
        // hidden.
        Radio radio = connectRadio(3);
        DeviceSettingActivity settings = launch(DeviceSettingActivity.class);
        assertEquals(View.VISIBLE, settings.findViewById(R.id.headset_layout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.channel_layout).getVisibility());
        // OPEN on type d checks auto answer, and type e carries the language name.
        radio.send("BAdB2C3OPENBA");
        idle();
        radio.send("BAeB2C3EnglishBA");
        idle();
        Switch autoAnswer = settings.findViewById(R.id.autoAnswer_switch);
        assertTrue(autoAnswer.isChecked());
        autoAnswer.setChecked(false);

        click(settings.findViewById(R.id.language_layout));
        ListView languages = popupView().findViewById(R.id.hands_free_listview);
        shadowOf(languages).performItemClick(0);
        assertEquals("中文", text(settings.getWindow().getDecorView(), R.id.language_value));
        // Both requests are written when the screen opens. Then come CLOSE on type d and China for
        // list item 0, which is shown as 中文.
        assertEquals(Arrays.asList("BAdB2C3REQBA", "BAeB2C3REQBA", "BAdB2C3CLOSEBA", "BAeB2C3ChinaBA"), written(radio));
    }

    @Test
    public void namingATeamMemberRenamesItsMarker() {
        HomeActivity home = launch(HomeActivity.class);
        Radio radio = connectRadio(2);
        radio.send(POSITION);
        idle();
        // Keeps the marker object so that the rename can be seen to replace it.
        Object before = markers(home).get(0);
        TeamMemberActivity members = launch(TeamMemberActivity.class);
        ListView list = members.findViewById(R.id.member_listview);
        // The list shows the label from the position frame until a name is given.
        assertEquals("AB12", text(list.getChildAt(0), R.id.member_name));
        shadowOf(list).performItemClick(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.content_edt)).setText("Anna");
        click(dialog.findViewById(R.id.confirm_tx));
        // Confirming stores the name in the record and rebuilds the single marker.
        assertEquals("Anna", text(list.getChildAt(0), R.id.member_name));
        assertEquals("Anna", service.getRecords().get(0).getName());
        assertEquals(1, markers(home).size());
        assertNotSame(before, markers(home).get(0));

        // A later frame from the same label keeps the given name.
        radio.send(POSITION);
        idle();
        assertEquals("Anna", service.getRecords().get(0).getName());
    }

    @Test
    public void teamSettingsSendTheTeamCommandsAndShowTheReply() {
        Radio radio = connectRadio(2);
        TeamSettingActivty team = launch(TeamSettingActivty.class);
        // Each of the six buttons writes one type a command, in the order tapped.
        for (int id : new int[]{R.id.send_team_tx, R.id.receive_team_tx, R.id.stop_team_tx, R.id.accept_team_tx,
                R.id.cancel_team_tx, R.id.end_team_tx}) {
            click(team.findViewById(id));
        }
        assertEquals(Arrays.asList("BAaB2C3SNDBA", "BAaB2C3RCVBA", "BAaB2C3STPBA", "BAaB2C3YESBA", "BAaB2C3CCLBA",
                "BAaB2C3ENDBA"), written(radio));
        // An OK reply on type a is shown as the text of the latest dialog.
        radio.send("BAaB2C3OKBA");
        idle();
        assertEquals("OK", text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content_tx));
    }

    @Test
    public void firmwareUpgradeStreamsTheFileBlockByBlockOnTheDevicesAcks() throws Exception {
        HomeActivity home = launch(HomeActivity.class);
        Radio radio = connectRadio(2);
        // A type 4 reply with payload 2 opens the upgrade dialog, and ACK lets the stream start.
        radio.send("BA4B2C32BA");
        idle();
        Dialog upgrade = ShadowDialog.getLatestDialog();
        assertTrue(upgrade.isShowing());
        radio.send("ACK");
        // The device answers each block once its last write, the one with the sum, has come: it
        // refuses the first block once, then takes every block.
        for (int round = 0, answered = 0; round < 3000 && !radio.frames.contains("END"); round++) {
            idle();
            Thread.sleep(2);
            int blocks = 0;
            for (String frame : radio.frames) {
                blocks += frame.length() == 20 ? 0 : 1;
            }
            if (blocks > answered) {
                radio.send(answered++ == 0 ? "ERR" : "ACK");
            }
        }
        List<String> frames = written(radio);
        assertEquals("END", frames.get(frames.size() - 1));
        // Rebuilds the payload: 20-character writes are kept whole, and each block's last write
        // loses its two sum characters.
        StringBuilder sent = new StringBuilder();
        for (String frame : frames.subList(0, frames.size() - 1)) {
            sent.append(frame.length() == 20 ? frame : frame.substring(0, frame.length() - 2));
        }
        String file = new String(app.getAssets().open("3.hex").readAllBytes());
        // The refused first block is sent twice, so the stream equals the first 128 characters of
        // the hex file followed by the whole file. A block is therefore 128 characters.
        assertEquals(file.substring(0, 128) + file, sent.toString());
        // After END the progress reads 100% and the dialog is closed.
        assertEquals("100%", text(upgrade.getWindow().getDecorView(), R.id.grade_size));
        assertTrue(!upgrade.isShowing());
    }

    /**
     * Makes one vertical swipe from the centre of the view and dispatches it straight to the view:
     * down, a move by dy at 50 ms, then up at 100 ms.
     */
    private static void drag(View view, float dy) {
        long now = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, y + dy, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, x, y + dy, 0));
    }
}
