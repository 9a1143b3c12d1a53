/*
 * Covers offline maps. These include the list screen for map type 0, framing an area on the
 * download screen and naming it in the dialog, and the download queue that fetches tiles from a
 * local TileServer into a SQLite archive for each area. Before each test, setup points every tile
 * host at the server, gives a GPS fix to centre on, and opens the list. A test adds areas with
 * addArea, which chains the list, the area screen and the dialog, and then hands the result back.
 * Downloads run on other threads, so awaitStored polls the DAO. The server's hold, release and
 * failing switches decide when and how tile requests answer.
 */
package com.talmevan.xbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talmevan.xbird.app.database.offlinemap.OfflinemapDao;
import com.talmevan.xbird.app.storage.MapConfig;
import com.talmevan.xbird.app.storage.TilePaths;
import com.talmevan.xbird.control.activity.GoogleMapDownloadListActivity;
import com.talmevan.xbird.control.activity.TileMapDownloadActivity;
import com.talmevan.xbird.osm.OfflineMapBean;
import com.talmevan.xbird.standin.TileServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/** Offline maps: the list per map type, adding an area, and the downloads from the tile server. */
public class OfflineMapTest extends Host {

    private TileServer server;
    private GoogleMapDownloadListActivity list;

    @Before
    public void pointTheTileSourcesAtTheServer() throws Exception {
        server = new TileServer();
        // Both host lists are replaced with the server's pattern, so the tile source fetches no
        // tile from anywhere else.
        MapConfig.configuredHosts = new String[]{server.pattern()};
        MapConfig.defaultHosts = new String[]{server.pattern()};
        // Gives the download screen a position to frame the area around.
        fix(48.1371, 11.5754, 520);
        list = launch(GoogleMapDownloadListActivity.class, new Intent().putExtra("type", 0));
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Frames an area on the download screen and opens the dialog for it. */
    private Dialog frameArea() {
        // Waits 600 ms so the list screen finishes its start-up before the add button is clicked.
        idleFor(600);
        click(list.findViewById(R.id.img_right));
        // The list opens the area screen for a result. Its intent is kept in areaRequest, so that
        // the result can be delivered back against the same request.
        ShadowActivity.IntentForResult request = shadowOf(list).getNextStartedActivityForResult();
        area = launch(TileMapDownloadActivity.class, request.intent);
        areaRequest = request.intent;
        click(area.findViewById(R.id.downloadBtn));
        return ShadowDialog.getLatestDialog();
    }

    /**
     * area and areaRequest are set by frameArea and read by addArea. Each holds the most recent
     * area screen.
     */
    private TileMapDownloadActivity area;
    private Intent areaRequest;

    private void addArea(String name) {
        Dialog dialog = frameArea();
        ((EditText) dialog.findViewById(R.id.mapName_edt)).setText(name);
        click(dialog.findViewById(R.id.confirm_tx));
        // Delivers the area screen's result to the list as RESULT_OK, which adds the area to the
        // list and queues its download.
        shadowOf(list).receiveResult(areaRequest, Activity.RESULT_OK, shadowOf(area).getResultIntent());
        idle();
    }

    private View row(int position) {
        return ((ListView) list.findViewById(R.id.offline_map_list)).getChildAt(position);
    }

    private static String shown(View row) {
        View buttons = row.findViewById(R.id.download_View);
        TextView wait = buttons.findViewById(R.id.wait_tx);
        // Returns the wait label's text only while that label is visible. Otherwise it returns the
        // empty string, so a row with a hidden label compares as empty.
        return wait.getVisibility() == View.VISIBLE ? wait.getText().toString() : "";
    }

    private List<OfflineMapBean> stored() {
        return new OfflinemapDao(app).queryByField("sourceType", 0, null, true);
    }

    private void awaitStored(int count, int state) throws InterruptedException {
        // Polls for up to 300 rounds of 20 ms each, about 6 s, idling each round. It stops once
        // exactly count rows of type 0 exist and every one has the given state. Otherwise it
        // fails.
        for (int n = 0; n < 300; n++) {
            idle();
            List<OfflineMapBean> rows = stored();
            boolean done = rows.size() == count;
            for (OfflineMapBean bean : rows) {
                done &= bean.getDownloadState() == state;
            }
            if (done) {
                idle();
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("downloads did not reach state " + state);
    }

    private static long tilesIn(String path) {
        SQLiteDatabase archive = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READONLY);
        try {
            // Counts the rows of the archive's tiles table, which is then compared with the tile
            // count the DAO recorded for that map.
            return android.database.DatabaseUtils.queryNumEntries(archive, "tiles");
        } finally {
            archive.close();
        }
    }

    @Test
    public void emptyListShowsItsText() {
        assertEquals(View.VISIBLE, list.findViewById(R.id.default_tx).getVisibility());
    }

    @Test
    public void dialogEstimateFollowsTheZoomRangeAndANameIsNeeded() {
        Dialog dialog = frameArea();
        TextView size = dialog.findViewById(R.id.tileSize);
        idle();
        String before = size.getText().toString();
        View bar = dialog.findViewById(R.id.seekbar);
        // A tap on the last pixel of the seek bar moves it to its top end. The zoom range then
        // reads 12 to 19, and the tile estimate, the first number of the size text, grows.
        tap(bar, bar.getWidth() - 1);
        idle();
        assertEquals(String.format(list.getString(R.string.map_tile), 12, 19),
                ((TextView) dialog.findViewById(R.id.tileLevel_tx)).getText().toString());
        int tilesBefore = Integer.parseInt(before.split(" ")[0]);
        int tilesAfter = Integer.parseInt(size.getText().toString().split(" ")[0]);
        assertTrue(tilesAfter > tilesBefore);

        // With the name left empty, confirming only shows a toast. The dialog stays open.
        click(dialog.findViewById(R.id.confirm_tx));
        assertEquals(list.getString(R.string.give_mame_to_map), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void namedAreaDownloadsIntoItsArchiveAndASecondOneWaits() throws Exception {
        // Holding the server keeps the city download running, so that the areas added next must
        // queue behind it.
        server.hold();
        addArea("city");
        // Storage runs low for the second, which waits; the running one stays running, so the
        // third waits as well.
        ShadowStatFs.registerStats(TilePaths.externalDir, 100000, 10, 10);
        addArea("lake");
        ShadowStatFs.registerStats(TilePaths.externalDir, 100000, 100000, 100000);
        addArea("park");
        // Rows 1 and 2, lake and park, both show the waiting text while city is held.
        assertEquals(list.getString(R.string.waiting), shown(row(1)));
        assertEquals(list.getString(R.string.waiting), shown(row(2)));
        server.release();
        // After the release, all three downloads reach state 0. Each of these rows shows the
        // downloaded-today label.
        awaitStored(3, 0);

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(String.format(list.getString(R.string.downloaded_time), today), shown(row(0)));
        assertEquals(String.format(list.getString(R.string.downloaded_time), today), shown(row(1)));
        List<OfflineMapBean> maps = stored();
        assertEquals(3, maps.size());
        int tiles = 0;
        for (OfflineMapBean map : maps) {
            assertEquals(map.getTileCount(), tilesIn(map.getPath()));
            tiles += map.getTileCount();
        }
        // Each tile of every archive was asked for exactly once, so the number of requests equals
        // the sum of the counts.
        assertEquals(tiles, server.requests.get());
    }

    @Test
    public void failedDownloadIsRetriedByATapAndARunningOneWaitsWhenTapped() throws Exception {
        server.failing = true;
        addArea("city");
        // State 3 is the one reached when every request fails. In that state the row shows its
        // play button.
        awaitStored(1, 3);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.download_play).getVisibility());

        server.failing = false;
        server.hold();
        // With the server held, tapping the failed row restarts it, so it reaches state 1 and
        // shows the progress bar.
        click(row(0).findViewById(R.id.download_View));
        awaitStored(1, 1);
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.downloading_bar).getVisibility());
        idleFor(600);
        // Tapping the running row puts it back to waiting.
        click(row(0).findViewById(R.id.download_View));
        assertEquals(list.getString(R.string.waiting), shown(row(0)));
        server.release();
        // The tapped download runs once more after it finishes, as it was queued again.
        for (int quiet = 0, seen = -1; quiet < 5; quiet = server.requests.get() == seen ? quiet + 1 : 0) {
            // Stops once the request count has stayed the same for 5 rounds in a row, each of 50
            // ms. Any change resets quiet to 0.
            seen = server.requests.get();
            Thread.sleep(50);
            idle();
        }
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        assertEquals(String.format(list.getString(R.string.downloaded_time), today), shown(row(0)));
        assertEquals(stored().get(0).getTileCount(), tilesIn(stored().get(0).getPath()));
    }

