package com.sollavo.v2.rating;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollavo.core.utils.LocaleUtils;
import com.sollavo.core.utils.SollavoApplication;
import com.bralevio.v2.rc.R;

/**
 * The rating prompt's texts and its schedule: the prompt waits three days after the first check
 * and after each "later", and stops for good once the user rated or chose "never".
 */
public class RatingModel {
    /**
     * Three days in milliseconds: 3 × 24 × 60 × 60 × 1000 = 259,200,000. The long 1000L makes the
     * last multiplication long.
     */
    private static final long WAIT_MS = 3 * 24 * 60 * 60 * 1000L;
    private static final String NEXT_LAUNCH_KEY = "next_launch";
    private static final String STOPPED_KEY = "stopped";

    private final SharedPreferences preferences =
            SollavoApplication.getAppContext().getSharedPreferences("rating", Context.MODE_PRIVATE);

    public String getRatingTitle() {
        return LocaleUtils.getInstance().getString(R.string.rating_title);
    }

    public String getRatingMessage() {
        return LocaleUtils.getInstance().getString(R.string.rating_message);
    }

    public String getRateButtonTitle() {
        return LocaleUtils.getInstance().getString(R.string.rating_rate);
    }

    public String getLaterButtonTitle() {
        return LocaleUtils.getInstance().getString(R.string.rating_later);
    }

    public String getNeverButtonTitle() {
        return LocaleUtils.getInstance().getString(R.string.rating_never);
    }

    public boolean canShowRatingDialog() {
        if (preferences.getBoolean(STOPPED_KEY, false)) {
            return false;
        }
        // The very first check only starts the clock and answers false, so the prompt appears
        // three days later at the earliest.
        if (!preferences.contains(NEXT_LAUNCH_KEY)) {
            scheduleNextLaunch();
            return false;
        }
        // The default 0 is never used here, since the key was just found.
        return System.currentTimeMillis() >= preferences.getLong(NEXT_LAUNCH_KEY, 0);
    }

    /**
     * @param dontAskAgain true when the user rated or chose never, false to ask again later
     */
    public void updateRating(boolean dontAskAgain) {
        // The stop flag is checked before the schedule, so it outranks any saved launch time.
        if (dontAskAgain) {
            preferences.edit().putBoolean(STOPPED_KEY, true).apply();
        } else {
            scheduleNextLaunch();
        }
    }

    /**
     * apply() writes to disk in the background, but reads see the new time at once.
     */
    private void scheduleNextLaunch() {
        preferences.edit().putLong(NEXT_LAUNCH_KEY, System.currentTimeMillis() + WAIT_MS).apply();
    }
}
