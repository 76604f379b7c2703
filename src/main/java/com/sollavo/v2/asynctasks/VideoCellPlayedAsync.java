/*
 * Reads the length of a media source on a background thread and turns a saved playback position
 * into a percentage for a progress display. doInBackground prepares a throwaway MediaPlayer on the
 * URL and returns its duration, or 0 if it cannot read it. onPostExecute then tells the listener,
 * on the main thread, either the rounded percentage or to hide the progress.
 */
package com.sollavo.v2.asynctasks;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.math.BigDecimal;

public class VideoCellPlayedAsync extends AsyncTask<String, Void, Integer> {

    private int position;
    private boolean isShowFinished;
    private VideoAsyncListener listener;

    public VideoCellPlayedAsync(int position, boolean isShowFinished, VideoAsyncListener listener) {
        this.position = position;
        this.isShowFinished = isShowFinished;
        this.listener = listener;
    }

    @Override
    protected Integer doInBackground(String... urls) {
        // Only urls[0] is read, and the duration stays 0 when reading fails.
        int duration = 0;
        MediaPlayer mp = new MediaPlayer();
        try {
            // The MediaPlayer is released whether or not the length was read. Errors other than
            // IOException, such as IllegalStateException, are not caught.
            mp.setDataSource(listener.getExternalContext(), Uri.parse(urls[0]));
            mp.prepare();
            duration = mp.getDuration();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            mp.release();
        }
        return duration;
    }

    @Override
    protected void onPostExecute(Integer duration) {
        super.onPostExecute(duration);

        // Progress shows only when both values are positive. For example, position 30000 against a
        // duration of 120000 gives 30000 * 100 / 120000 = 25.0. Otherwise the progress is hidden,
        // unless the show is finished, in which case its visibility is left as it was.
        if (duration > 0 && position > 0) {
            float calculatedProgress = position * 100.0F / duration;
            float roundedData = roundTo(calculatedProgress, 2);
            listener.setCalculatedProgress(roundedData);
            listener.setProgressVisibility(View.VISIBLE);
        } else if (!isShowFinished) {
            listener.setProgressVisibility(View.GONE);
        }
    }

    private float roundTo(float val, int places){
        // new BigDecimal(float) takes the float's exact binary value, which HALF_UP then rounds,
        // so 33.3333 becomes 33.33.
        BigDecimal bigDecimal = new BigDecimal(val);
        bigDecimal = bigDecimal.setScale(places, BigDecimal.ROUND_HALF_UP);
        return bigDecimal.floatValue();
    }

    public interface VideoAsyncListener{
        Context getExternalContext();

        void setCalculatedProgress(float val);

        void setProgressVisibility(int visibility);
    }
}
