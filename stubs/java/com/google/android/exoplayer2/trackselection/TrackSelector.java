// Stand-in for the ExoPlayer r2 API (no decoding): its listener is never called.
package com.google.android.exoplayer2.trackselection;

public abstract class TrackSelector {
    public interface InvalidationListener {
        void onTrackSelectionsInvalidated();
    }

    public final void init(InvalidationListener listener) {
    }
}
