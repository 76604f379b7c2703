// Stand-in for the ExoPlayer r2 API (no decoding): a URI read through its data source factory.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;

import java.io.IOException;

public abstract class MediaSource {
    public final Uri uri;
    public final DataSource.Factory dataSourceFactory;
    private final Handler handler;
    private final ExtractorMediaSource.EventListener extractorListener;
    private final AdaptiveMediaSourceEventListener adaptiveListener;

    protected MediaSource(Uri uri, DataSource.Factory dataSourceFactory, Handler handler,
            ExtractorMediaSource.EventListener extractorListener, AdaptiveMediaSourceEventListener adaptiveListener) {
        this.uri = uri;
        this.dataSourceFactory = dataSourceFactory;
        this.handler = handler;
        this.extractorListener = extractorListener;
        this.adaptiveListener = adaptiveListener;
    }

    /** Tells this source's event listener, on its handler, that a load failed. */
    public void onLoadError(DataSpec dataSpec, IOException error) {
        // A null handler throws here; ExoPlayer skips events when handler or listener is null.
        handler.post(() -> {
            if (extractorListener != null) {
                extractorListener.onLoadError(error);
            } else {
                adaptiveListener.onLoadError(dataSpec, 0, 0, null, 0, null, 0, 0, 0, 0, 0, error, false);
            }
        });
    }
}
