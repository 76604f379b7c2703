/*
 * Runs the app's main screen against a local API server and writes its visible texts to standard
 * output. The server is started once for the class on port 8765 and stopped after the run. The
 * activity title is printed first, then every non-empty text found by walking the view tree from
 * the window's decor view.
 */
package com.sollavo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sollavo.stubs.ApiServer;
import com.sollavo.v2.activities.MainActivity;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/**
 * The README's start command: serves stubs/data with the API stand-in, starts the app's
 * MainActivity on the Robolectric host and prints the texts that its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    private static ApiServer server;

    @BeforeClass
    public static void serve() throws Exception {
        server = ApiServer.start(new File("stubs/data"), 8765);
    }

    @AfterClass
    public static void stopServing() {
        server.stop();
    }

    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This takes about three seconds of wall time in 100 ms steps. The sleeps let background
        // requests finish, and each idle runs the main-thread work they posted.
        for (int i = 0; i < 30; i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("== " + activity.getTitle() + " ==");
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // A hidden view also hides all its descendants, so the whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
