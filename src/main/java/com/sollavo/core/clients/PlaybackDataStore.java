/*
 * Keeps, for the whole process, the show PlaybackService last started, and stores per-show
 * playback state in the private "playback" preferences file under keys built from the show id.
 */
package com.sollavo.core.clients;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollavo.core.models.ShowModel;
import com.sollavo.core.utils.SollavoApplication;

/**
 * The show now played, and the saved position and finished flag of each show (kept in
 * SharedPreferences by show id).
 */
public class PlaybackDataStore {
    private static PlaybackDataStore instance;

    /**
     * PlaybackService.play sets this on every play request; it stays null until the first one, so
     * isPlayedShowLive answers false before then.
     */
    private ShowModel playedShow;

    public static PlaybackDataStore getInstance() {
        if (instance == null) {
            instance = new PlaybackDataStore();
        }
        return instance;
    }

    public void setPlayedShow(ShowModel show) {
        playedShow = show;
    }

    public boolean isPlayedShowLive() {
        return playedShow != null && playedShow.isLive();
    }

    public void savePosition(ShowModel show, int position) {
        // The key is "position_" plus the id, so show "42" is stored under "position_42"; apply()
        // writes to disk in the background.
        prefs().edit().putInt("position_" + show.getId(), position).apply();
    }

    public int getSavedPosition(ShowModel show) {
        // A show that was never saved reads as 0.
        return prefs().getInt("position_" + show.getId(), 0);
    }

    public void setFinished(ShowModel show, boolean finished) {
        prefs().edit().putBoolean("finished_" + show.getId(), finished).apply();
    }

    public boolean isFinished(ShowModel show) {
        return prefs().getBoolean("finished_" + show.getId(), false);
    }

    private SharedPreferences prefs() {
        return SollavoApplication.getAppContext().getSharedPreferences("playback", Context.MODE_PRIVATE);
    }
}
