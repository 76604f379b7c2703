package com.sollavo.core.clients;

import android.content.Context;

import com.sollavo.core.models.ShowModel;

import java.io.File;

/**
 * Knows the shows downloaded to the app's folder files/downloads/, one file per show id.
 */
public class ShowsDownloadManager {
    private static ShowsDownloadManager instance;

    private Context context;

    public static ShowsDownloadManager getInstance(Context context) {
        if (instance == null) {
            instance = new ShowsDownloadManager();
        }
        // Refreshed on every call with the application context, so the singleton never keeps an
        // Activity.
        instance.context = context.getApplicationContext();
        return instance;
    }

    /**
     * 2 when the show's file is downloaded, else 0.
     */
    public int getStatus(ShowModel show) {
        // Only the file's existence is checked.
        return getFile(show).exists() ? 2 : 0;
    }

    public File getFile(ShowModel show) {
        return new File(new File(context.getFilesDir(), "downloads"), show.getId());
    }
}
