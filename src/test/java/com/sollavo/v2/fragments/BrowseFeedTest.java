/*
 * Exercises the browse and feed pages of MainActivity under Robolectric, with a local server on
 * port 8765 serving JSON files written into a temporary folder. The root list mixes two page rows,
 * two stations and three nested lists. One of those lists has no file, so its request fails. Rows
 * are found by caption among the RecyclerView's attached children. await alternates short sleeps
 * with looper steps so network answers reach the UI.
 */
package com.sollavo.v2.fragments;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.bralevio.v2.rc.R;
import com.sollavo.core.models.ListStationModel;
import com.sollavo.core.models.Model;
import com.sollavo.core.models.ShowModel;
import com.sollavo.stubs.ApiServer;
import com.sollavo.v2.activities.ExpandedPlayerActivity;
import com.sollavo.v2.activities.MainActivity;
import com.sollavo.v2.common.PreferenceSettings;
import com.sollavo.v2.view.FeedCardView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The tall screen lets the root list lay out every row at once, which matters because row() only
 * sees attached children.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h2000dp")
public class BrowseFeedTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = ApiServer.start(folder.getRoot(), 8765);
        StringBuilder many = new StringBuilder();
        for (int i = 1; i <= 12; i++) {
            many.append(i > 1 ? "," : "").append(station("m" + i, "Many " + i, ""));
        }
        write("lists/many", "{items:[" + many + "]}");
        write("lists/more", "{items:[{type:'page',page:'RECENT',title:'Recent'},{type:'list',id:'many',title:'Many'}]}");
        // Gone declares 3 children, but no lists/gone file is written. More declares 5, while its
        // file holds only 2 items.
        write("lists/root", "{items:[{type:'page',page:'RECENT',title:'Recent'},{type:'page',page:'MY_STATIONS',title:'Favs'},"
                + station("s1", "One", "w1") + "," + station("s2", "Two", "")
                + ",{type:'list',id:'many',title:'Many',childrenCount:'12'},{type:'list',id:'more',title:'More',childrenCount:'5'}"
                + ",{type:'list',id:'gone',title:'Gone',childrenCount:'3'}]}");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void browsePageShowsRootRows() throws Exception {
        start();
        // Only the station with a non-empty wls value has its checker selected.
        assertTrue(row("One").findViewById(R.id.our_app_checker).isSelected());
        assertFalse(row("Two").findViewById(R.id.our_app_checker).isSelected());
        assertEquals("0", count("Recent").getText().toString());
        assertEquals("0", count("Favs").getText().toString());
        // stations first: strip of at most 10 and see all instead of the count
        assertEquals(10, strip("Many").getAdapter().getItemCount());
        assertEquals(View.VISIBLE, row("Many").findViewById(R.id.view_all_stations).getVisibility());
        assertEquals(View.GONE, count("Many").getVisibility());
        // other lists: the number of loaded items; a failed request hides the count
        assertEquals("2", count("More").getText().toString());
        assertEquals(View.VISIBLE, count("More").getVisibility());
        assertEquals(View.GONE, count("Gone").getVisibility());
    }

    @Test
    public void listTapsOpenPlainListsAndPageRowsOpenStations() throws Exception {
        // Stores a recent station before start, so the Recent strip has one entry.
        PreferenceSettings.getInstance().addRecentStation(new ListStationModel(new JSONObject(station("s9", "Nine", ""))));
        start();
        assertEquals(1, strip("Recent").getAdapter().getItemCount());
        // See all on Many opens the full list as one back stack entry, and that list includes the
        // twelfth station.
        row("Many").findViewById(R.id.view_all_stations).performClick();
        idle();
        await(() -> row("Many 12") != null);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        activity.onBackPressed();
        idle();
        await(() -> row("More") != null);
        // A plain list row opens that list's own items. There, nested lists show their count and
        // no expanded strip, and Recent now counts the stored station.
        row("More").performClick();
        idle();
        await(() -> row("Many") != null && count("Many").getText().toString().equals("12"));
        assertEquals(View.GONE, row("Many").findViewById(R.id.expanded_browse_container).getVisibility());
        assertEquals("1", count("Recent").getText().toString());
        row("Recent").performClick();
        await(() -> row("Nine") != null);
    }

    @Test
    public void storedListIsReusedWithoutSecondRequest() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        // Serves the file's own body but counts requests. A second browse page must reuse the
        // stored More list, so hits stays at 1.
        byte[] body = Files.readAllBytes(new File(folder.getRoot(), "lists/more.json").toPath());
        server.getHttpServer().createContext("/lists/more", ex -> {
            hits.incrementAndGet();
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        start();
        // The extra sleep and idle give a second request time to show up if one were made.
        activity.showPage(new BrowseFragment(), false);
        idle();
        await(() -> row("Gone") != null && count("Gone").getVisibility() == View.GONE);
        Thread.sleep(200);
        idle();
        assertEquals(1, hits.get());
        assertEquals("2", count("More").getText().toString());
    }

    @Test
    public void stationTapsAddRecentAndPlayLive() throws Exception {
        start();
        // A station tap opens the expanded player with a live show on the station's stream.
        row("One").performClick();
        ShowModel show = playedShow();
        assertTrue(show.isLive());
        assertEquals("http://localhost:8765/media/s1.mp3", show.getStreamUrl());

        await(() -> strip("Many").getChildCount() > 0);
        // A tap in the Many strip plays m1 and puts it before s1 in the recent list, newest first.
        strip("Many").getChildAt(0).performClick();
        assertEquals("m1", playedShow().getId());
        assertEquals("m1", PreferenceSettings.getInstance().readRecentList().get(0).getId());
        assertEquals("s1", PreferenceSettings.getInstance().readRecentList().get(1).getId());
        // After the activity goes through stop and restart, the Recent strip holds both stations.
        controller.pause().stop().restart().resume();
        idle();
        assertEquals(2, strip("Recent").getAdapter().getItemCount());
    }

    @Test
    public void feedPageShowsCardsAndTapOpensPost() throws Exception {
        write("posts/feed", "{posts:[" + post("p1", "First") + "," + post("p2", "Second") + "]}");
        start();
        shadowOf(activity).clickMenuItem(R.id.page_feed);
        await(() -> list().getChildCount() == 2);
        FeedCardView card = (FeedCardView) list().getChildAt(0);
        assertEquals("First", ((TextView) card.findViewById(R.id.feed_title)).getText().toString());
        assertEquals("About First", ((TextView) card.findViewById(R.id.feed_summary)).getText().toString());
        // The empty image string leaves the drawee showing its placeholder.
        assertTrue(card.getHeroView().getPlaylistImage().getHierarchy().hasPlaceholderImage());

        card.performClick();
        // The card tap starts the expanded player with the post's show and FEED as source. It also
        // records the post as the most recent one.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("show-p1", ((ShowModel) intent.getSerializableExtra(ExpandedPlayerActivity.SHOW_MODEL_KEY)).getId());
        assertEquals("FEED", intent.getStringExtra("source"));
        assertEquals("p1", PreferenceSettings.getInstance().getRecentPosts().get(0).getId());

        // a drag that starts on the playlist image scrolls and opens nothing
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        // A down, a 190 px move and an up form a drag, which must start no activity.
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 200, 0));
        list().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 200, 0));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // a tap on the playlist image opens the post once
        View second = list().getChildAt(1);
        // A down and an up at the same point form a tap. playedShow takes the one started
        // activity, and the null check confirms there was no second one.
        second.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        second.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        idle();
        assertEquals("show-p2", playedShow().getId());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    @Config(qualifiers = "w360dp-h470dp")
    public void lateListAnswerLeavesReusedRowAlone() throws Exception {
        // Counts requests to the a lists and the answers sent. Each answer waits a second, so rows
        // are recycled before it arrives.
        AtomicInteger asked = new AtomicInteger(), answered = new AtomicInteger();
        StringBuilder rows = new StringBuilder();
        for (int i = 1; i <= 20; i++) {
            // Rows 1 to 10 are lists a1 to a10, titled by id. Rows 11 to 20 all load list b and
            // are titled b11 to b20.
            String id = i <= 10 ? "a" + i : "b";
            rows.append(i > 1 ? "," : "").append("{type:'list',id:'" + id + "',title:'" + (i <= 10 ? id : "b" + i) + "'}");
            server.getHttpServer().createContext("/lists/a" + i, ex -> {
                asked.incrementAndGet();
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
                // 10 is the byte length of the empty list body that follows.
                ex.sendResponseHeaders(200, 10);
                ex.getResponseBody().write("{items:[]}".getBytes());
                ex.close();
                answered.incrementAndGet();
            });
        }
        // List b holds one item, so every b row counts 1.
        write("lists/b", "{items:[{type:'page',page:'RECENT'}]}");
        write("lists/root", "{items:[" + rows + "]}");
        // The short screen fits only a few rows, so scrolling 40 times by 100 px recycles the a
        // rows for b rows.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        await(() -> row("a1") != null);
        // the rows scrolled away are reused for the b rows before the a lists answer
        for (int i = 0; i < 40; i++) {
            list().scrollBy(0, 100);
        }
        await(() -> row("b20") != null);
        // Waits until every a request made has been answered. It then checks that no late empty
        // answer changed a reused row: each visible row must read 1.
        await(() -> asked.get() > 0 && answered.get() == asked.get());
        Thread.sleep(100);
        idle();
        for (int i = 0; i < list().getChildCount(); i++) {
            assertEquals("1", ((TextView) list().getChildAt(i).findViewById(R.id.children_count)).getText().toString());
        }
    }

    /**
     * Keeps the controller for lifecycle steps and waits until the root has loaded. That means the
     * Gone count is hidden after its failed request, More shows 2 and the Many strip has an
     * adapter.
     */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        await(() -> row("Gone") != null && count("Gone").getVisibility() == View.GONE
                && count("More").getText().toString().equals("2") && strip("Many").getAdapter() != null);
    }

    /**
     * Takes the next started activity, so each call consumes one. That activity must be the
     * expanded player with AUTOPLAY set.
     */
    private ShowModel playedShow() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpandedPlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra(ExpandedPlayerActivity.AUTOPLAY, false));
        return (ShowModel) intent.getSerializableExtra(ExpandedPlayerActivity.SHOW_MODEL_KEY);
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.page_list);
    }

    /**
     * Returns null when no attached row has this caption. count and strip dereference the result,
     * so they need the row on screen.
     */
    private View row(String title) {
        for (int i = 0; list() != null && i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            TextView caption = (TextView) row.findViewById(R.id.browseTextView);
            if (caption != null && caption.getText().toString().equals(title)) {
                return row;
            }
        }
        return null;
    }

    private TextView count(String title) {
        return (TextView) row(title).findViewById(R.id.children_count);
    }

    private RecyclerView strip(String title) {
        return (RecyclerView) row(title).findViewById(R.id.horizontalStationsList);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Runs up to 100 rounds of a 30 ms sleep plus a looper step, then asserts the condition once
     * more.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(30);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * For example, station("s1", "One", "w1") streams from media/s1.mp3 and has an empty image.
     */
    private static String station(String id, String title, String wls) {
        return "{type:'station',id:'" + id + "',title:'" + title + "',wls:'" + wls
                + "',image:'',stream:'http://localhost:8765/media/" + id + ".mp3'}";
    }

    /**
     * For example, post("p1", "First") gives the summary About First and a show with id show-p1
     * streaming media/p1.mp3.
     */
    private static String post(String id, String title) {
        return "{type:'AUDIO',id:'" + id + "',title:'" + title + "',summary:'About " + title
                + "',image:'',show:{id:'show-" + id + "',title:'" + title + "',stream:'http://localhost:8765/media/" + id + ".mp3'}}";
    }

    /**
     * Appends .json to the name under the served folder, so lists/more becomes lists/more.json,
     * the file the counting handler also reads.
     */
    private void write(String name, String json) throws Exception {
        File file = new File(folder.getRoot(), name + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes());
    }
}
