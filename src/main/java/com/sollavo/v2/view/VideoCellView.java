/*
 * Builds a vertical list row that shows a post's title and summary plus a bar for how far its show
 * was played. showListenedProgress sets the bar from the stored finished flag first. It then hands
 * the saved position and stream address to an async task, which reports back through the listener
 * methods below with a percentage and a visibility.
 */
package com.sollavo.v2.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bralevio.v2.rc.R;
import com.sollavo.core.clients.PlaybackDataStore;
import com.sollavo.core.models.PostModel;
import com.sollavo.core.models.ShowModel;
import com.sollavo.v2.asynctasks.VideoCellPlayedAsync;

/**
 * A post row: title, summary and, for a show, how much of it was listened to.
 */
public class VideoCellView extends LinearLayout implements VideoCellPlayedAsync.VideoAsyncListener {
    private final TextView title;
    private final TextView summary;
    private final ProgressBar progress;

    public VideoCellView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // These paddings are in pixels, not dp.
        setPadding(16, 16, 16, 16);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.video_cell, this);
        title = findViewById(R.id.cellTitle);
        summary = findViewById(R.id.cellSummary);
        progress = findViewById(R.id.cellProgress);
    }

    public void configure(PostModel post) {
        title.setText(post.getTitle());
        summary.setText(post.getSummary());
        if (post.getShow() == null) {
            progress.setVisibility(GONE);
        }
    }

    /**
     * A finished show shows a full bar until the played part of its saved position is known.
     */
    public void showListenedProgress(boolean show, ShowModel model) {
        boolean finished = PlaybackDataStore.getInstance().isFinished(model);
        // An unfinished show keeps the bar hidden at 0 until the task reports. With show false the
        // bar is hidden and no task is started at all.
        progress.setProgress(finished ? 100 : 0);
        progress.setVisibility(show && finished ? VISIBLE : GONE);
        if (show) {
            new VideoCellPlayedAsync(PlaybackDataStore.getInstance().getSavedPosition(model), finished, this).execute(model.getStreamUrl());
        }
    }

    @Override
    public Context getExternalContext() {
        return getContext();
    }

    @Override
    public void setCalculatedProgress(float val) {
        // Rounds half up: 42.5 becomes 43, and 42.4 becomes 42.
        progress.setProgress(Math.round(val));
    }

    @Override
    public void setProgressVisibility(int visibility) {
        progress.setVisibility(visibility);
    }
}
