/*
 * Drives PlaybackService under Robolectric against a local server on port 8765 that serves a
 * per-test temporary folder plus three extra endpoints. One endpoint never answers, one answers
 * 429, and one keeps an open response. Robolectric does not deliver started-service intents on its
 * own, so pump feeds them to the service and runs the main looper. waitFor repeats that until a
 * condition holds. Logged events are read back from the server.
 */
package com.sollavo.core.player;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bralevio.v2.rc.R;
import com.sollavo.core.clients.PlaybackDataStore;
import com.sollavo.core.clients.SollavoDataStore;
import com.sollavo.core.models.ClientFeaturesModel;
import com.sollavo.core.models.PostsModel;
import com.sollavo.core.models.ShowModel;
import com.sollavo.stubs.ApiServer;
import com.sollavo.v2.activities.ExpandedPlayerActivity;
import com.sollavo.v2.utils.FullPlayerUtils;
import com.sollavo.v2.utils.ServerLogHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    private static final String URL = "http://localhost:8765/";
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private ApiServer server;
    private final AtomicInteger stalls = new AtomicInteger();
    private Application app;
    private PlaybackService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = ApiServer.start(folder.getRoot(), 8765);
        // Counts requests. The handler returns without sending headers or closing, so each request
        // hangs.
        server.getHttpServer().createContext("/stall", ex -> stalls.incrementAndGet());
        server.getHttpServer().createContext("/busy", ex -> { ex.sendResponseHeaders(429, -1); ex.close(); });
        // A length of 0 means a chunked response: 4096 zero bytes are flushed and the exchange is
        // left open, so the player gets a stream of unknown length.
        server.getHttpServer().createContext("/hold", ex -> {
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(new byte[4096]);
            ex.getResponseBody().flush();
        });
        features("{sendLogs:false}");
        // Clears the static state listener so none from an earlier test stays set.
        PlaybackService.setStateListener(null);
        // Only create() runs, so intents sent through PlaybackServiceHelper reach this instance
        // only through pump.
        service = Robolectric.buildService(PlaybackService.class).create().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void fullPlayerPlaysPostsAndButtonsAct() throws Exception {
        // Drops the FullPlayerUtils singleton so posts from an earlier test cannot leak in.
        reset(FullPlayerUtils.class);
        // Two posts whose shows use their id as title. The stream of b is a path not written to
        // the served folder; a points at the open /hold stream.
        FullPlayerUtils.getInstance().setPosts(new PostsModel(new JSONObject("{posts:[{type:'AUDIO',title:'Bee',show:"
                + show("b", URL + "media/none.mp3", false) + "},{type:'AUDIO',title:'Ant',show:" + show("a", URL + "hold", false) + "}]}")));
        ShowModel downloaded = show("b", URL + "media/none.mp3", false);
        File file = new File(app.getFilesDir(), "downloads/b");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), new byte[4000]);
        // another show had finished (4000 bytes: 250 ms) before the continuousPlay post is tapped
        Files.write(new File(file.getParentFile(), "c").toPath(), new byte[4000]);
        // After STARTED, the looper clock is moved by the file's length so that c reaches
        // PLAYBACK_COMPLETE before the expanded player opens.
        PlaybackServiceHelper.play(app, show("c", URL + "media/none.mp3", false));
        waitFor(() -> service.getPlayer() != null && service.getPlayer().getState() == PlayerWrapper.State.STARTED);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        waitFor(() -> service.getPlayer().getState() == PlayerWrapper.State.PLAYBACK_COMPLETE);

        // Opens the expanded player with autoplay and continuous play on b. Because the file for b
        // exists under downloads, the player reads that file instead of the URL.
        ExpandedPlayerActivity activity = Robolectric.buildActivity(ExpandedPlayerActivity.class, new Intent(app, ExpandedPlayerActivity.class)
                .putExtra("com.sollavo.activities.expanded.AUTOPLAY", true)
                .putExtra("com.sollavo.activities.expanded.SHOW_MODEL_KEY", downloaded)
                .putExtra("continuousPlay", true).putExtra("source", "RECENTSHOWS")).setup().get();
        TextView state = (TextView) activity.findViewById(R.id.player_state);
        assertEquals("b", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
        waitFor(() -> service.getPlayer() != null);
        PlayerWrapper player = service.getPlayer();
        assertEquals(file.getPath(), player.getDataSource());
        waitFor(() -> "STARTED".equals(state.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        // the downloaded show ends, continuous play goes on with the next post through changePlayedUrl
        waitFor(() -> "STARTED".equals(state.getText().toString()) && (URL + "hold").equals(player.getDataSource()));
        // Continuous play keeps the same player object and only swaps its data source.
        assertSame(player, service.getPlayer());
        assertEquals(-1, player.getDuration()); // a stream of unknown length
        // After the switch, b is stored as finished and the title shows a, the next post in the
        // list set above.
        assertTrue(PlaybackDataStore.getInstance().isFinished(downloaded));
        assertEquals("a", ((TextView) activity.findViewById(R.id.player_title)).getText().toString());
        RecyclerView posts = (RecyclerView) activity.findViewById(R.id.player_posts);
        assertEquals(View.VISIBLE, posts.getVisibility());
        assertEquals(2, posts.getAdapter().getItemCount());

        // A click on play/pause marks the action as manual for the log helper.
        activity.findViewById(R.id.player_play_pause).performClick();
        assertTrue(ServerLogHelper.getInstance(app).isManualClick());
        waitFor(() -> "PAUSED".equals(state.getText().toString()));
        activity.findViewById(R.id.player_play_pause).performClick();
        waitFor(() -> "STARTED".equals(state.getText().toString()));
        activity.findViewById(R.id.player_forward).performClick();
        waitFor(() -> player.getPosition() >= 30000);
        activity.findViewById(R.id.player_back).performClick();
        waitFor(() -> player.getPosition() < 30000);
        activity.findViewById(R.id.player_stop).performClick();
        waitFor(() -> "STOPPED".equals(state.getText().toString()));

        // A live show opened without continuous play hides the post list and leaves no stored
        // posts.
        ExpandedPlayerActivity live = Robolectric.buildActivity(ExpandedPlayerActivity.class, new Intent(app, ExpandedPlayerActivity.class)
                .putExtra("com.sollavo.activities.expanded.SHOW_MODEL_KEY", show("r", URL + "hold", true))).setup().get();
        assertEquals(View.GONE, live.findViewById(R.id.player_posts).getVisibility());
        assertNull(FullPlayerUtils.getInstance().getPosts());
    }

    @Test
    public void stallRestartsOnceThenStopsLiveShow() throws Exception {
        // Plays a live show on /stall, whose first request hangs.
        PlaybackServiceHelper.play(app, show("s", URL + "stall", true));
        waitFor(() -> stalls.get() == 1);
        // 17 s of looper time does not yet restart the player. One more second brings a second
        // request. 18 s after that, the player is STOPPED, ACTION_STOP was the last action, and
        // the connection error toast is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(17));
        assertEquals(PlayerWrapper.State.PREPARING, service.getPlayer().getState());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> stalls.get() == 2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(18));
        assertEquals(PlayerWrapper.State.STOPPED, service.getPlayer().getState());
        assertEquals(PlaybackService.ACTION_STOP, PlaybackServiceHelper.getLastAction());
        assertEquals(app.getString(R.string.connection_error_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void http429RedirectsOtherErrorsFail() throws Exception {
        // No media/missing.mp3 exists in the served folder, so this play ends in ERROR. The 429
        // from /busy leads to REDIRECT instead.
        PlaybackServiceHelper.play(app, show("m", URL + "media/missing.mp3", false));
        waitFor(() -> service.getPlayer().getState() == PlayerWrapper.State.ERROR);
        PlaybackServiceHelper.play(app, show("z", URL + "busy", false));
        waitFor(() -> service.getPlayer().getState() == PlayerWrapper.State.REDIRECT);
    }

    @Test
    public void networkLossPreparesAndReturnClears() throws Exception {
        PlaybackServiceHelper.play(app, show("a", URL + "hold", false));
        waitFor(() -> service.getPlayer().getState() == PlayerWrapper.State.STARTED);
        // A null active network means offline; the broadcast announces the change.
        setOnline(false);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Losing the network while STARTED moves the player back to PREPARING with internetGone
        // set. When the network returns, the flag is cleared.
        waitFor(() -> service.getPlayer().getState() == PlayerWrapper.State.PREPARING && service.getPlayer().internetGone);
        setOnline(true);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> !service.getPlayer().internetGone);
    }

    @Test
    public void serverLogsReachEvents() throws Exception {
        // Turns logging on with custom buffer sizes. features() rebuilds the log helper so these
        // values are used.
        features("{sendLogs:true,exoplayer:{minBufferMs:5000,maxBufferMs:40000,bufferForPlaybackMs:2000}}");
        PlaybackServiceHelper.play(app, show("z", URL + "busy", false));
        // A single play against /busy yields the play action, the 429 error and the buffering
        // state change in the server log.
        waitFor(() -> logged("player_action", "action_play") != null && logged("exoplayer_error", "429") != null
                && logged("exoplayer_state_changed", "ExoPlayer.STATE_BUFFERING") != null);
        assertEquals("programmatically", logged("player_action", "action_play").getString("action_owner"));
        assertTrue(logged("player_action", "action_play").getJSONObject("connection").getBoolean("is_connected"));
        assertEquals(5000, logged("min_buffer_ms", "5000").getInt("min_buffer_ms"));
        assertEquals(40000, logged("min_buffer_ms", "5000").getInt("max_buffer_ms"));
        assertEquals(2000, logged("min_buffer_ms", "5000").getInt("duration_for_playback_ms"));
        // With the manual flag set, the stop is logged with owner manually instead of
        // programmatically.
        ServerLogHelper.getInstance(app).setManulClick(true);
        PlaybackServiceHelper.stop(app);
        waitFor(() -> logged("player_action", "action_stop") != null);
        assertEquals("manually", logged("player_action", "action_stop").getString("action_owner"));
    }

    @Test
    public void offlineLogsAreQueuedUntilConnectionReturns() throws Exception {
        features("{sendLogs:true}");
        setOnline(false);
        PlaybackServiceHelper.play(app, show("a", URL + "hold", false));
        // pump delivers the play intent while offline. After 1.5 s, still no play event has
        // reached the server.
        pump();
        Thread.sleep(1500);
        assertNull(logged("player_action", "action_play"));
        // No connectivity broadcast is sent here, yet the held event arrives. It keeps
        // is_connected false from when it was recorded.
        setOnline(true);
        waitFor(() -> logged("player_action", "action_play") != null);
        assertFalse(logged("player_action", "action_play").getJSONObject("connection").getBoolean("is_connected"));
    }

    private static ShowModel show(String id, String stream, boolean live) throws Exception {
        return new ShowModel(new JSONObject().put("id", id).put("title", id).put("stream", stream).put("live", live));
    }

    private void features(String json) throws Exception {
        SollavoDataStore.getInstance().setClientFeatures(new ClientFeaturesModel(new JSONObject(json)));
        // Nulls the log helper singleton so the next getInstance call is built with the features
        // just set.
        reset(ServerLogHelper.class);
    }

    /**
     * Clears a static field named instance through reflection. getDeclaredField throws if the
     * class has no such field.
     */
    private static void reset(Class<?> type) throws Exception {
        java.lang.reflect.Field field = type.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
    }

    private void setOnline(boolean online) {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
                : null);
    }

    /**
     * Returns the details of the first server event whose value under key contains value, or null
     * if none does. optString gives an empty string for a missing key, so such events never match
     * a non-empty value.
     */
    private JSONObject logged(String key, String value) {
        try {
            for (String event : server.getEvents()) {
                JSONObject details = new JSONObject(event).getJSONObject("details");
                if (details.optString(key).contains(value)) {
                    return details;
                }
            }
            return null;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private void pump() {
        // Feeds each queued startService intent to the service in order, then runs all due main
        // looper work.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            service.onStartCommand(intent, 0, 1);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Runs up to 250 rounds of pump plus a 20 ms sleep, about 5 s in all, then fails.
        for (int i = 0; i < 250; i++) {
            pump();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail();
    }
}
