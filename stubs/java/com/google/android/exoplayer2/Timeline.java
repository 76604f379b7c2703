// Stand-in for the ExoPlayer r2 API (no decoding): one window, seekable when the content had a length.
package com.google.android.exoplayer2;

public final class Timeline {
    private final boolean hasLength;

    public Timeline(boolean hasLength) {
        this.hasLength = hasLength;
    }

    /**
     * Ignores windowIndex; there is one window.
     */
    public Window getWindow(int windowIndex, Window window) {
        window.isSeekable = hasLength;
        window.isDynamic = !hasLength;
        return window;
    }

    public static final class Window {
        public boolean isSeekable;
        public boolean isDynamic;
    }
}
