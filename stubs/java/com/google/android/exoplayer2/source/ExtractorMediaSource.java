// Stand-in for the ExoPlayer r2 API (no decoding): a plain media file or stream.
package com.google.android.exoplayer2.source;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.upstream.DataSource;

import java.io.IOException;

public final class ExtractorMediaSource extends MediaSource {
    public interface EventListener {
        void onLoadError(IOException error);
    }

    public ExtractorMediaSource(Uri uri, DataSource.Factory dataSourceFactory, DefaultExtractorsFactory extractorsFactory,
            int minLoadableRetryCount, Handler eventHandler, EventListener eventListener, String customCacheKey) {
        // The retry count and cache key are ignored, though ExoPlayer retries failed loads.
        super(uri, dataSourceFactory, eventHandler, eventListener, null);
    }
}
