/*
 * Tests the rate-the-app prompt that MainActivity shows at launch, and the saving of submitted
 * searches as suggestions. The prompt's schedule lives in the "rating" SharedPreferences, as a
 * next_launch time and a "stopped" key. waitAndStart rewinds next_launch to now and relaunches, as
 * if the wait had passed, and stores the new activity in host.
 */
package com.sollavo.v2.rating;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.SearchView;
import android.widget.TextView;

import com.sollavo.v2.activities.MainActivity;
import com.sollavo.v2.utils.RecentQueriesProvider;
import com.bralevio.v2.rc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RatingAndSearchTest {

    private static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs the tasks posted during launch, so a prompt shown after startup exists before it is
        // checked.
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private static AlertDialog ratingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns null both when no dialog was shown and when the latest one has already been
        // dismissed.
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    /**
     * The activity from the latest waitAndStart. Tests read the intents it started from here.
     */
    private static MainActivity host;

    /** The wait for the next prompt passes, and the app starts again. */
    private static AlertDialog waitAndStart() {
        SharedPreferences rating = RuntimeEnvironment.getApplication().getSharedPreferences("rating", 0);
        // Every earlier launch or answer must have pushed next_launch into the future or set
        // "stopped"; otherwise the rewind would prove nothing.
        assertTrue(rating.getLong("next_launch", 0) > System.currentTimeMillis() || rating.contains("stopped"));
        rating.edit().putLong("next_launch", System.currentTimeMillis()).apply();
        // Clears the earlier dialog so that ratingDialog sees only what this launch shows.
        ShadowDialog.reset();
        host = start();
        return ratingDialog();
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        // Lets the work posted by the button's handler run before the test checks its effects.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void ratePromptOpensTheStoreAndStops() {
        start();
        assertNull("no prompt on the first launch", ratingDialog());
        AlertDialog dialog = waitAndStart();
        assertEquals("Enjoying Sollavo?", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        click(dialog, AlertDialog.BUTTON_POSITIVE);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The positive answer opens the store page for this app's own package.
        assertTrue(intent.getData().toString().endsWith("details?id=" + host.getPackageName()));
        assertNull("rated: never again", waitAndStart());
    }

    @Test
    public void laterAndCancelPostponeNeverStops() {
        // Neutral (later) and cancel both leave canShowRatingDialog false after each answer, yet
        // the next waitAndStart still shows a prompt. Only the negative answer stops it.
        RatingModel model = new RatingModel();
        assertFalse(model.canShowRatingDialog());
        click(waitAndStart(), AlertDialog.BUTTON_NEUTRAL);
        assertFalse(model.canShowRatingDialog());
        waitAndStart().cancel();
        ShadowLooper.idleMainLooper();
        assertFalse("cancel counts as later", model.canShowRatingDialog());
        click(waitAndStart(), AlertDialog.BUTTON_NEGATIVE);
        assertNull("never: no prompt after the wait", waitAndStart());
    }

    @Test
    public void submittedQueryBecomesASuggestion() {
        MainActivity activity = start();
        SearchView searchView = (SearchView) shadowOf(activity).getOptionsMenu()
                .findItem(R.id.action_search).getActionView();
        // submit is true, so the query is submitted. This should store it in
        // RecentQueriesProvider.
        searchView.setQuery("jazz evening", true);
        // search_suggest_query is the standard path for suggestion queries. The argument "jazz"
        // should match the stored "jazz evening", which is returned in the suggest_text_1 column.
        Cursor cursor = activity.getContentResolver().query(
                Uri.parse("content://" + RecentQueriesProvider.AUTHORITY + "/search_suggest_query"),
                null, null, new String[]{"jazz"}, null);
        assertTrue(cursor.moveToFirst());
        assertEquals("jazz evening", cursor.getString(cursor.getColumnIndex("suggest_text_1")));
    }
}
