// Stand-in for the ExoPlayer r2 API (no decoding).
package com.google.android.exoplayer2;

import com.google.android.exoplayer2.trackselection.TrackSelector;

public final class ExoPlayerFactory {
    public static SimpleExoPlayer newSimpleInstance(DefaultRenderersFactory renderersFactory, TrackSelector trackSelector,
            LoadControl loadControl) {
        // All three arguments are ignored.
        return new SimpleExoPlayer();
    }
}
