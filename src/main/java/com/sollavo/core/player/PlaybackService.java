/*
 * Plays shows as a started Android service: onStartCommand turns the play, pause, resume, stop and
 * seek intents into calls on one ExoPlayerWrapper at a time and sends a server log for each.
 * Positions of non-live shows and completion flags go to PlaybackDataStore. The service listens to
 * its own player and forwards each state to a static listener on the main thread, while a
 * connectivity receiver tells the player when the network drops or returns.
 */
package com.sollavo.core.player;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.sollavo.core.clients.PlaybackDataStore;
import com.sollavo.core.clients.ShowsDownloadManager;
import com.sollavo.core.models.ShowModel;
import com.sollavo.core.utils.ConnectionListener;
import com.sollavo.core.utils.Logger;
import com.sollavo.v2.utils.ServerLogHelper;

import java.util.EnumSet;

/**
 * Plays one show at a time through its ExoPlayerWrapper, as the intents of PlaybackServiceHelper ask.
 */
public class PlaybackService extends Service implements PlayerWrapper.StateListener {
    public static final String ACTION_PLAY = "com.sollavo.core.player.action.PLAY";
    public static final String ACTION_PAUSE = "com.sollavo.core.player.action.PAUSE";
    public static final String ACTION_RESUME = "com.sollavo.core.player.action.RESUME";
    public static final String ACTION_STOP = "com.sollavo.core.player.action.STOP";
    public static final String ACTION_SEEK = "com.sollavo.core.player.action.SEEK";
    static final String EXTRA_SHOW = "show";
    static final String EXTRA_LIVE = "isLive";
    static final String EXTRA_SECONDS = "seconds";

    /**
     * Set in onCreate and cleared in onDestroy, so getInstance returns null while no service runs.
     */
    private static PlaybackService instance;
    /**
     * Static so a screen can register before the service exists.
     */
    private static PlayerWrapper.StateListener stateListener;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private ExoPlayerWrapper player;
    private ShowModel show;
    /**
     * Set by a stop and cleared by every play.
     */
    private boolean shouldStop;

    private final BroadcastReceiver connectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (player == null) {
                return;
            }
            boolean connected = ConnectionListener.getInstatnce().checkConnection();
            player.setInternetLost(!connected);
            if (connected) {
                player.connectionBack();
            } else {
                player.bufferingOnLooseConnection();
            }
        }
    };

    public static PlaybackService getInstance() {
        return instance;
    }

    /**
     * The screen that shows the player state; it hears each change on the main thread.
     */
    public static void setStateListener(PlayerWrapper.StateListener listener) {
        stateListener = listener;
    }

    public boolean getShouldStopFlag() {
        return shouldStop;
    }

    public PlayerWrapper getPlayer() {
        return player;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives a null action, which matches no branch.
        String action = intent != null ? intent.getAction() : null;
        Logger.logD("PlaybackService " + action);
        if (ACTION_PLAY.equals(action)) {
            play((ShowModel) intent.getSerializableExtra(EXTRA_SHOW));
        } else if (player == null) {
            return START_NOT_STICKY;
        } else if (ACTION_PAUSE.equals(action)) {
            player.pause();
            savePosition();
            log(ServerLogHelper.PlayAction.ACTION_PAUSE, show.isLive());
        } else if (ACTION_RESUME.equals(action)) {
            player.start();
            log(ServerLogHelper.PlayAction.ACTION_RESUME, show.isLive());
        } else if (ACTION_STOP.equals(action)) {
            // The position is read before stop and release.
            savePosition();
            shouldStop = true;
            player.stop();
            player.release();
            // The live flag comes from the intent when stop(context, isLive) sent one, and
            // otherwise from the current show.
            log(ServerLogHelper.PlayAction.ACTION_STOP, intent.getBooleanExtra(EXTRA_LIVE, show.isLive()));
        } else if (ACTION_SEEK.equals(action)) {
            int seconds = intent.getIntExtra(EXTRA_SECONDS, 0);
            // Seeking happens only while started or paused, but the request is logged in any
            // state.
            if (EnumSet.of(PlayerWrapper.State.STARTED, PlayerWrapper.State.PAUSED).contains(player.getState())) {
                player.rewinds(seconds);
            }
            // The sign sets the logged direction: -15 logs backward, while 0 or 30 logs forward.
            log(seconds < 0 ? ServerLogHelper.PlayAction.ACTION_SEEK_BACKWARD : ServerLogHelper.PlayAction.ACTION_SEEK_FORWARD, show.isLive());
        }
        return START_NOT_STICKY;
    }

    private void play(ShowModel newShow) {
        ShowsDownloadManager downloads = ShowsDownloadManager.getInstance(this);
        // Status 2 means the downloaded file exists, so its path is played instead of the stream
        // URL.
        String url = downloads.getStatus(newShow) == 2 ? downloads.getFile(newShow).getPath() : newShow.getStreamUrl();
        shouldStop = false;
        // The player is kept and only its URL changed just when neither the old nor the new show
        // is live; show is set whenever player is, so it is non-null here.
        if (player != null && !newShow.isLive() && !show.isLive()) {
            savePosition();
            show = newShow;
            PlaybackDataStore.getInstance().setPlayedShow(show);
            player.changePlayedUrl(url);
        } else {
            if (player != null) {
                player.release();
            }
            show = newShow;
            PlaybackDataStore.getInstance().setPlayedShow(show);
            player = new ExoPlayerWrapper(this);
            // The listener is attached before preparing starts, so the first state changes reach
            // the service.
            player.setStateListener(this);
            player.setDataSource(url);
            player.prepareAsync();
        }
        log(ServerLogHelper.PlayAction.ACTION_PLAY, show.isLive());
    }

    private void savePosition() {
        int position = player.getPosition();
        // Live shows keep no position, and a negative one is never stored.
        if (!show.isLive() && position >= 0) {
            PlaybackDataStore.getInstance().savePosition(show, position);
        }
    }

    private void log(ServerLogHelper.PlayAction action, boolean isLive) {
        ServerLogHelper.getInstance(this).sendPlaybleLog(action, player.getDataSource(), show.getTitle(), isLive);
    }

    @Override
    public void onStateChanged(final PlayerWrapper.State state) {
        if (state == PlayerWrapper.State.PLAYBACK_COMPLETE) {
            // Stored before the post, so it is saved even when no listener is set.
            PlaybackDataStore.getInstance().setFinished(show, true);
        }
        // The listener runs on the main thread whatever thread reported the state, and it is read
        // only when the Runnable runs.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (stateListener != null) {
                    stateListener.onStateChanged(state);
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        unregisterReceiver(connectivityReceiver);
        if (player != null) {
            player.release();
        }
        instance = null;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
