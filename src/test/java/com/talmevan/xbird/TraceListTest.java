/*
 * Robolectric tests of the trace list, trace preview and home map, run against seven stored
 * traces. Before each test, seven traces are stored through TraceDao; they differ only by date.
 * Each test then drives TraceListActivity with the inherited launch, follow, click, idle and
 * idleFor helpers. The NamedPlaces shadow stands in for Geocoder: it picks a place name from the
 * latitude alone and records whether any lookup ran on the main thread.
 */
package com.talmevan.xbird;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.HeaderViewListAdapter;
import android.widget.TextView;

import com.talmevan.xbird.app.database.trace.TraceDao;
import com.talmevan.xbird.app.widget.PagingListView;
import com.talmevan.xbird.control.activity.HomeActivity;
import com.talmevan.xbird.control.activity.TraceListActivity;
import com.talmevan.xbird.control.activity.TracePreviewActivity;
import com.talmevan.xbird.mode.bean.CacheTrace;

import org.junit.Before;
import org.junit.Test;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.Overlay;
import org.osmdroid.views.overlay.Polyline;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The trace list of the Mine tab, its edit mode, the trace preview and showing a trace on the map. */
@Config(shadows = TraceListTest.NamedPlaces.class)
public class TraceListTest extends Host {

    /** A geocoder that knows two places: the old town in the south and the lake in the north. */
    @Implements(Geocoder.class)
    public static class NamedPlaces {
        /**
         * Static, so it is shared by all lookups. Each call ORs into it, so it stays true once any
         * lookup has run on the main thread; the preview test resets it before checking.
         */
        static boolean askedOnTheMainThread;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            askedOnTheMainThread |= Looper.getMainLooper().isCurrentThread();
            Address address = new Address(Locale.US);
            // Start latitude 48.1 gives "Old Town" and end latitude 48.2 gives "Lake". The middle
            // path point, 48.15, is not greater than the threshold, so it also gives "Old Town".
            address.setFeatureName(latitude > 48.15 ? "Lake" : "Old Town");
            return Collections.singletonList(address);
        }
    }

    @Before
    public void storeTraces() {
        // Seven traces is two more than the five rows of the first page. Their dates are
        // 1_700_000_000_000 plus 0 to 6, so the order by date is fixed and the newest trace has
        // offset 6.
        for (int n = 0; n < 7; n++) {
            CacheTrace trace = new CacheTrace();
            // The last fields, 120.0 and 95.0, differ by 25, as do the 25.00m and -25.00m heights
            // that the preview test asserts.
            trace.setStartPointText("48.1,11.5,gps,0,0.0,0.0,120.0");
            trace.setEndPointText("48.2,11.5,gps,0,0.0,0.0,95.0");
            // Three path points, matching the three-point Polyline that the home map check looks
            // for.
            trace.setPathLinePointsText("48.1,11.5;48.15,11.5;48.2,11.5");
            trace.setDistance("11.12");
            // 3725 is 3600 + 120 + 5, which the preview shows as "01:02:05".
            trace.setDuration("3725");
            trace.setAverageSpeed("2.99");
            trace.setDate(1_700_000_000_000L + n);
            new TraceDao(app).addTrimmed(trace, 100, "date", false);
        }
    }

    private static int rows(PagingListView list) {
        // Counts the wrapped adapter, so header or footer views added by the HeaderViewListAdapter
        // are not counted as rows.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String text(android.view.View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsFiveAtATimeAndLoadsMore() {
        TraceListActivity traces = launch(TraceListActivity.class);
        PagingListView list = traces.findViewById(R.id.trace_listView);
        assertEquals(5, rows(list));
        // The first child is the newest trace; its start latitude of 48.1 resolves to "Old Town"
        // through the shadow and is then formatted with the start_point string.
        assertEquals(traces.getString(R.string.start_point, "Old Town"), text(list.getChildAt(0), R.id.start_point));
        // Reports six visible items out of six, so the last row is on screen; the idle scroll
        // state that follows is what brings in the remaining two traces.
        list.onScroll(list, 0, 6, 6);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(7, rows(list));
        // Position 6 is the seventh row, the oldest trace (date offset 0), as the check on the
        // extra of the started intent confirms.
        list.getAdapter().getView(6, null, list).findViewById(R.id.trace_layout).performClick();
        CacheTrace oldest = (CacheTrace) shadowOf(app).getNextStartedActivity().getSerializableExtra("traceBean");
        assertEquals(1_700_000_000_000L, oldest.getDate());
    }

    @Test
    public void editModeDeletesATraceFromTheDatabase() {
        TraceListActivity traces = launch(TraceListActivity.class);
        PagingListView list = traces.findViewById(R.id.trace_listView);
        click(traces.findViewById(R.id.txt_right));
        // In edit mode the right-hand title button reads the cancel text.
        assertEquals(traces.getString(R.string.cancel), text(traces.getWindow().getDecorView(), R.id.txt_right));
        idleFor(500);
        // Two rows deleted before the first one has slid out.
        list.getChildAt(1).findViewById(R.id.delected).performClick();
        list.getChildAt(2).findViewById(R.id.delected).performClick();
        idleFor(500);
        // Children 1 and 2 held date offsets 5 and 4, so the dates left are offsets 6, 3, 2, 1 and
        // 0. Index 1 is therefore offset 3, and the list drops from 5 rows to 3.
        List<CacheTrace> left = new TraceDao(app).queryLatest(10, "date", false);
        assertEquals(5, left.size());
        assertEquals(1_700_000_000_003L, left.get(1).getDate());
        assertEquals(3, rows(list));
    }

    @Test
    public void previewShowsTheTraceAndEnterMapShowsItOnHome() throws Exception {
        TraceListActivity traces = launch(TraceListActivity.class);
        PagingListView list = traces.findViewById(R.id.trace_listView);
        click(list.getChildAt(0).findViewById(R.id.trace_layout));
        // Reset only after the click, so that only lookups made by the preview count.
        NamedPlaces.askedOnTheMainThread = false;
        TracePreviewActivity preview = follow(TracePreviewActivity.class);
        android.view.View screen = preview.getWindow().getDecorView();
        // Polls up to 200 times with 10 ms sleeps, about 2 s in all, until the end place appears.
        // The lookup is expected off the main thread, so its result arrives later.
        for (int wait = 0; wait < 200 && text(screen, R.id.end_tx).isEmpty(); wait++) {
            Thread.sleep(10);
            idle();
        }
        assertFalse(NamedPlaces.askedOnTheMainThread);
        assertEquals("Old Town", text(screen, R.id.frist_tx));
        assertEquals("Lake", text(screen, R.id.end_tx));
        assertEquals("11.12km", text(screen, R.id.distance_tx));
        assertEquals("01:02:05", text(screen, R.id.duration_tx));
        assertEquals("2.99m/s", text(screen, R.id.speed_tx));
        assertEquals("25.00m", text(screen, R.id.total_height_tx));
        assertEquals("-25.00m", text(screen, R.id.elevation_tx));
        // A vertical drag on the details is taken by the scroll view.
        android.widget.ScrollView scroll = preview.findViewById(R.id.scrollView);
        long now = SystemClock.uptimeMillis();
        // Ten pixels in from the right edge; the move from y 300 to y 200 is a 100 px upward drag.
        float x = scroll.getWidth() - 10;
        scroll.onInterceptTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 300, 0));
        // True means the ScrollView takes over the drag from its children.
        assertTrue(scroll.onInterceptTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, x, 200, 0)));

        click(preview.findViewById(R.id.txt_right));
        HomeActivity home = follow(HomeActivity.class);
        MapView map = home.findViewById(R.id.osmapView);
        boolean shown = false;
        for (Overlay overlay : map.getOverlays()) {
            // Only a Polyline with exactly the three stored path points counts as the shown trace.
            shown |= overlay instanceof Polyline && ((Polyline) overlay).getPoints().size() == 3;
        }
        assertTrue(shown);
    }
}