    @Test
    public void longPressDeletesTheRowTheFileAndTheRunningDownloadAndTheNextOneRuns() throws Exception {
        server.hold();
        addArea("city");
        addArea("lake");
        // Waits for city to be the single row in state 1, the running one, while lake waits.
        awaitStored(1, 1);
        String path = stored().get(0).getPath();
        ListView maps = list.findViewById(R.id.offline_map_list);
        // Calls the long-click listener directly with row 0 and position 0, then confirms the
        // dialog. This removes the city row and its archive file.
        maps.getOnItemLongClickListener().onItemLongClick(maps, row(0), 0, 0);
        click(((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        assertFalse(new File(path).exists());
        assertEquals(1, ((ListView) list.findViewById(R.id.offline_map_list)).getAdapter().getCount());
        server.release();
        awaitStored(1, 0);
        OfflineMapBean lake = stored().get(0);
        assertEquals("lake", lake.getTileName());
        assertEquals(lake.getTileCount(), tilesIn(lake.getPath()));
        assertFalse(new File(path).exists());
        // The deleted download stops after the one tile it was waiting for.
        assertEquals(lake.getTileCount() + 1, server.requests.get());
    }

    /**
     * Sends a down event and then an up event 50 ms later, at x and halfway down the view. A seek
     * bar takes this pair as a tap at x.
     */
    private static void tap(View view, float x) {
        long now = SystemClock.uptimeMillis();
        float y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
