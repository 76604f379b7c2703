// Stand-in for the ExoPlayer r2 API (no decoding): loaded like any source.
package com.google.android.exoplayer2.source.hls;

import android.net.Uri;
import android.os.Handler;

import com.google.android.exoplayer2.source.AdaptiveMediaSourceEventListener;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.upstream.DataSource;

public final class HlsMediaSource extends MediaSource {
    public HlsMediaSource(Uri manifestUri, DataSource.Factory dataSourceFactory, int minLoadableRetryCount,
            Handler eventHandler, AdaptiveMediaSourceEventListener eventListener) {
        // The retry count is ignored, though ExoPlayer retries failed loads that often.
        super(manifestUri, dataSourceFactory, eventHandler, null, eventListener);
    }
}
