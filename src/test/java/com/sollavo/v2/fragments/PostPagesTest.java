/*
 * Robolectric tests that drive MainActivity against a local ApiServer and check its post list
 * pages: filtering by typed text, voice search results, listened progress bars, recent shows
 * online and offline, and which activity opening a post starts. The server is started once for the
 * class and serves a temporary directory holding a features file and three posts. Each test builds
 * a fresh activity. The helpers page, speak and titles repeatedly sleep briefly and run the main
 * looper, because the server's replies arrive on other threads. ShadowMediaPlayer is given
 * durations for both audio streams so that progress can be computed.
 */
package com.sollavo.v2.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.speech.RecognizerIntent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevio.v2.rc.R;
import com.sollavo.core.clients.PlaybackDataStore;
import com.sollavo.core.clients.SollavoDataStore;
import com.sollavo.core.models.PostModel;
import com.sollavo.core.models.ShowModel;
import com.sollavo.stubs.ApiServer;
import com.sollavo.v2.activities.ExpandedPlayerActivity;
import com.sollavo.v2.activities.MainActivity;
import com.sollavo.v2.activities.WebActivity;
import com.sollavo.v2.common.PreferenceSettings;
import com.sollavo.v2.utils.FullPlayerUtils;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PostPagesTest {
    /**
     * MORNING (p1, show s1) and EVENING (p2, show s2) are audio posts whose streams are registered
     * in setUp. JAZZ is a video post with a clickURL and no show. The same strings are served by
     * the server and parsed into PostModels for the stores.
     */
    private static final String MORNING = j("{'id':'p1','type':'AUDIO','title':'Morning News Today','show':{'id':'s1','stream':'http://localhost:8765/media/s1.mp3'}}");
    private static final String EVENING = j("{'id':'p2','type':'AUDIO','title':'Evening News Today','show':{'id':'s2','stream':'http://localhost:8765/media/s2.mp3'}}");
    private static final String JAZZ = j("{'id':'p3','type':'VIDEO','title':'Jazz Hour','clickURL':'http://localhost:8765/media/jazz'}");
    private static ApiServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    /**
     * Lets JSON be written with single quotes. Every apostrophe becomes a double quote, so no
     * value may contain one.
     */
    private static String j(String s) {
        return s.replace('\'', '"');
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // features.json enables only the RECENTSHOWS page, and posts/videos.json lists the three
        // posts in the order the podcasts page is expected to show them.
        File dir = Files.createTempDirectory("posts").toFile();
        new File(dir, "posts").mkdir();
        Files.write(new File(dir, "features.json").toPath(), j("{'pages':[{'page':'RECENTSHOWS'}]}").getBytes());
        Files.write(new File(dir, "posts/videos.json").toPath(), ("{\"posts\":[" + MORNING + "," + EVENING + "," + JAZZ + "]}").getBytes());
        // Port 8765 must match the hard-coded URLs in the post constants and in setUp.
        server = ApiServer.start(dir, 8765);
    }

    @AfterClass
    public static void stopServer() {
        // The server is shared by all tests, so it is stopped only once, after the last one.
        server.stop();
    }

    @Before
    public void setUp() {
        // Registers each stream with a 120000 ms duration and a 0 ms preparation delay.
        // rowShowsListenedProgress relies on this: 30000 / 120000 gives 25.
        for (String show : new String[]{"s1", "s2"}) {
            Uri uri = Uri.parse("http://localhost:8765/media/" + show + ".mp3");
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri), new ShadowMediaPlayer.MediaInfo(120000, 0));
        }
        // setup() takes the activity through create, start, resume and visible, so its menu and
        // list views exist before each test.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @Test
    public void podcastsPageFiltersAndSearchesByVoice() throws Exception {
        // All three posts are shown, in the order they appear in videos.json.
        assertEquals(asList("Morning News Today", "Evening News Today", "Jazz Hour"), page(R.id.page_podcasts, 3));
        assertEquals(3, FullPlayerUtils.getInstance().getPosts().getPosts().size());
        // Matching ignores case: "news" keeps both "... News Today" titles and drops "Jazz Hour".
        activity.onQueryTextChange("news");
        assertEquals(asList("Morning News Today", "Evening News Today"), titles(2));
        // The test expects this phrase to give neither a toast nor a visible result title.
        speak("play live");
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(View.GONE, activity.findViewById(R.id.resultTitle).getVisibility());
        // The words after "play" become the result title: "play news today" gives "news today".
        speak("play news today");
        assertResult("news today", "Morning News Today", "Evening News Today");
    }

    @Test
    public void voiceSearchOutcomes() throws Exception {
        page(R.id.page_podcasts, 3);
        speak("play news today");
        assertResult("news today", "Morning News Today", "Evening News Today");
        // No title holds all three words. The expected answer lists only Morning News Today, the
        // one title sharing two of them (morning, news), under the title "Most suitable shows".
        speak("play morning jazz news");
        assertResult("Most suitable shows", "Morning News Today");
        speak("play weather report");
        assertEquals("No show matches what you said", ShadowToast.getTextOfLatestToast());
        // A voice match on the single video post opens WebActivity at once instead of listing it.
        speak("play jazz hour");
        assertEquals(WebActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void wholeTitleTypedFindsThePost() throws Exception {
        page(R.id.page_podcasts, 3);
        activity.onQueryTextChange("Jazz Hour");
        assertEquals(asList("Jazz Hour"), titles(1));
    }

    @Test
    public void rowShowsListenedProgress() throws Exception {
        page(R.id.page_podcasts, 3);
        // back from the player, where part of the show was heard
        PlaybackDataStore.getInstance().savePosition(new PostModel(new JSONObject(MORNING)).getShow(), 30000);
        controller.pause().resume();
        ProgressBar bar = (ProgressBar) list().getChildAt(0).findViewById(R.id.cellProgress);
        // Polls up to 100 times, sleeping about 20 ms each, until the first row's bar appears.
        for (int i = 0; i < 100 && bar.getVisibility() != View.VISIBLE; i++) {
            idle();
        }
        assertEquals(View.VISIBLE, bar.getVisibility());
        // 30000 of the 120000 ms registered in setUp gives 25 percent.
        assertEquals(25, bar.getProgress());
        // EVENING has no saved position, so its row hides the bar.
        assertEquals(View.GONE, list().getChildAt(1).findViewById(R.id.cellProgress).getVisibility());
    }

    @Test
    public void recentShowsPageListsOpenedPostsNewestFirst() throws Exception {
        // Before any post has been opened, the recent page has no rows and shows the empty text.
        page(R.id.page_recent_shows, 0);
        TextView empty = (TextView) activity.findViewById(R.id.emptyView);
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals("No recent shows yet", empty.getText().toString());
        page(R.id.page_podcasts, 3);
        // Opens Morning, then Jazz, then Evening. Newest first, the recent page should therefore
        // read Evening, Jazz, Morning.
        for (int row : new int[]{0, 2, 1}) {
            list().getChildAt(row).performClick();
        }
        PlaybackDataStore.getInstance().setFinished(new PostModel(new JSONObject(EVENING)).getShow(), true);
        assertEquals(asList("Evening News Today", "Jazz Hour", "Morning News Today"), page(R.id.page_recent_shows, 3));
        SearchView search = (SearchView) shadowOf(activity).getOptionsMenu().findItem(R.id.action_search).getActionView();
        // submit is false, so the list is only filtered and no query is submitted.
        search.setQuery("jazz", false);
        // a tap before the shrunk list is laid out again, on a row past its end, opens nothing
        list().getChildAt(2).performClick();
        assertEquals(asList("Jazz Hour"), titles(1));
        // the row that showed the finished show's bar is reused for the video post
        assertEquals(View.GONE, list().getChildAt(0).findViewById(R.id.cellProgress).getVisibility());
        search.setQuery("news", false);

        // Re-adding MORNING makes it the newest recent post, ahead of Evening.
        PreferenceSettings.getInstance().addRecentPost(new PostModel(new JSONObject(MORNING)));
        // Waits until the client features have been fetched from the server before the refresh
        // below.
        for (int i = 0; i < 100 && SollavoDataStore.getInstance().getClientFeatures() == null; i++) {
            idle();
        }
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipeRefresh);
        // setRefreshing(true) by itself does not call the OnRefreshListener. The next line
        // therefore reads SwipeRefreshLayout's private mListener field by reflection and calls
        // onRefresh, as a user pull would.
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        // The "news" query is still applied, so Jazz Hour stays out, and Morning now comes first.
        assertEquals(asList("Morning News Today", "Evening News Today"), titles(2));
        // The spinner must be cleared once the reload has finished.
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void offlineRecentShowsAreTheDownloadedOnes() throws Exception {
        // All three posts are marked recent, but only s1 gets a file under files/downloads, named
        // by its show id.
        for (String post : new String[]{MORNING, EVENING, JAZZ}) {
            PreferenceSettings.getInstance().addRecentPost(new PostModel(new JSONObject(post)));
        }
        File downloads = new File(activity.getFilesDir(), "downloads");
        assertTrue(downloads.mkdirs() && new File(downloads, "s1").createNewFile());
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network reported as disconnected, the recent page is expected to list
        // only posts whose show file has been downloaded.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
        assertEquals(asList("Morning News Today"), page(R.id.page_recent_shows, 1));
        new File(downloads, "s1").delete();
        // Once the file is deleted, resuming rebuilds the list with no rows.
        controller.pause().resume();
        assertEquals(asList(), titles(0));
    }

    @Test
    public void openingPostsFromAnyPage() throws Exception {
        page(R.id.page_podcasts, 3);
        // Row 2 is the JAZZ video. With no YouTube package installed, it opens WebActivity with
        // the clickURL as an extra.
        list().getChildAt(2).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://localhost:8765/media/jazz", web.getStringExtra("com.sollavo.activities.web.URL"));

        PackageInfo youtube = new PackageInfo();
        youtube.packageName = "com.google.android.youtube";
        // Once a package with that name is installed, the same click sends an intent aimed at it,
        // carrying the clickURL as data.
        shadowOf(activity.getPackageManager()).installPackage(youtube);
        list().getChildAt(2).performClick();
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.youtube", video.getPackage());
        assertEquals("http://localhost:8765/media/jazz", video.getDataString());

        PreferenceSettings.getInstance().addRecentPost(new PostModel(new JSONObject(MORNING)));
        // The recent page has two rows: MORNING, just added and so newest, then JAZZ, which was
        // opened by the clicks above.
        page(R.id.page_recent_shows, 2);
        list().getChildAt(0).performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(ExpandedPlayerActivity.class.getName(), player.getComponent().getClassName());
        assertEquals("s1", ((ShowModel) player.getSerializableExtra("com.sollavo.activities.expanded.SHOW_MODEL_KEY")).getId());
        assertTrue(player.getBooleanExtra("com.sollavo.activities.expanded.AUTOPLAY", false));
        // Starting from a recent row passes the page name as the "source" extra.
        assertEquals("RECENTSHOWS", player.getStringExtra("source"));
    }

    private List<String> page(int menuId, int rows) throws InterruptedException {
        // Switches pages through the same handler a menu tap uses, then waits for the expected row
        // count.
        activity.onOptionsItemSelected(new RoboMenuItem(menuId));
        return titles(rows);
    }

    private void speak(String phrase) throws InterruptedException {
        // Choosing voice search should start a speech recognizer activity. Its result is then
        // delivered as RESULT_OK, with the phrase as the only recognized text.
        activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(R.id.voice_search));
        Intent asked = shadowOf(activity).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.getAction());
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(asList(phrase))));
        // One idle lets the activity handle the result before the caller checks the list.
        idle();
    }

    private void assertResult(String title, String... posts) throws InterruptedException {
        // The rows are checked before the header, so the wait inside titles also covers the header
        // being set.
        assertEquals(asList(posts), titles(posts.length));
        assertEquals(title, ((TextView) activity.findViewById(R.id.resultTitle)).getText().toString());
    }

    private RecyclerView list() {
        return (RecyclerView) activity.findViewById(R.id.listView);
    }

    /** The titles of the shown rows, once there are that many (waiting for the server). */
    private List<String> titles(int count) throws InterruptedException {
        // list() is checked for null on each pass, since the view may not exist yet after a page
        // change.
        List<String> titles = new ArrayList<>();
        // The first pass always runs, so titles(0) still idles once. After 100 passes (about 2 s
        // of sleeps), whatever is shown is returned, and the caller's assertion reports the
        // mismatch.
        for (int i = 0; i < 100 && (i == 0 || titles.size() != count); i++) {
            idle();
            titles.clear();
            for (int row = 0; list() != null && row < list().getChildCount(); row++) {
                titles.add(((TextView) list().getChildAt(row).findViewById(R.id.cellTitle)).getText().toString());
            }
        }
        return titles;
    }

    private static void idle() throws InterruptedException {
        // The real sleep gives the server and loader threads time to answer. idleFor then runs the
        // main-looper tasks due within the next 20 ms of Robolectric's clock.
        Thread.sleep(20);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
}
