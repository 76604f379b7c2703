package com.sollavo.v2.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base of the app's screens.
 */
public class PlayerBaseActivity extends AppCompatActivity {

    /**
     * Starts the intent. With clearTop the screen opened before replaces the stacked copies of
     * itself, with newTask it starts its own task, and with finishCurrent this screen closes.
     */
    public void startActivity(Intent intent, Bundle options, boolean clearTop, boolean newTask, boolean finishCurrent) {
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // The flags must be added before the start. finish() runs after it, so the new screen
        // opens before this one closes.
        startActivity(intent, options);
        if (finishCurrent) {
            finish();
        }
    }
}
